/*
 * Shows one tab of mockups in a RecyclerView with pull-to-refresh and appends further pages as the
 * list is scrolled. When the view is created, the list is first filled from JSON cached in shared
 * preferences. A background thread then fetches the list from the server, trying a second time
 * after a pause if the first try fails, and caches the raw response. Results come back as action
 * codes to handlers on the main looper, which redraw the layout. Load-more requests ask for the
 * next page, using the current list size as the offset. If a page contains an id that is already
 * listed, load-more stops and a forced full refresh starts. Both kinds of work share list_mockup,
 * which is always replaced as a whole, and two thread-status objects that hold a running flag and
 * a last-refresh time. A change of signed-in user resets all of this state through reinitialize.
 */
package com.garmera.creative.mockup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlarmUtility;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose state is rebuilt by initialize_signinvar whenever the signed-in user differs from
 * lastsigninid.
 */
public class MockupHomeTab1 extends Fragment
{
    /**
     * Host activity cast in onAttach; it supplies the sign-in state, HTTP utility, mockup JSON
     * helpers, refresh timestamps and the order value used by every request.
     */
    private MockupHomeActivity mockuphomeactivity;
    private View view;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private TextView textviewempty;

    /**
     * Request template of HTTP body entries plus the shared-preferences file and key; it is built
     * in initialize_mockupvars and must exist before the cache is read or a request is sent.
     */
    public ClsInitializeContentVars initializemockupvars;
    private Thread threadinitializemockup;
    /**
     * Running flag and last-refresh time of the full-list load. The refresh time starts from a new
     * object on every sign-in reset, so the first resume after a reset fetches unless the cache
     * moved it forward.
     */
    public ClsThreadStatus threadstatusinitializemockup;
    private Thread threadloadmoremockup;
    /**
     * Load-more status: its inner thread status holds running and refresh time, alongside failed
     * and duplicated flags. It is replaced with a new object after each successful full load.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoremockup;
    /**
     * Current mockups as shown by the adapter; null until cache or server data is parsed, and
     * always swapped for a new list rather than edited in place by load-more.
     */
    private ArrayList<ClsMockup> list_mockup;
    /**
     * False until the first populated layout; it chooses between scrolling to the top once and
     * restoring the previous scroll position on later redraws.
     */
    private boolean initializerecyclerviewstate;
    /**
     * When true at resume time, the list is redrawn from the cache and the flag is cleared.
     */
    public boolean showingmockupcard;
    /**
     * Id of the user signed in at the last reset, or an empty string when signed out;
     * check_lastsigninid compares against it.
     */
    private String lastsigninid;

