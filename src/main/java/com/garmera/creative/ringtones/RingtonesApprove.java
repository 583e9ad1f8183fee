/*
 * Shows signed-in admins and moderators the list of ringtones waiting for approval, loads it from
 * the server in pages, caches it in timestamped preferences, and lets them delete the whole list.
 * There are three jobs: a full load, appending a page, and removing everything. Each runs on its
 * own Thread from a Runnable that retries once after serverurl_sleep, then posts an "action" code
 * (0 success, 1 failure) to a main-looper Handler that updates the screen. initializeSignIn resets
 * the shared list, states and request builders and shows any cache; resumeThreads (onResume,
 * pull-to-refresh) decides whether a full load starts, and loadMore appends pages. lifecycleState
 * is 0 after onStart/onResume, 1 after onPause/onStop and 2 after onDestroy, and gates toasts and
 * dialogs.
 */
package com.garmera.creative.ringtones;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.http.RequestService;
import app.session.SignInManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.ScreenTracker;

import com.garmera.creative.R;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import ringtones.Ringtone;
import ringtones.RingtoneRefresh;
import ringtones.RingtonesUtility;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker threads and main-thread handlers share ringtones, initializeState and loadMoreState
 * without locking; the handlers read the list only after the worker has posted its message.
 */
public class RingtonesApprove extends androidx.appcompat.app.AppCompatActivity
{
    //layout objects
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every layout pass and destroyed before each replacement and in onDestroy.
     */
    private RingtonesApproveAdapter adapter;
    /**
     * Set only in initializeViews and by the first non-empty layout, so only the first list shown
     * per activity scrolls to the top; later rebuilds keep the scroll position.
     */
    private boolean layoutRestored;
    /**
     * Visible only when the list is null or empty.
     */
    private TextView emptyTextView;

    //other objects
    public SettingsPreferences darkThemeHelper;
    /**
     * Converts JSON to Ringtone and back, checks ringtone validity and supplies the list's layout
     * manager.
     */
    public RingtonesUtility ringtoneJsonHelper;
    private RequestService requestHelper;
    /**
     * Shown when removal starts and dismissed by removeHandler whatever the outcome.
     */
    private ProgressDialog progressDialog;

    public RingtoneRefresh ringtoneRefresh; //check ringtone approve status update
    /**
     * Base parameters and cache location for fetching the list; each fetch works on a clone so
     * per-request limit parameters never pile up on it.
     */
    public RequestBuilder getRequest;
    /**
     * Carries only a cache key, under which updateCache stores the number of cached ringtones.
     */
    public RequestBuilder checkRequest;

    /**
     * Raw list of Ringtone objects, null until the first parse. parseRingtones replaces it,
     * loadMoreRingtones appends to it on a worker thread, and a successful removal empties it.
     */
    private ArrayList ringtones;

    /**
     * Set by initializeSignIn so the next resumeThreads loads no matter how recent the cache is;
     * cleared once the initialize handler has run.
     */
    private boolean refreshNeeded;

    /**
     * Running flag and last-update time of full loads; the last update comes from a successful
     * fetch or a newer cache timestamp.
     */
    public RefreshState initializeState;
    private Thread initializeThread;
    /**
     * Failed and duplicate flags plus its own RefreshState for paging; a successful full load
     * replaces it, which clears both flags.
     */
    private LoadMoreState loadMoreState;
    private Thread loadMoreThread;
    private Thread removeThread;

    /**
     * 0 after onStart/onResume, 1 after onPause/onStop, 2 after onDestroy.
     */
    public int lifecycleState;

    /**
     * Sign-in id captured when the state was built; checkLastSignInId compares it with the current
     * one on every resume.
     */
    private String lastSignInId;
    private SignInManager signInManager;

