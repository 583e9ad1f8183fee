/*
 * Shows one user's mockups in a swipe-to-refresh list inside AuthorActivity, first from a per-user
 * SharedPreferences cache and then from the server. onCreateView builds the views and state, and
 * onResume or a swipe calls resume_threads, which decides whether a refresh is due and starts a
 * background initialize thread. Background threads only build list_mockup and report success or
 * failure through a main-looper Handler, which stamps refresh times and redraws through
 * initialize_layout. loadmore_mockup appends further pages on a second thread, and a duplicate id
 * in a page leads to a full reload. Both threads share list_mockup, the request vars in
 * initializemockupvars and the two thread-status objects.
 */
package com.garmera.creative.author;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.mockup.ClsMockup;
import com.garmera.creative.cls.mockup.ClsMockupUtility;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorContentsTab5Mockup extends Fragment {

    /**
     * Set in onAttach from the host context, and used throughout for the signed-in state, the
     * shown user, the HTTP helper, resources and error reporting.
     */
    private AuthorActivity authoractivity;
    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    /**
     * Supplies the layout manager and converts each mockup between ClsMockup and JSON, both when
     * parsing server or cache data and when writing the cache back.
     */
    public ClsMockupUtility mockuputility;

    /**
     * Sign-in id captured when state was last reset, with an empty string when signed out;
     * check_lastsigninid compares the current id against it to detect an account switch.
     */
    private String lastsigninid;
    /**
     * Current list shown by the adapter; null until a cache or server response parses, replaced
     * wholesale by a full load and extended through a copy by load-more.
     */
    private ArrayList<ClsMockup> list_mockup;
    /**
     * False until the first non-empty list is drawn; the first draw scrolls to the top, and later
     * redraws restore the saved scroll position instead.
     */
    private boolean initializerecyclerviewstate;

    private Thread threadinitializemockup;
    /**
     * Running flag plus the time of the last accepted full load, or of the cache it was read from;
     * resume_threads compares this time against the refresh limits.
     */
    public ClsThreadStatus threadstatusinitializemockup;

    private Thread threadloadmoremockup;
    /**
     * Holds its own thread status plus the failed and duplicated flags for paging; the initialize
     * handler replaces it after every successful full load, so paging starts fresh for the new
     * list.
     */
    private ClsThreadStatusLoadMore threadstatusloadmoremockup;

    /**
     * Request body, cache file and cache key for the shown user, built by initialize_mockupvars;
     * it stays null when the user is invalid or banned.
     */
    public ClsInitializeContentVars initializemockupvars;

    /**
     * When true, the next resume_threads call reloads the list from the cache before deciding on a
     * network refresh, then clears the flag.
     */
    public boolean showingmockupcard;

    /**
     * The host is cast to AuthorActivity here, so every later call through authoractivity depends
     * on this fragment being attached to that activity.
     */
    @Override
    public void onAttach(Context context) {
        try {
            authoractivity = (AuthorActivity) context;
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "onAttach",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    /**
     * Threads are stopped before the fragment goes away, so their handlers do not redraw views
     * that no longer exist.
     */
    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "onDestroy",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onDestroy();
    }

    /**
     * Passes both worker threads, their handlers and their statuses to ClsThreadUtility.interrupt;
     * the load-more status is read through get_threadstatus because its running flag lives on the
     * inner status.
     */
    private void destroy_threads() {
        try {
            ClsThreadUtility.interrupt(authoractivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
            ClsThreadUtility.interrupt(authoractivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "destroy_threads",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Every return to the fragment checks the sign-in id and the refresh age, without forcing a
     * refresh.
     */
    @Override
    public void onResume() {
        try {
            resume_threads(false);
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "onResume",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        super.onResume();
    }

    /**
     * With bypassrefresh true (a swipe or reinitialize), the shorter serverurl_force_refresh limit
     * applies, and if no refresh is due the spinner is stopped here, since no thread will do it.
     */
    private void resume_threads(boolean bypassrefresh) {
        try {
            // A false result means the sign-in id changed and reinitialize has already run this
            // method again with fresh state, so this pass does nothing more.
            if (check_lastsigninid(bypassrefresh)) {

                boolean refresh = false;

                // Only a loaded, valid and unbanned user is fetched; otherwise refresh stays false
                // and the layout set by initialize_signinvar stays as it is.
                if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user) && !authoractivity.user.is_banned()) {

                    int timelimit;
                    if (bypassrefresh) {
                        timelimit = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else {
                        timelimit = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    if (showingmockupcard) {
                        showingmockupcard = false;

                        initialize_cachemockup();
                    }

                    // A running initialize thread is left alone, so repeated resumes or swipes
                    // never start a second one.
                    if (!threadstatusinitializemockup.is_running()) {

                        // A refresh is due when the last load is older than the limit, or when a
                        // mockup edit or a user block was recorded after it; for example, a load
                        // stamped at time T with a limit L is refreshed on any resume after T plus
                        // L.
                        if ((System.currentTimeMillis() - threadstatusinitializemockup.get_refresh() > timelimit) ||
                                authoractivity.mockuprefresh.get_lasteditrefresh() > threadstatusinitializemockup.get_refresh() ||
                                authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializemockup.get_refresh()) {
                            refresh = true;
                        }
                    }
                }

                // Any paging thread is interrupted as well, because the full load replaces
                // list_mockup and the paging offset would no longer match.
                if (refresh) {
                    ClsThreadUtility.interrupt(authoractivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(authoractivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
                    threadinitializemockup = new Thread(runnable_initializemockup(bypassrefresh));
                    threadinitializemockup.start();
                }
                else if (bypassrefresh) {
                    swiperefreshlayout.setRefreshing(false);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "resume_threads",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Inflates the shared account_uploads_tab layout; initialize_var must run before
     * initialize_click because the listener is set on the swipe layout that initialize_var looks
     * up.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        try {
            view = layoutinflater.inflate(R.layout.account_uploads_tab, viewgroup, false);

            initialize_var();
            initialize_click();

            return view;
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "onCreateView",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
            return null;
        }
    }

    /**
     * Used when the sign-in id changes: threads are stopped, an empty adapter replaces the old
     * rows and the spinner shows, and then all state is rebuilt and a refresh is attempted.
     */
    public void reinitialize(boolean bypassrefresh) {
        try {
            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(mockuputility.get_layoutmanager());
            AuthorContentsTab5MockupAdapter adapter = new AuthorContentsTab5MockupAdapter(new ArrayList<>(), authoractivity, this);
            recyclerview.setAdapter(adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();
            // initialize_signinvar has just stored the current sign-in id, so the check inside
            // resume_threads passes this time and does not call reinitialize again.
            resume_threads(bypassrefresh);
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "reinitialize",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * The spinner starts on; initialize_layout turns it off once there is a cache, a server result
     * or nothing to load.
     */
    private void initialize_var() {
        try {
            mockuputility = new ClsMockupUtility(authoractivity);
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_authortab);
            swiperefreshlayout.setRefreshing(true);
            recyclerview = view.findViewById(R.id.recyclerview_authortab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(mockuputility.get_layoutmanager());
            initializerecyclerviewstate = false;
            textviewempty = view.findViewById(R.id.textviewempty_authortab);
            textviewempty.setText(getResources().getText(R.string.mockup_empty));

            initialize_signinvar();
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_var",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * A pull to refresh goes through resume_threads with bypassrefresh true, so the force-refresh
     * time limit and the larger reload limit both apply.
     */
    private void initialize_click() {
        try {
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                }
                catch (Exception e) {
                    new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "onRefresh",
                            e.getMessage(), 2, true, authoractivity.activitystatus);
                }
            });
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_click",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Resets all per-account state: thread references are dropped and new status objects start
     * with no refresh time recorded, so the next resume refreshes; the cache is then shown at once
     * if the user is valid.
     */
    private void initialize_signinvar() {
        try {
            String signinid;

            if (authoractivity.signin.is_signedin()) {
                signinid = authoractivity.signin.get_id();
            }
            else {
                signinid = "";
            }

            lastsigninid = signinid;
            list_mockup = null;

            threadinitializemockup = null;
            threadstatusinitializemockup = new ClsThreadStatus();
            threadloadmoremockup = null;
            threadstatusloadmoremockup = new ClsThreadStatusLoadMore();

            showingmockupcard = false;

            if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user) && !authoractivity.user.is_banned()) {

                initialize_mockupvars();
                initialize_cachemockup();
            }
            else {
                // With no valid user there is no request to make, and list_mockup is null here, so
                // initialize_layout turns off the spinner and shows the empty text.
                initialize_layout();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_signinvar",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Returns true when the stored sign-in id matches the current one; an exception during the
     * check also leaves it true, so the caller goes on with its normal refresh logic.
     */
    private boolean check_lastsigninid(boolean bypassrefresh) {
        boolean completed = true;
        try {
            String signinid;

            if (authoractivity.signin.is_signedin()) {
                signinid = authoractivity.signin.get_id();
            }
            else {
                signinid = "";
            }

            if (!lastsigninid.equals(signinid)) {
                completed = false;

                reinitialize(bypassrefresh);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "check_lastsigninid",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
        return completed;
    }

    /**
     * The cache file name ends in the user id, so each viewed user's mockups are cached apart
     * under the same tab-5 key.
     */
    private void initialize_mockupvars() {
        try {
            initializemockupvars = new ClsInitializeContentVars(authoractivity);

            ClsHttpBody httpbody;

            httpbody = new ClsHttpBody(getResources().getString(R.string.httpbody_request), "mockup/get_usermockup");
            initializemockupvars.add_httpbody(httpbody);

            httpbody = new ClsHttpBody("user", authoractivity.user.get_id());
            initializemockupvars.add_httpbody(httpbody);

            initializemockupvars.set_file(getResources().getString(R.string.sharedpreferences_usertab_file) + authoractivity.user.get_id());
            initializemockupvars.set_key(getResources().getString(R.string.sharedpreferences_usertab5_key));
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_mockupvars",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Redraws from list_mockup on the main thread and always stops the spinner; a non-empty list
     * shows the rows, while a null or empty list shows an empty adapter and the empty text.
     */
    private void initialize_layout() {
        try {
            swiperefreshlayout.setRefreshing(false);
            if (list_mockup != null && list_mockup.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate;

                // The scroll state is saved before the adapter is replaced, because setting a new
                // adapter would otherwise lose the user's position when a load-more or refresh
                // redraws.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                }
                else {
                    recyclerviewstate = null;
                }

                AuthorContentsTab5MockupAdapter adapter = new AuthorContentsTab5MockupAdapter(list_mockup, authoractivity, this);
                recyclerview.setAdapter(adapter);

                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;

                    // On the first non-empty draw, the list scrolls to the top after a 100 ms
                    // delay instead of restoring any earlier scroll state.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                }
                else if (recyclerviewstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                }
            }
            else {
                AuthorContentsTab5MockupAdapter adapter = new AuthorContentsTab5MockupAdapter(new ArrayList<>(), authoractivity, this);
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_layout",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Uses the cache only when it is newer than the last accepted load; on a good parse its save
     * time becomes the refresh time, so a recent cache can delay the network request until it ages
     * past the limit.
     */
    private void initialize_cachemockup() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity, initializemockupvars.get_file());
            String json = sharedpreferences.get_value(initializemockupvars.get_key());
            long cachedatetime = sharedpreferences.get_valuedatetime(initializemockupvars.get_key());

            if (json != null && !(json.isEmpty()) && cachedatetime > threadstatusinitializemockup.get_refresh()) {

                boolean completed = initialize_mockupjsonarray(json);
                if (completed) {
                    threadstatusinitializemockup.set_refresh(cachedatetime);
                }

                initialize_layout();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_cachemockup",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Stores the raw server response of a full load as the cache, so the cache holds exactly the
     * array that was parsed.
     */
    private void update_cachemockup(String json) {
        try {
            if (json != null && !(json.isEmpty())) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity, initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(), json);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_cachemockup",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * After a load-more the cache is rebuilt from the whole merged list by serializing each
     * mockup, since no single response holds the complete list; a null list leaves the cache as it
     * was.
     */
    private void update_cachemockup() {
        try {
            if (list_mockup != null) {

                JSONArray jsonarray = new JSONArray();

                for (int i=0; i < list_mockup.size(); i++) {
                    ClsMockup mockup = list_mockup.get(i);
                    jsonarray.put(mockuputility.set_mockupjson(mockup));
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity, initializemockupvars.get_file());
                sharedpreferences.set_value(initializemockupvars.get_key(), jsonarray.toString());
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_cachemockup",
                    e.getMessage(), 1, false, authoractivity.activitystatus);
        }
    }

    /**
     * Runs on the worker thread: one attempt, then after serverurl_sleep one retry, and only the
     * action code (0 success, 1 failure) is sent to the handler, which does all view work.
     */
    private Runnable runnable_initializemockup(final boolean bypassrefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusinitializemockup.set_running(true);

                boolean completed = run_initializemockup(bypassrefresh);

                if (completed) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    completed = run_initializemockup(bypassrefresh);

                    if (completed) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializemockup.sendMessage(message);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializemockup.sendMessage(message);

                new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "runnable_initializemockup",
                        e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            // Runs after both the success path and the catch, so the running flag is cleared even
            // when the request threw.
            threadstatusinitializemockup.set_running(false);
        };
    }

    /**
     * On a forced refresh with more items loaded than one page, the limit grows to the current
     * size so the reload keeps them; for example, with scrolllimit 20 and 45 loaded, a swipe
     * requests 45, while a plain resume requests 20.
     */
    private boolean run_initializemockup(boolean bypassrefresh) {
        boolean completed = false;
        try {
            int limit;

            if (list_mockup != null && list_mockup.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && bypassrefresh) {
                limit = list_mockup.size();
            }
            else {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            // The limit entry is added to the body list taken from clone(), so each request adds
            // its own limit.
            ArrayList<ClsHttpBody> httpbody = initializemockupvars.clone().get_httpbody();

            ClsHttpBody http = new ClsHttpBody("limit", String.valueOf(limit));
            httpbody.add(http);

            String json = authoractivity.httputility.execute_request(httpbody, true);

            if (json != null && !(json.isEmpty())) {
                // The cache is written only when the response parsed fully, so a reply that cannot
                // be parsed never replaces good cached data.
                boolean listcompleted = initialize_mockupjsonarray(json);
                if (listcompleted) {
                    completed = true;
                    update_cachemockup(json);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "run_initializemockup",
                    e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return completed;
    }

    /**
     * Replaces list_mockup with a new list parsed from a JSON array, each object converted by
     * get_mockupjson; an empty array gives an empty list and still counts as complete.
     */
    private boolean initialize_mockupjsonarray(String json) {
        boolean completed = false;
        try {
            if (json != null && !(json.isEmpty())) {

                JSONArray jsonarray = new JSONArray(json);

                list_mockup = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsMockup mockup = mockuputility.get_mockupjson(jsonobject, null);
                    list_mockup.add(mockup);
                }

                completed = true;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "initialize_mockupjsonarray",
                    e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return completed;
    }

    /**
     * Runs on the main looper. Success stamps the current time as the refresh time and starts a
     * new load-more status for the new list, failure reports a handler error, and both cases
     * redraw.
     */
    private final Handler handler_initializemockup = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializemockup.set_refresh(System.currentTimeMillis());
                        threadstatusloadmoremockup = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "handler_initializemockup", getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        break;
                }

                initialize_layout();
            }
            catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "handler_initializemockup", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Appends a page to a copy of list_mockup, skipping items whose id fails check_mockupid; the
     * first item whose id already appears stops the merge, keeps the items added before it, sets
     * duplicated and returns false.
     */
    private boolean loadmore_mockupjsonarray(String json) {
        boolean completed = false;
        try {
            if (list_mockup != null && json != null && !(json.isEmpty())) {

                JSONArray jsonarray = new JSONArray(json);

                ArrayList<ClsMockup> list = new ArrayList<>(list_mockup);

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    ClsMockup mockup = mockuputility.get_mockupjson(jsonobject, null);

                    if (mockuputility.check_mockupid(mockup)) {
                        for (int j = 0; j < list.size(); j++) {
                            ClsMockup mockupcheck = list.get(j);
                            // The scan also covers items appended earlier from this same page; for
                            // example, with ids A and B loaded and a page of C then B, C is added
                            // and B then sets the flag, leaving A, B, C.
                            if (mockuputility.check_mockupid(mockupcheck) && mockupcheck.get_id().equals(mockup.get_id())) {
                                threadstatusloadmoremockup.set_duplicated(true);
                            }
                        }

                        if (!(threadstatusloadmoremockup.is_duplicated())) {
                            list.add(mockup);
                        }
                        else {
                            list_mockup = list;
                            return false;
                        }
                    }
                }

                list_mockup = list;
                completed = true;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "loadmore_mockupjsonarray",
                    e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return completed;
    }

    /**
     * Starts paging only when neither thread runs and the last end-of-list stamp is older than
     * serverurl_refresh, or an edit or block came after it.
     */
    public void loadmore_mockup() {
        try {
            boolean refresh = false;

            if (!threadstatusloadmoremockup.get_threadstatus().is_running() && !threadstatusinitializemockup.is_running()) {

                if ((System.currentTimeMillis() - threadstatusloadmoremockup.get_threadstatus().get_refresh() > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) ||
                        authoractivity.mockuprefresh.get_lasteditrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh() ||
                        authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmoremockup.get_threadstatus().get_refresh()) {
                    refresh = true;
                }
            }

            if (refresh) {
                // After a failure, this call only clears the failed flag, so the next call
                // retries; duplicated is not cleared here and blocks paging until a full load
                // replaces the status object.
                if (!threadstatusloadmoremockup.is_failed() && !threadstatusloadmoremockup.is_duplicated()) {
                    ClsThreadUtility.interrupt(authoractivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                    ClsThreadUtility.interrupt(authoractivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());
                    threadloadmoremockup = new Thread(runnable_loadmoremockup);
                    threadloadmoremockup.start();
                }
                else {
                    threadstatusloadmoremockup.set_failed(false);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "loadmore_mockup",
                    e.getMessage(), 0, true, authoractivity.activitystatus);
        }
    }

    /**
     * Worker side of paging: remembers the list size before the request so the handler can count
     * how many items arrived, and retries once after serverurl_sleep unless the failure came from
     * a duplicate.
     */
    private final Runnable runnable_loadmoremockup = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                threadstatusloadmoremockup.get_threadstatus().set_running(true);

                // With no list there is nothing to page from, and no message is sent, so the
                // handler does not run for this attempt.
                if (list_mockup != null) {
                    int mockupsizebefore = list_mockup.size();

                    boolean completed = run_loadmoremockup();

                    if (completed) {
                        bundle.putInt("action", 0);
                        bundle.putInt("mockupsizebefore", mockupsizebefore);
                    }
                    else {
                        if (!(threadstatusloadmoremockup.is_duplicated())) {
                            Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));

                            completed = run_loadmoremockup();

                            if (completed) {
                                bundle.putInt("action", 0);
                                bundle.putInt("mockupsizebefore", mockupsizebefore);
                            }
                            else {
                                bundle.putInt("action", 1);
                            }
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    handler_loadmoremockup.sendMessage(message);
                }
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmoremockup.sendMessage(message);

                new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "runnable_loadmoremockup",
                        e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            threadstatusloadmoremockup.get_threadstatus().set_running(false);
        }
    };

    /**
     * The current size is sent as lastlimit, so the server can start after the items already
     * shown, together with one page of scrolllimit items; an empty or null list makes no request.
     */
    private boolean run_loadmoremockup() {
        boolean completed = false;
        try {
            if (list_mockup != null && list_mockup.size() > 0) {
                ArrayList<ClsHttpBody> httpbody = initializemockupvars.clone().get_httpbody();

                ClsHttpBody http;

                http = new ClsHttpBody("lastlimit", String.valueOf(list_mockup.size()));
                httpbody.add(http);

                http = new ClsHttpBody("limit", String.valueOf(authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit)));
                httpbody.add(http);

                String json = authoractivity.httputility.execute_request(httpbody, true);

                if (json != null && !(json.isEmpty())) {
                    boolean listcompleted = loadmore_mockupjsonarray(json);
                    if (listcompleted) {
                        completed = true;
                        update_cachemockup();
                    }
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "run_loadmoremockup",
                    e.getMessage(), 1, false, authoractivity.activitystatus);
        }
        return completed;
    }

    /**
     * Sets failed first and clears it only for a good result with a non-empty list, so an empty
     * result or a failure makes the next loadmore_mockup call skip once.
     */
    private final Handler handler_loadmoremockup = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                threadstatusloadmoremockup.set_failed(true);

                switch (action) {
                    case 0:
                        if (list_mockup != null && list_mockup.size() > 0) {
                            int mockupsize = bundle.getInt("mockupsizebefore");

                            // Fewer new items than a full page means the end of the list was
                            // reached, so the refresh time is stamped to pause paging; for
                            // example, growing from 40 to 47 with scrolllimit 20 adds 7 items,
                            // which stamps the time.
                            if ((list_mockup.size() - mockupsize) < authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmoremockup.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }
                            threadstatusloadmoremockup.set_failed(false);
                        }
                        break;
                    case 1:
                        if (threadstatusloadmoremockup.is_duplicated()) {
                            // A duplicated item was received: reload the whole list
                            ClsThreadUtility.interrupt(authoractivity, threadinitializemockup, handler_initializemockup, threadstatusinitializemockup);
                            ClsThreadUtility.interrupt(authoractivity, threadloadmoremockup, handler_loadmoremockup, threadstatusloadmoremockup.get_threadstatus());

                            // The reload runs with bypassrefresh true, so its limit covers the
                            // items already loaded, and on success the initialize handler replaces
                            // this status, which clears the duplicated flag.
                            threadinitializemockup = new Thread(runnable_initializemockup(true));
                            threadinitializemockup.start();
                        }
                        else {
                            new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "handler_loadmoremockup", authoractivity.getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        }
                        break;
                }

                // Redraws after either outcome, so a partially merged list from a duplicate still
                // shows until the full reload replaces it.
                initialize_layout();
            }
            catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab5Mockup", "handler_loadmoremockup", e.getMessage(), 1, true, authoractivity.activitystatus);
            }
            super.handleMessage(message);
        }
    };
}