    @Override
    public void onAttach(Context context)
    {
        try
        {
            mockuphomeactivity = (MockupHomeActivity) context;
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","onAttach",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }

        super.onAttach(context);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Stopping both workers here keeps them from reporting to the handlers after the
            // fragment is gone.
            destroy_threads();
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","onDestroy",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }

        super.onDestroy();
    }

    private void destroy_threads()
    {
        try
        {
            // Each thread is passed with its handler and status to ClsThreadUtility.interrupt; the
            // load-more status is unwrapped to its inner ClsThreadStatus.
            ClsThreadUtility.interrupt(mockuphomeactivity,threadinitializemockup,handler_initializemockup,threadstatusinitializemockup);
            ClsThreadUtility.interrupt(mockuphomeactivity,threadloadmoremockup,handler_loadmoremockup,threadstatusloadmoremockup.get_threadstatus());
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","destroy_threads",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public void onResume()
    {
        try
        {
            // A resume is never forced, so it only fetches if the data is stale or was invalidated
            // elsewhere.
            resume_threads(false);
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","onResume",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }

        super.onResume();
    }

    private void resume_threads(boolean forcerefresh)
    {
        try
        {
            // If the user changed, check_lastsigninid has already run reinitialize, which calls
            // this method again itself, so nothing more is done on this pass.
            if (check_lastsigninid(forcerefresh))
            {
                int interval;

                // A forced refresh uses its own interval resource, so a pull-to-refresh can
                // refetch sooner than a normal resume would.
                if (forcerefresh)
                    interval = getResources().getInteger(R.integer.serverurl_force_refresh);
                else
                    interval = getResources().getInteger(R.integer.serverurl_refresh);

                // Reloads the cached list before the staleness check.
                if (showingmockupcard)
                {
                    showingmockupcard = false;
                    initialize_cachemockup();
                }

                // A fetch starts only if no full load is running and at least one of these holds:
                // the interval has passed since the last refresh, or the activity recorded an edit
                // or block newer than that refresh. Example: with refresh still 0 after a reset,
                // the current time minus 0 exceeds any interval, so the first resume always
                // fetches unless the cache set a newer time.
                if (!threadstatusinitializemockup.is_running() &&
                        ((System.currentTimeMillis()-threadstatusinitializemockup.get_refresh() > interval) ||
                                (mockuphomeactivity.mockuprefresh.get_lasteditrefresh() > threadstatusinitializemockup.get_refresh()) ||
                                (mockuphomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializemockup.get_refresh())))
                {
                    ClsThreadUtility.interrupt(mockuphomeactivity,threadinitializemockup,handler_initializemockup,threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(mockuphomeactivity,threadloadmoremockup,handler_loadmoremockup,threadstatusloadmoremockup.get_threadstatus());
                    // Both workers are stopped first so a load-more cannot merge into a list that
                    // this full load is about to replace.
                    threadinitializemockup = new Thread(runnable_initializemockup(forcerefresh));
                    threadinitializemockup.start();
                }
                else
                {
                    // Nothing is fetched, so the pull-to-refresh spinner started by the user must
                    // be stopped here or it keeps spinning.
                    if (forcerefresh)
                        swiperefreshlayout.setRefreshing(false);
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","resume_threads",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstandeState)
    {
        try
        {
            // The views must exist before initialize_var, because the cache it reads is drawn
            // straight into them.
            view = inflater.inflate(R.layout.mockup_home_tab, container, false);

            initialize_var();
            initialize_click();

            return view;
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","onCreateView",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
            return null;
        }
    }

    /**
     * Clears the screen to an empty, hidden list with the spinner on, resets all state for the
     * current user, then starts loading. The cached list may reappear at once during the reset.
     */
    public void reinitialize(boolean forcerefresh)
    {
        try
        {
            // Threads are stopped before the status objects are replaced in initialize_signinvar,
            // while the old references are still held.
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(mockuphomeactivity.mockuputility.get_layoutmanager());
            MockupHomeTab1Adapter mockuphometab1adapter = new MockupHomeTab1Adapter(new ArrayList<>(), mockuphomeactivity, this);
            recyclerview.setAdapter(mockuphometab1adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            // Also records the new sign-in id, so the resume_threads call below passes
            // check_lastsigninid instead of looping back here.
            initialize_signinvar();

            // With forcerefresh false, the same staleness rules as onResume apply.
            resume_threads(forcerefresh);
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","reinitialize",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_var()
    {
        try
        {
            swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout_mockuphometab);
            // The spinner shows until initialize_layout runs, either from the cache or from a load
            // handler.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_mockuphometab);
            recyclerview.setHasFixedSize(true); //setting recycle view with fixed size
            recyclerview.setItemAnimator(null); //disabling the item animations on the list
            recyclerview.setLayoutManager(mockuphomeactivity.mockuputility.get_layoutmanager());

            // Must be set before initialize_signinvar, because a cache hit there calls
            // initialize_layout, which reads it.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_mockuphometab);

            // Runs after the views are bound, since it may draw the cached list into them.
            initialize_signinvar();

            //set the daily best image alarm
            ClsAlarmUtility.set_bestdayalarm(mockuphomeactivity);
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_var",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        try
        {
            // A pull refreshes both this tab and the host activity's own threads, each with force
            // on.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try
                {
                    resume_threads(true); //force refresh
                    mockuphomeactivity.resume_threads(true); //force refresh
                }
                catch (Exception e)
                {
                    new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","onRefresh",e.getMessage(),2,true,mockuphomeactivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_click",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_signinvar()
    {
        try
        {
            //set the last user signin
            if (mockuphomeactivity.signin.is_signedin())
                lastsigninid = mockuphomeactivity.signin.get_id();
            else
                lastsigninid = "";

            // Each reset discards the list and thread references and starts with new status
            // objects, so refresh times and the failed or duplicated flags begin again.
            list_mockup = null;
            threadinitializemockup = null;
            threadstatusinitializemockup = new ClsThreadStatus();
            threadloadmoremockup = null;
            threadstatusloadmoremockup = new ClsThreadStatusLoadMore();
            showingmockupcard = false;

            // The request vars are built before the cache read, because the cache file and key
            // come from them.
            initialize_mockupvars();

            // Fills the list from the cache, if present, before any network work.
            initialize_cachemockup();
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_signinvar",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    private boolean check_lastsigninid(boolean forcerefresh)
    {
        boolean checkvalue = true;

        try
        {
            String newsigninid = "";

            if (mockuphomeactivity.signin.is_signedin())
                newsigninid = mockuphomeactivity.signin.get_id();

            // Example: signed in as one user at reset and signed out now gives a stored id that is
            // not equal to the empty string, so the tab is reset.
            if (!lastsigninid.equals(newsigninid))
            {
                // reinitialize calls resume_threads, so returning false stops the outer call from
                // running its own resume on top.
                reinitialize(forcerefresh);
                checkvalue = false;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","check_lastsigninid",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }

        return checkvalue;
    }

    private void initialize_mockupvars()
    {
        try
        {
            // Every request, both full and load-more, starts from the two body entries added here.
            initializemockupvars = new ClsInitializeContentVars(mockuphomeactivity);
            initializemockupvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request),"mockup/get_typemockup"));
            initializemockupvars.add_httpbody(new ClsHttpBody("order",String.valueOf(mockuphomeactivity.order)));
            initializemockupvars.set_file(getResources().getString(R.string.sharedpreferences_mockuptab_file));
            // The order value is appended to the key, so each ordering has its own cache entry;
            // order 2 reads and writes the base key followed by 2.
            initializemockupvars.set_key(getResources().getString(R.string.sharedpreferences_mockuptab1_key) + mockuphomeactivity.order);
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_mockupvars",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try
        {
            // Every outcome ends the spinner, whether the list is filled or empty.
            swiperefreshlayout.setRefreshing(false);

            // Any list with at least one item is shown. A null or empty list switches to the
            // empty-text view.
            if (list_mockup != null && list_mockup.size()>0)
            {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;

                // The scroll state is saved before the adapter is replaced, so a redraw after
                // load-more keeps the user's position.
                if (recyclerview.getLayoutManager()!=null && initializerecyclerviewstate)
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

                MockupHomeTab1Adapter mockuphometab1adapter = new MockupHomeTab1Adapter(list_mockup,mockuphomeactivity, this);
                recyclerview.setAdapter(mockuphometab1adapter);

                // On the first populated draw there is no position worth keeping. The list is
                // scrolled to the top after a 100 ms post so the new adapter has laid out first.
                if (!initializerecyclerviewstate)
                {
                    initializerecyclerviewstate = true;

                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0),100);
                }
                else if (recyclerviewstate!=null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
            }
            else
            {
                // An empty adapter is still set so the RecyclerView keeps no stale rows from a
                // previous list.
                MockupHomeTab1Adapter mockuphometab1adapter = new MockupHomeTab1Adapter(new ArrayList<>(), mockuphomeactivity, this);
                recyclerview.setAdapter(mockuphometab1adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_layout",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    private void initialize_cachemockup()
    {
        try
        {
            // Reads the file and key from initializemockupvars, so it requires
            // initialize_mockupvars to have run.
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity,initializemockupvars.get_file());

            String cachemockup = sharedpreferences.get_value(initializemockupvars.get_key());
            long cachemockupdatetime = sharedpreferences.get_valuedatetime(initializemockupvars.get_key());

            // The cache is used only if it is non-empty and the time stored with it is newer than
            // the last refresh. A cache older than data already fetched is ignored.
            if (cachemockup!=null && !cachemockup.isEmpty() && cachemockupdatetime>threadstatusinitializemockup.get_refresh())
            {
                // Moving the refresh time to the cache time means resume_threads measures
                // staleness from when the cache was written. A cache younger than the interval
                // therefore suppresses the network fetch.
                if (initialize_mockupjsonarray(cachemockup))
                    threadstatusinitializemockup.set_refresh(cachemockupdatetime); //update the last refresh time to the last cache update

                initialize_layout();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_cachemockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }
    }

    private void update_cachemockup(String mockup)
    {
        try
        {
            // Stores the raw server response of a full load unchanged; empty responses never
            // overwrite the cache.
            if (mockup!=null && !mockup.isEmpty())
            {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity,initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(),mockup);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","update_cachemockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }
    }

    private void update_cachemockup()
    {
        try
        {
            // After load-more, the merged list is serialized item by item with set_mockupjson, so
            // the cache holds every loaded page and not just the last response.
            if (list_mockup!=null)
            {
                JSONArray mockuparray = new JSONArray();

                for (int i=0;i<list_mockup.size();i++)
                    mockuparray.put(mockuphomeactivity.mockuputility.set_mockupjson(list_mockup.get(i)));

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(mockuphomeactivity,initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(),mockuparray.toString());
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","update_cachemockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Runs on the main thread and receives action 0 for success or 1 for failure from
     * runnable_initializemockup. It redraws in both cases.
     */
    private final Handler handler_initializemockup = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {

                int action = msg.getData().getInt("action");
                switch (action)
                {
                    case 0:
                        // Success stamps the refresh time that resume_threads compares against the
                        // interval.
                        threadstatusinitializemockup.set_refresh(System.currentTimeMillis());
                        // A new load-more status clears the failed and duplicated flags and the
                        // end-of-list refresh time, so paging restarts for the freshly loaded
                        // list.
                        threadstatusloadmoremockup = new ClsThreadStatusLoadMore();
                        break;
                    // Failure only logs; list_mockup still holds whatever it had, so the redraw
                    // below can show the older cached list.
                    case 1:
                        new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","handler_initializemockup",getResources().getString(R.string.handler_error),1,true,mockuphomeactivity.activitystatus);
                        break;
                }

                // Also stops the spinner, whatever the action was.
                initialize_layout();
            }
            catch (Exception e)
            {
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","handler_initializemockup",e.getMessage(),1,true,mockuphomeactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    private Runnable runnable_initializemockup(boolean forcerefresh)
    {
        // Worker body for the full load. It makes one attempt, and only if that fails, sleeps for
        // the serverurl_sleep resource and makes a second. It then sends one message with action 0
        // or 1; an exception also sends action 1.
        return () ->
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            
            try
            {
                // The running flag keeps resume_threads and loadmore_mockup from starting work
                // while this load runs.
                threadstatusinitializemockup.set_running(true);

                if (run_initializemockup(forcerefresh))
                {
                    bundle.putInt("action",0);
                }
                else
                {
                    // The pause between the two attempts runs on the worker thread, not on the UI.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep)); //sleep time

                    if (run_initializemockup(forcerefresh))
                    {
                        bundle.putInt("action",0);
                    }
                    else
                    {
                        bundle.putInt("action",1);
                    }
                }

                msg.setData(bundle);
                handler_initializemockup.sendMessage(msg);
            }
            catch (Exception e)
            {
                bundle.putInt("action",1);
                msg.setData(bundle);
                handler_initializemockup.sendMessage(msg);
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","runnable_initializemockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
            }

            threadstatusinitializemockup.set_running(false);
        };
    }

    private boolean run_initializemockup(boolean forcerefresh)
    {
        boolean runvalue = false;

        try
        {
            // Normally the first page asks for serverurl_scrolllimit items.
            int serverurllimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            // On a forced refresh of a list longer than one page, the whole current length is
            // requested. Example: 45 items shown with a limit below 45 gives limit 45, so pages
            // already scrolled to stay visible after the pull.
            if (list_mockup!=null && list_mockup.size()>getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh)
                serverurllimit = list_mockup.size();

            // The limit entry is added to the list taken from a clone of the template, not to
            // initializemockupvars itself.
            ArrayList<ClsHttpBody> httpbodymockup = initializemockupvars.clone().get_httpbody();
            httpbodymockup.add(new ClsHttpBody("limit",String.valueOf(serverurllimit)));

            String result = mockuphomeactivity.httputility.execute_request(httpbodymockup,true);

            // A response counts as success only if it parses as a JSON array; only then is it
            // cached.
            if (result!=null && !result.isEmpty() && initialize_mockupjsonarray(result))
            {
                runvalue = true;
                update_cachemockup(result);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","run_initializemockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }

        return runvalue;
    }

    private boolean initialize_mockupjsonarray(String mockup)
    {
        boolean mockupinitialize = false;

        try
        {
            if (mockup!=null && !mockup.isEmpty())
            {
                // list_mockup is assigned a new list only after the text parses as an array, so
                // unparseable text leaves the previous list in place.
                JSONArray jsondatamockup = new JSONArray(mockup);
                list_mockup = new ArrayList<>();

                for (int i = 0; i < jsondatamockup.length(); i++)
                {
                    JSONObject jsonobjectmockup = jsondatamockup.getJSONObject(i);

                    // Each JSON object becomes a ClsMockup through the activity's mockup utility,
                    // with null as its second argument.
                    ClsMockup element = mockuphomeactivity.mockuputility.get_mockupjson(jsonobjectmockup,null);

                    list_mockup.add(element);
                }

                mockupinitialize = true;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","initialize_mockupjsonarray",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }

        return mockupinitialize;
    }

    /**
     * Starts the next page if neither worker is running and the load-more data is stale or was
     * invalidated by an edit or block. An earlier failure or duplicate consumes this call instead
     * of loading.
     */
    public void loadmore_mockup()
    {
        try
        {
            // The load-more refresh time is set only when a page came back short, so staleness
            // here also gates retrying after the end of the list was reached.
            if (!threadstatusloadmoremockup.get_threadstatus().is_running() && !threadstatusinitializemockup.is_running() &&
                    ((System.currentTimeMillis()-threadstatusloadmoremockup.get_threadstatus().get_refresh() > mockuphomeactivity.getResources().getInteger(R.integer.serverurl_refresh)) ||
                            (mockuphomeactivity.mockuprefresh.get_lasteditrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh()) ||
                            (mockuphomeactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh())))
            {
                // A failed or duplicated state blocks starting a thread. Failed is cleared on this
                // call, so the following call may try again; duplicated is not cleared here and
                // keeps blocking until a full load replaces the status.
                if (!threadstatusloadmoremockup.is_failed() && !threadstatusloadmoremockup.is_duplicated())
                {
                    ClsThreadUtility.interrupt(mockuphomeactivity,threadinitializemockup,handler_initializemockup,threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(mockuphomeactivity,threadloadmoremockup,handler_loadmoremockup,threadstatusloadmoremockup.get_threadstatus());
                    threadloadmoremockup = new Thread(runnable_loadmoremockup);
                    threadloadmoremockup.start();
                }
                else
                {
                    // Only failed is reset. With duplicated set, each call just lands here until a
                    // successful full load installs a new status object.
                    threadstatusloadmoremockup.set_failed(false);
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","loadmore_mockup",e.getMessage(),0,true,mockuphomeactivity.activitystatus);
        }
    }

    /**
     * Main-thread receiver for load-more results, carrying action and, on success, the list size
     * before the page was added.
     */
    private final Handler handler_loadmoremockup = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                Bundle bundle = msg.getData();

                int action = bundle.getInt("action");

                // Failed stays set unless a non-empty list arrived with action 0.
                threadstatusloadmoremockup.set_failed(true); //stays failed unless the load more succeeded with new items

                switch (action)
                {
                    case 0:
                        if (list_mockup !=null && list_mockup.size() > 0)
                        {
                            int mockupsizebefore = bundle.getInt("mockupsizebefore");
                            // A page with fewer new items than the page limit is treated as the
                            // end of the list. Example: size before 20, size now 25, and a limit
                            // of 10 gives 5 < 10, so the refresh time is stamped and further
                            // load-more waits for the interval or a newer edit or block.
                            if (list_mockup.size() - mockupsizebefore < mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmoremockup.get_threadstatus().set_refresh(System.currentTimeMillis());
                            threadstatusloadmoremockup.set_failed(false);
                        }
                        break;
                    case 1:
                        // A duplicate id suggests the server list shifted since the last full
                        // load, so the list is fetched again in full instead of reporting an
                        // error.
                        if (threadstatusloadmoremockup.is_duplicated())
                        {
                            ClsThreadUtility.interrupt(mockuphomeactivity,threadinitializemockup,handler_initializemockup,threadstatusinitializemockup);
                            ClsThreadUtility.interrupt(mockuphomeactivity,threadloadmoremockup,handler_loadmoremockup,threadstatusloadmoremockup.get_threadstatus());
                            // Forced mode makes run_initializemockup request at least as many
                            // items as are shown.
                            threadinitializemockup = new Thread(runnable_initializemockup(true)); //force a new refresh
                            threadinitializemockup.start();
                        }
                        else
                            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","handler_loadmoremockup",mockuphomeactivity.getResources().getString(R.string.handler_error),1,true,mockuphomeactivity.activitystatus);

                        break;
                }

                initialize_layout();
            }
            catch (Exception e)
            {
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","handler_loadmoremockup",e.getMessage(),1,true,mockuphomeactivity.activitystatus);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Worker body for load-more. It tries once; if that fails and no duplicate was found, it
     * sleeps and retries. A duplicate skips the retry and reports action 1 at once.
     */
    private final Runnable runnable_loadmoremockup = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {

                threadstatusloadmoremockup.get_threadstatus().set_running(true);

                // With no list there is nothing to page from, and no message is sent.
                if (list_mockup !=null)
                {
                    // Recorded before the request so the handler can count how many items the page
                    // added.
                    int mockupsizebefore = list_mockup.size();

                    if (run_loadmoremockup())
                    {
                        bundle.putInt("action",0);
                        bundle.putInt("mockupsizebefore",mockupsizebefore); //retrieving the mockup size before load more
                    }
                    else
                    {
                        // Retrying after a duplicate would hit the same ids again, so the sleep
                        // and second try are skipped.
                        if (!threadstatusloadmoremockup.is_duplicated())
                        {
                            Thread.sleep(mockuphomeactivity.getResources().getInteger(R.integer.serverurl_sleep)); // sleep time

                            if (run_loadmoremockup())
                            {
                                bundle.putInt("action",0);
                                bundle.putInt("mockupsizebefore",mockupsizebefore); //retrieving the mockup size before load more
                            }
                            else
                                bundle.putInt("action",1);
                        }
                        else
                            bundle.putInt("action",1);
                    }

                    msg.setData(bundle);
                    handler_loadmoremockup.sendMessage(msg);
                }
            }
            catch (Exception e)
            {

                bundle.putInt("action",1);
                msg.setData(bundle);
                handler_loadmoremockup.sendMessage(msg);
                new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","runnable_loadmoremockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
            }

            threadstatusloadmoremockup.get_threadstatus().set_running(false);
        }
    };

    /**
     * Sends the template body plus lastlimit, the count already held, and limit, the page size. On
     * a parsed page it rewrites the cache from the merged list.
     */
    private boolean run_loadmoremockup()
    {
        boolean runvalue = false;

        try
        {
            if (list_mockup !=null && list_mockup.size() > 0)
            {
                ArrayList<ClsHttpBody> httpbodymockup = initializemockupvars.clone().get_httpbody();
                // Example: 20 items held asks the server for up to one page after the first 20.
                httpbodymockup.add(new ClsHttpBody("lastlimit",String.valueOf(list_mockup.size())));
                httpbodymockup.add(new ClsHttpBody("limit",String.valueOf(mockuphomeactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String result = mockuphomeactivity.httputility.execute_request(httpbodymockup,true);

                if (result!=null && !result.isEmpty() && loadmore_mockupjsonarray(result))
                {
                    runvalue = true;
                    update_cachemockup();
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","run_loadmoremockup",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }

        return runvalue;
    }

    /**
     * Appends the parsed page to a copy of the current list. It returns false without touching
     * list_mockup if any new item's id matches one already listed or added earlier from the same
     * page.
     */
    private boolean loadmore_mockupjsonarray(String mockup)
    {
        boolean loadmoremockup = false;

        try
        {
            if (list_mockup!=null && mockup!=null && !mockup.isEmpty())
            {
                JSONArray jsondatamockup = new JSONArray(mockup);
                // A copy is filled so the list held by the live adapter is not changed off the main thread.
                ArrayList<ClsMockup> list_loadmore = new ArrayList<>(list_mockup);

                for (int i = 0; i < jsondatamockup.length(); i++)
                {
                    JSONObject jsonobjectmockup = jsondatamockup.getJSONObject(i);

                    ClsMockup element = mockuphomeactivity.mockuputility.get_mockupjson(jsonobjectmockup,null);

                    // Items that fail check_mockupid are skipped: they are neither compared nor
                    // added.
                    if (mockuphomeactivity.mockuputility.check_mockupid(element))
                    {
                        for (int j=0;j<list_loadmore.size();j++) //looping the arraylist
                        {
                            ClsMockup listelement = list_loadmore.get(j);

                            if (mockuphomeactivity.mockuputility.check_mockupid(listelement) && listelement.get_id().equals(element.get_id()))
                                threadstatusloadmoremockup.set_duplicated(true); //check if the mockup (id) retrieved is the same previous mockup (id)
                        }

                        // A duplicate abandons the whole page, so list_mockup keeps its previous
                        // contents and items parsed before the duplicate are dropped.
                        if (threadstatusloadmoremockup.is_duplicated())
                            return false;

                        list_loadmore.add(element);
                    }
                }

                // The swap is a single reference assignment; the adapter keeps its old list until
                // initialize_layout sets a new adapter on the main thread.
                list_mockup = list_loadmore;
                loadmoremockup = true;
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(mockuphomeactivity,"MockupHomeTab1","loadmore_mockupjsonarray",e.getMessage(),1,false,mockuphomeactivity.activitystatus);
        }

        return loadmoremockup;
    }
}