    //Initialize
    private final Handler initializeHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main thread after a full load. Both outcomes rebuild the layout, so the
        // spinner always stops and any cached list stays visible after a failure.
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                switch (action)
                {
                    case 0:
                        // Stamping the time lets resumeThreads skip reloads until the refresh
                        // interval passes. The fresh LoadMoreState resets the failed and duplicate
                        // flags, so paging can resume.
                        initializeState.setLastUpdate(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handler_initializeringtonesapprove", getResources().getString(R.string.handler_error),1, true, lifecycleState);
                        break;
                }

                initializeLayout();
                // Cleared on both outcomes. After a failure the last update keeps its earlier
                // value, so the elapsed-time test in resumeThreads decides when the next resume
                // retries.
                refreshNeeded = false;
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handler_initializeringtonesapprove", e.getMessage(),1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds the full-load job: one attempt, a serverurl_sleep pause, one retry, then action 0 or
     * 1. The running flag blocks loadMore and further full loads while it works.
     */
    private Runnable createInitializeRunnable(boolean noCached)
    {
        return () ->
        {
            Bundle b = new Bundle();
            Message msg = Message.obtain();

            try
            {
                initializeState.setRunning(true);

                if(runInitializeRingtones(noCached))
                {
                    b.putInt("action", 0);
                }
                else
                {
                    // Thread.sleep takes milliseconds, so serverurl_sleep is read as a millisecond
                    // delay.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(runInitializeRingtones(noCached))
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                initializeHandler.sendMessage(msg);
            }
            catch(Exception e)
            {
                // The exception path still posts action 1, so the handler stops the spinner
                // instead of leaving it spinning.
                b.putInt("action", 1);
                msg.setData(b);
                initializeHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "runnable_initializeringtonesapprove", e.getMessage(),1, false, lifecycleState);
            }

            initializeState.setRunning(false);
        };
    }

    /**
     * Fetches the first page and replaces the list with it. Normally it asks for
     * serverurl_scrolllimit items. With noCached it asks for the current list size when that is
     * larger, so the list keeps its depth: a page size of 20 and 45 loaded gives limit 45, while
     * 12 loaded keeps 20.
     */
    private boolean runInitializeRingtones(boolean noCached)
    {
        try
        {
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            if(ringtones != null)
            {
                if((ringtones.size() > limit) && (noCached))
                {
                    limit = ringtones.size();
                }
            }

            // A clone, so the added limit parameter never stays on getRequest for the next call.
            ArrayList<RequestParam> params = getRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String content = requestHelper.executeRequest(params, true);

            if((content != null) && (!content.isEmpty()))
            {
                // The raw response is cached only after it parses, so an unreadable reply never
                // overwrites a good cache.
                if(parseRingtones(content))
                {
                    updateCacheFromString(content);
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "run_initializeringtonesapprove", e.getMessage(),1, false, lifecycleState);
        }

        return false;
    }

    //Load more
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main thread after a page fetch. The failed flag is set first and cleared
        // only on a success with a non-empty list. loadMore uses up a set flag on its next call
        // instead of requesting, so after a failure the next scroll event only clears the flag.
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                loadMoreState.setFailed(true);

                switch (action)
                {
                    case 0:
                        if((ringtones != null) && (!ringtones.isEmpty()))
                        {
                            int ringtonesSizeBefore = b.getInt("ringtonesapprovesizebefore");

                            // For example, 20 loaded before and 27 after gives 7 added, less than
                            // a page of 20, so the end of the list is stamped.
                            int ringtonesAdded = ringtones.size() - ringtonesSizeBefore;

                            // A short page means the end of the list. Stamping the time makes
                            // loadMore wait out serverurl_refresh, unless ringtoneRefresh reports a
                            // newer change.
                            if(ringtonesAdded < getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                loadMoreState.getRefreshState().setLastUpdate(System.currentTimeMillis());
                            }

                            loadMoreState.setFailed(false);
                        }
                        break;

                    case 1:
                        // A page returned an id already in the list, so the offset-based paging is
                        // out of step. Both jobs are stopped and a full load with noCached starts,
                        // which asks for at least the current list size.
                        if (loadMoreState.isDuplicateFound())
                        {
                            ThreadHelper.destroyThread(RingtonesApprove.this, initializeThread, initializeHandler, initializeState);
                            ThreadHelper.destroyThread(RingtonesApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                            initializeThread = new Thread(createInitializeRunnable(true));
                            initializeThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handler_loadmoreringtonesapprove", getResources().getString(R.string.handler_error),1, true, lifecycleState);
                        }
                        break;
                }

                // Rebuilt even on failure; the worker may already have appended part of a page
                // before a duplicate stopped it.
                initializeLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handler_loadmoreringtonesapprove", e.getMessage(),1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Appends one page. The size before the fetch is passed along so the handler can count what
     * was added. A retry is skipped once a duplicate is flagged, because loadMoreRingtones then
     * rejects every valid ringtone and the retry could not succeed.
     */
    private final Runnable loadMoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle b = new Bundle();
            Message msg = Message.obtain();

            try
            {
                loadMoreState.getRefreshState().setRunning(true);

                // With no list yet, nothing is posted and only the running flag is reset.
                if(ringtones != null)
                {
                    int ringtonesSizeBefore = ringtones.size();

                    if(runLoadMoreRingtones())
                    {
                        b.putInt("action", 0);
                        b.putInt("ringtonesapprovesizebefore", ringtonesSizeBefore);
                    }
                    else
                    {
                        if (!loadMoreState.isDuplicateFound())
                        {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if(runLoadMoreRingtones())
                            {
                                b.putInt("action", 0);
                                b.putInt("ringtonesapprovesizebefore", ringtonesSizeBefore);
                            }
                            else
                            {
                                b.putInt("action", 1);
                            }
                        }
                        else
                        {
                            b.putInt("action", 1);
                        }
                    }

                    msg.setData(b);
                    loadMoreHandler.sendMessage(msg);
                }
            }
            catch(Exception e)
            {
                b.putInt("action", 1);
                msg.setData(b);
                loadMoreHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "runnable_loadmoreringtonesapprove", e.getMessage(),1, false, lifecycleState);
            }

            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Requests the page after what is loaded: lastlimit is the current count used as the offset,
     * and limit is the page size. With 40 loaded and a page of 20, that asks for 20 items from
     * offset 40. The cache is rebuilt from the whole list, not from the response, which holds only
     * one page.
     */
    private boolean runLoadMoreRingtones()
    {
        try
        {
            if((ringtones != null) && (!ringtones.isEmpty()))
            {
                ArrayList<RequestParam> params = getRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(ringtones.size())));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String content = requestHelper.executeRequest(params, true);

                if((content != null) && (!content.isEmpty()))
                {
                    if(loadMoreRingtones(content))
                    {
                        updateCache();
                        return true;
                    }
                }
            }
        }
        catch(Exception e)
        {
			new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "run_loadmoreringtonesapprove", e.getMessage(),1, false, lifecycleState);
		}

        return false;
    }

    /**
     * Checks each valid ringtone against every loaded id before adding it; invalid entries are
     * skipped silently. At the first duplicate it returns false, leaving earlier ringtones from
     * the same page appended. An empty array returns true and adds nothing.
     */
    private boolean loadMoreRingtones(String content)
    {
        try
        {
            if((ringtones != null) && (content != null) && (!content.isEmpty()))
            {
                JSONArray jsonArray = new JSONArray(content);

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Ringtone ringtone = ringtoneJsonHelper.getRingtoneFromJson(jsonObject, null);

                    if(ringtoneJsonHelper.isValid(ringtone))
                    {
                        //check if the ringtone is already loaded
                        for(int j = 0; j < ringtones.size(); j++)
                        {
                            Ringtone ringtoneArray = (Ringtone) ringtones.get(j);

                            if(ringtoneJsonHelper.isValid(ringtoneArray))
                            {
                                if(ringtoneArray.getId().equals(ringtone.getId()))
                                {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }

                        // The flag is never reset here, so it stays set until a full load replaces
                        // loadMoreState.
                        if(!loadMoreState.isDuplicateFound())
                        {
                            ringtones.add(ringtone);
                        }
                        else
                        {
                            return false;
                        }
                    }
                }

                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "loadmore_ringtonesapprovejsonarray", e.getMessage(),1, false, lifecycleState);
        }

        return false;
    }

    //Remove
    private final Handler removeHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main thread after removal. The progress dialog is dismissed first so it
        // closes on both outcomes. On success the activity goes home, with a toast only while
        // lifecycleState is 0 or 1.
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle b = msg.getData();
                int action = b.getInt("action");

                progressDialog.dismiss();

                switch (action)
                {
                    case 0:
                        if(BinaryUtility.isZeroOrOne(lifecycleState))
                        {
                            Toast.makeText(RingtonesApprove.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
                        }

                        FinishUtility.finishToHome(RingtonesApprove.this);
                        break;

                    case 1:
                        new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handler_removeringtonesapprove", getResources().getString(R.string.handler_error),2, true, lifecycleState);
                        break;
                }
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handler_removeringtonesapprove", e.getMessage(),2, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Removal job with the same single retry. No state object is kept for it, so the destroy calls
     * pass null.
     */
    private final Runnable removeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle b = new Bundle();
            Message msg = Message.obtain();

            try
            {
                if(runRemoveRingtones())
                {
                    b.putInt("action", 0);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if(runRemoveRingtones())
                    {
                        b.putInt("action", 0);
                    }
                    else
                    {
                        b.putInt("action", 1);
                    }
                }

                msg.setData(b);
                removeHandler.sendMessage(msg);
            }
            catch(Exception e)
            {
                b.putInt("action", 1);
                msg.setData(b);
                removeHandler.sendMessage(msg);

                new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "runnable_removeringtonesapprove", e.getMessage(),2, false, lifecycleState);
            }
        }
    };

    /**
     * Uses a new builder, not getRequest, so the call carries only the remove request name. On a
     * success response the list is emptied and updateCache stores "[]" and a count of "0".
     */
    private boolean runRemoveRingtones()
    {
        try
        {
            RequestBuilder request = new RequestBuilder(RingtonesApprove.this);
            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/remove_approveringtones"));

            String content = requestHelper.executeRequest(request.getParams(), true);

            if((content != null) && (!content.isEmpty()))
            {
                if(requestHelper.isSuccessResponse(content))
                {
                    ringtones = new ArrayList();
                    updateCache();
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "run_removeringtonesapprove", e.getMessage(),2, false, lifecycleState);
        }

        return false;
    }

    /**
     * Views and services must exist before initializeClick attaches the refresh listener to
     * refreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.approve_ringtones);

            initializeViews();
            initializeClick();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onCreate", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * The delete action is offered only while the list has entries. initializeLayout calls
     * invalidateOptionsMenu, so the menu follows every change to the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            if((ringtones != null) && (!ringtones.isEmpty()))
            {
                getMenuInflater().inflate(R.menu.toolbar_menu_ringtones_approve, menu);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onCreateOptionsMenu", e.getMessage(),0, true, lifecycleState);
        }

        return true;
    }

    /**
     * lifecycleState is set to 2 before the threads are torn down, so later dialog and toast
     * checks see the activity as gone.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            lifecycleState = 2;
            destroyThreads();
            if(adapter != null)
            {
                adapter.destroy();
            }
            signInManager.destroy();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onDestroy", e.getMessage(),0, true, lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            if (item.getItemId() == android.R.id.home)
            {
                FinishUtility.finishToHome(RingtonesApprove.this);
            }
            else if(item.getItemId() == R.id.action_delete)
            {
                showRemoveDialog();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onOptionsItemSelected", e.getMessage(),2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the adapter, and lifecycleState 1 still allows toasts and the remove dialog.
     */
    @Override
    public void onPause()
    {
        try
        {
            lifecycleState = 1;
            if (adapter != null)
            {
                adapter.pause();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onPause", e.getMessage(),0, true, lifecycleState);
        }

        super.onPause();
    }

    /**
     * Also runs right after onCreate. There refreshNeeded, set by initializeSignIn, forces the
     * first full load even when a cache was shown.
     */
    @Override
    public void onResume()
    {
        try
        {
            lifecycleState = 0;
            resumeThreads(false);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onResume", e.getMessage(),0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onStart()
    {
        try
        {
            lifecycleState = 0;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onStart", e.getMessage(),0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onStop()
    {
        try
        {
            lifecycleState = 1;
            if (adapter != null)
            {
                adapter.pause();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onStop", e.getMessage(),0, true, lifecycleState);
        }

        super.onStop();
    }

    public void surtic()
    {
    }

    /**
     * Starts the next page only when no load is running and either serverurl_refresh has passed
     * since the last short page or ringtoneRefresh changed after it. A pending failed flag is
     * consumed here instead of starting a request. A duplicate flag blocks paging until
     * initialization replaces loadMoreState.
     */
    public void loadMore()
    {
        try
        {
            // Both running flags are checked, so a page never overlaps a full load or another
            // page.
            if(!loadMoreState.getRefreshState().isRunning() && !initializeState.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getLastUpdate() > getResources().getInteger(R.integer.serverurl_refresh) || ringtoneRefresh.getRefreshTime() > loadMoreState.getRefreshState().getLastUpdate())))
            {
                if(!(loadMoreState.isFailed() || loadMoreState.isDuplicateFound()))
                {
                    ThreadHelper.destroyThread(RingtonesApprove.this, initializeThread, initializeHandler, initializeState);
                    ThreadHelper.destroyThread(RingtonesApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else
                {
                    loadMoreState.setFailed(false);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "loadmore_ringtonesapprove", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Used when the signed-in account changed. It drops the threads and adapter, shows an empty
     * hidden list with the spinner, rebuilds all state for the new account, then resumes. That
     * inner check now matches, so it does not recurse.
     */
    private void reinitialize(boolean noCached)
    {
        try
        {
            destroyThreads();

            refreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(ringtoneJsonHelper.getLayoutManager());

            if(adapter != null)
            {
                adapter.destroy();
            }

            adapter = new RingtonesApproveAdapter(new ArrayList(), this);
            recyclerView.setAdapter(adapter);

            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            initializeSignIn();
            resumeThreads(noCached);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "reinitialize", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Only opened while lifecycleState is 0 or 1; the style follows the dark-theme setting.
     * Confirming starts removal of every pending ringtone.
     */
    private void showRemoveDialog()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(lifecycleState))
            {
                androidx.appcompat.app.AlertDialog.Builder removeDialog;

                if (darkThemeHelper.isDarkTheme())
                {
                    removeDialog = new androidx.appcompat.app.AlertDialog.Builder(RingtonesApprove.this, R.style.AppTheme_Dialog_Dark);
                }
                else
                {
                    removeDialog = new androidx.appcompat.app.AlertDialog.Builder(RingtonesApprove.this, R.style.AppTheme_Dialog);
                }

                removeDialog.setTitle(getResources().getString(R.string.delete_all));
                removeDialog.setMessage(getResources().getString(R.string.approve_message));
                removeDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                {
                    try
                    {
                        removeRingtones();

                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onClick", e.getMessage(),2, true, lifecycleState);
                    }
                });
                removeDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) ->
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onClick", e.getMessage(),2, true, lifecycleState);
                    }
                });
                removeDialog.show();
            }

        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "show_removeringtonesdialog", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Writes the whole list as a JSON array under getRequest's key and its size under
     * checkRequest's key, both in the same cache file.
     */
    private void updateCache()
    {
        try
        {
            if(ringtones != null)
            {
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < ringtones.size(); i++)
                {
                    jsonArray.put(ringtoneJsonHelper.toJson((Ringtone) ringtones.get(i)));
                }

                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, getRequest.getCacheFile());
                timestampedPreferences.putValue(getRequest.getCacheKey(), jsonArray.toString());
                timestampedPreferences.putValue(checkRequest.getCacheKey(), String.valueOf(ringtones.size()));
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "update_cacheringtonesapprove", e.getMessage(),1, false, lifecycleState);
        }
    }

    /**
     * Stores the response exactly as received and leaves the count key unchanged.
     */
    private void updateCacheFromString(String content)
    {
        try
        {
            if ((content != null) && (!content.isEmpty()))
            {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, getRequest.getCacheFile());
                timestampedPreferences.putValue(getRequest.getCacheKey(), content);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "update_cacheringtonesapprove", e.getMessage(),1, false, lifecycleState);
        }
    }

    /**
     * A signed-out user counts as the id "". On a mismatch it reinitializes for the new account
     * and returns false so the caller stops. If anything throws, it returns true and the caller
     * carries on.
     */
    private boolean checkLastSignInId(boolean noCached)
    {
        try
        {
            String signInId = "";

            if(signInManager.isSignedIn())
            {
                signInId = signInManager.getSignInId();
            }

            if(!lastSignInId.equals(signInId))
            {
                reinitialize(noCached);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "check_lastsigninid", e.getMessage(),0, true, lifecycleState);
        }

        return true;
    }

    /**
     * The progress dialog is shown only in lifecycleState 0 or 1; the request runs either way.
     */
    private void removeRingtones()
    {
        try
        {
            if(BinaryUtility.isZeroOrOne(lifecycleState))
            {
                progressDialog.show();
            }

            ThreadHelper.destroyThread(RingtonesApprove.this, removeThread, removeHandler, null);

            removeThread = new Thread(removeRunnable);
            removeThread.start();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "remove_ringtonesapprove", e.getMessage(),2, true, lifecycleState);
        }
    }

    /**
     * All three jobs are stopped; removal has no state object, hence null.
     */
    private void destroyThreads()
    {
        try
        {
            ThreadHelper.destroyThread(RingtonesApprove.this, initializeThread, initializeHandler, initializeState);
            ThreadHelper.destroyThread(RingtonesApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
            ThreadHelper.destroyThread(RingtonesApprove.this, removeThread, removeHandler, null);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "destroy_threads", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * noCached (pull-to-refresh) uses serverurl_force_refresh as the interval instead of
     * serverurl_refresh. A load also starts when refreshNeeded is set or when ringtoneRefresh
     * changed after the last update.
     */
    private void resumeThreads(boolean noCached)
    {
        try
        {
            if(checkLastSignInId(noCached))
            {
                // Only admins and moderators may stay; anyone else is sent home.
                if (signInManager.isSignedIn() && (signInManager.isAdmin() || signInManager.isModerator()))
                {
                    int refreshValue;

                    if (noCached)
                    {
                        refreshValue = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else
                    {
                        refreshValue = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // A full load starts only when none is running and one of three holds:
                    // refreshNeeded is set, the interval since the last update has passed, or
                    // ringtoneRefresh reports a change newer than the last update.
                    if (!initializeState.isRunning() && (refreshNeeded || (System.currentTimeMillis() - initializeState.getLastUpdate() > refreshValue) || ringtoneRefresh.getRefreshTime() > initializeState.getLastUpdate()))
                    {
                        ThreadHelper.destroyThread(RingtonesApprove.this, initializeThread, initializeHandler, initializeState);
                        ThreadHelper.destroyThread(RingtonesApprove.this, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        initializeThread = new Thread(createInitializeRunnable(false));
                        initializeThread.start();
                    }
                    else if(noCached)
                    {
                        // A pull-to-refresh that starts nothing must stop its own spinner;
                        // otherwise the initialize handler does it.
                        refreshLayout.setRefreshing(false);
                    }
                }
                else
                {
                    FinishUtility.finishToHome(RingtonesApprove.this);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "resume_threads", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * The helpers are created before initializeSignIn, which needs signInManager, and before the
     * cache load that needs ringtoneJsonHelper. The spinner starts on and stays until the first
     * layout pass.
     */
    private void initializeViews()
    {
        try
        {
            darkThemeHelper = new SettingsPreferences(this);
            signInManager = new SignInManager(this);
            requestHelper = new RequestService(this);
            ringtoneJsonHelper = new RingtonesUtility(this);
            progressDialog = new ProgressDialog(this, darkThemeHelper);

            lifecycleState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_approveringtones);

            setSupportActionBar(toolbar);
            setTitle(R.string.ringtones);

            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            refreshLayout = findViewById(R.id.swiperefreshlayout_approveringtones);
            refreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_approveringtones);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(ringtoneJsonHelper.getLayoutManager());
            adapter = null;
            layoutRestored = false;

            emptyTextView = findViewById(R.id.textviewempty_approveringtones);

            ringtoneRefresh = new RingtoneRefresh(this);

            initializeSignIn();

            ScreenTracker screenViewTracker = new ScreenTracker(this);
            screenViewTracker.trackScreen("RingtonesApprove");
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_var", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Back always goes home instead of to the previous screen. Pull-to-refresh runs resumeThreads
     * with noCached, which uses the shorter force-refresh interval.
     */
    private void initializeClick()
    {
        try
        {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    try
                    {
                        FinishUtility.finishToHome(RingtonesApprove.this);
                    }
                    catch (Exception e)
                    {
                        new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "handleOnBackPressed", e.getMessage(),2, true, lifecycleState);
                    }
                }
            });

            refreshLayout.setOnRefreshListener(() ->
            {
                try
                {
                    resumeThreads(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "onRefresh", e.getMessage(),2, true, lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_click", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Names the server request and the cache file and key shared by fetching, caching and
     * initializeCache.
     */
    private void initializeVars()
    {
        try
        {
            getRequest = new RequestBuilder(this);
            getRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_approveringtones"));
            getRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_ringtonesapprove_file));
            getRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonesapprove_key));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_ringtonesapprovevars", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Has no request parameter; only its cache key is used, for the stored count.
     */
    private void initializeCheckVars()
    {
        try
        {
            checkRequest = new RequestBuilder(this);
            checkRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_ringtonesapprove_file));
            checkRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonesapprovecheck_key));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_ringtonesapprovecheckvars", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Resets the list, threads, states and request builders for the current account and forces a
     * load through refreshNeeded. initializeVars must run before initializeCache, which reads
     * getRequest's cache file and key. Anyone not an admin or moderator is sent home.
     */
    private void initializeSignIn()
    {
        try
        {
            if (signInManager.isSignedIn() && (signInManager.isAdmin() || signInManager.isModerator()))
            {
                lastSignInId = signInManager.getSignInId();

                ringtones = null;

                initializeThread = null;
                initializeState = new RefreshState();
                loadMoreState = new LoadMoreState();
                loadMoreThread = null;
                removeThread = null;

                refreshNeeded = true;

                initializeVars();
                initializeCheckVars();
                initializeCache();
            }
            else
            {
                FinishUtility.finishToHome(RingtonesApprove.this);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_signinvar", e.getMessage(),0, true, lifecycleState);
        }
    }

    /**
     * Shows the cached list at once when its timestamp is newer than the last load. That timestamp
     * then becomes the last update, so the refresh interval counts from when the cache was
     * written.
     */
    private void initializeCache()
    {
        try
        {
            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(this, getRequest.getCacheFile());

            String content = timestampedPreferences.getValue(getRequest.getCacheKey());
            long timestamp = timestampedPreferences.getTimestamp(getRequest.getCacheKey());

            if((content != null) && (!content.isEmpty()))
            {
                if(timestamp > initializeState.getLastUpdate()) //cache is newer than the loaded data
                {
                    if(parseRingtones(content))
                    {
                        initializeState.setLastUpdate(timestamp);
                    }

                    // The layout is rebuilt even if the cached text failed to parse.
                    initializeLayout();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_cacheringtonesapprove", e.getMessage(),1, false, lifecycleState);
        }
    }

    /**
     * Replaces the list with every parsed entry and, unlike page loading, does not check validity.
     * It returns false for empty content or when parsing throws.
     */
    private boolean parseRingtones(String content)
    {
        try
        {
            if((content != null) && (!content.isEmpty()))
            {
                JSONArray jsonArray = new JSONArray(content);

                ringtones = new ArrayList();

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Ringtone ringtone = ringtoneJsonHelper.getRingtoneFromJson(jsonObject, null);
                    ringtones.add(ringtone);
                }

                return true;
            }
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_ringtonesapprovejsonarray", e.getMessage(),1, false, lifecycleState);
        }

        return false;
    }

    /**
     * Stops the spinner and builds a fresh adapter over the shared list. The first non-empty pass
     * scrolls to the top after 100 ms. Later passes save the layout manager's state before
     * swapping adapters and restore it afterwards, so appended pages do not move the view. An
     * empty or null list shows the empty text instead.
     */
    private void initializeLayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);

            if(adapter != null)
            {
                adapter.destroy();
            }

            if((ringtones != null) && (!ringtones.isEmpty()))
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                final Parcelable recyclerViewState;

                if ((recyclerView.getLayoutManager() != null) && (layoutRestored))
                {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                else
                {
                    recyclerViewState = null;
                }

                adapter = new RingtonesApproveAdapter(ringtones, this);
                recyclerView.setAdapter(adapter);

                if(!layoutRestored)
                {
                    layoutRestored = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else if(recyclerViewState != null)
                {
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
            else
            {
                adapter = new RingtonesApproveAdapter(new ArrayList(), this);
                recyclerView.setAdapter(adapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }

            invalidateOptionsMenu();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(RingtonesApprove.this, "RingtonesApprove", "initialize_layout", e.getMessage(),0, true, lifecycleState);
        }
    }
}
