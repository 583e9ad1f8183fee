/*
 * Shows the signed-in user's list of homescreen cards from a server call, with a copy cached in
 * timestamped preferences that is shown first. A full load runs on a background thread
 * (createInitRunnable, fetchHomescreen, parseItems, saveHomescreenCache) and posts its result to
 * initializeHandler on the main thread, which stamps cacheState and redraws through updateLayout.
 * Paging works the same way through loadMoreHomescreen, loadMoreRunnable, fetchMoreFromServer and
 * appendItems, with loadMoreHandler on the main thread. Both threads and the main thread share
 * homescreenItems, cacheState and loadMoreState, and the running flags in the two RefreshState
 * objects keep a new thread from starting while one is active. onAttach must set activity before
 * onCreateView, because view setup reads the activity's session and utilities.
 */
package app.homescreen2;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.http.RequestParam;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import android.content.Context;
import android.content.Intent;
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
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomescreenTab extends Fragment {

    private HomescreenActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sign-in id the loaded data belongs to, or an empty string when signed out; checkSignIn
     * compares it with the current session to detect an account switch.
     */
    private String lastSignInId;
    private RecyclerView recyclerView;
    /**
     * False until the first non-empty list is drawn after a new layout manager; that first draw
     * scrolls to the top, and later draws restore the saved scroll position instead.
     */
    private boolean layoutInitialized;
    private TextView emptyTextView;
    /**
     * Request template that also names the preferences file and key for the cache; fetches add
     * their paging parameters to the params of a clone, never to this object.
     */
    public RequestBuilder homescreenRequest;
    /**
     * Refresh time is when the data on screen was fetched or cached; the running flag is set while
     * the full-load thread works.
     */
    public RefreshState cacheState;
    private Thread initializeThread;
    private Thread loadMoreThread;
    /**
     * Holds the paging error flag, the duplicate flag and a separate RefreshState whose time
     * records when paging last reached the end of the server list.
     */
    private LoadMoreState loadMoreState;
    /**
     * Cards shown by the adapter, or null before any cache or fetch has parsed; parseItems and
     * appendItems build a new list and assign it whole rather than editing this one.
     */
    private ArrayList homescreenItems;
    /**
     * When set, the next resumeThreads call reloads the cache from preferences before deciding
     * whether to fetch, then clears the flag.
     */
    public boolean refreshPending;

    /**
     * Runs on the main looper, so the background full-load result is applied on the UI thread;
     * action 0 means a fetch succeeded and 1 means both tries failed.
     */
    private final Handler initializeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action)
                {
                    case 0:
                    {
                        // A successful full load restarts paging from scratch. The stored fetch
                        // time also stops resumeThreads from refetching until the refresh interval
                        // passes or a checker reports a newer change.
                        cacheState.setRefreshTime(System.currentTimeMillis());
                        // The fresh state clears the load-more error, duplicate flag and fetch
                        // time, so loadMoreHomescreen can page again.
                        loadMoreState = new LoadMoreState();
                        break;
                    }
                    // Failure only logs; the list already on screen, from cache or an earlier
                    // load, stays.
                    case 1:
                    {
                        new ErrorLogger().logError(activity, "HomescreenTab3", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                    }
                }

                // Redraws on success and failure alike so the refresh spinner stops in both cases.
                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "HomescreenTab3", "handler_initializehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Main-thread receiver for the paging thread; action 0 carries the list size before the page
     * was appended, and action 1 means no page was added.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                Bundle data = msg.getData();
                int action = data.getInt("action");
                // The error flag stays set unless a non-empty page result arrives. While it is
                // set, the next loadMoreHomescreen call only clears it and starts no load.
                loadMoreState.setError(true);

                switch (action)
                {
                    // A page counts as successful only when the list is non-empty after it.
                    case 0:
                    {
                        if (homescreenItems != null && !homescreenItems.isEmpty())
                        {
                            int homescreenSize = data.getInt("homescreensizebefore");

                            // Fewer new items than a full page means the server list is exhausted,
                            // so the paging time is stamped and loadMoreHomescreen waits for the
                            // refresh interval. For example, with a page size of 20, a size of 40
                            // before and 52 after gives 12 new items, so the end is recorded.
                            if (homescreenItems.size() - homescreenSize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }

                            loadMoreState.setError(false);
                        }
                        break;
                    }
                    case 1:
                    {
                        // duplicates mean the list changed on the server, so reload it whole
                        if (loadMoreState.isDuplicateFound())
                        {
                            // Both threads stop before the reload, and the full-limit request asks
                            // for as many items as are now loaded so the user keeps their paged
                            // rows.
                            ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, cacheState);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initializeThread = new Thread(createInitRunnable(true));
                            initializeThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(activity, "HomescreenTab3", "handler_loadmorehomescreen", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                    }
                }

                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "HomescreenTab3", "handler_loadmorehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Both background threads are stopped before the fragment goes, then the activity is told to
     * handle the banner holders with the destroy code.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            stopThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The host must be a HomescreenActivity; nearly every other member reads the session,
            // utilities and refresh trackers from this field.
            activity = (HomescreenActivity)context;
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        try
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = layoutInflater.inflate(R.layout.homescreen_tab, container, false);
            rootView = view;

            // initViews finds the views that initListeners attaches listeners to, so it must run
            // first.
            initViews();
            initListeners();
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return view;
    }

    @Override
    public void onPause()
    {
        try
        {
            // Pause, resume and destroy each pass a different code to the activity's banner
            // handling.
            activity.handleBannerViewHolders(recyclerView, 0);
        } catch(Exception e){
            new ErrorLogger().logError(activity, "HomescreenTab3", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        try
        {
            // A non-forced resume refetches only when the normal refresh interval has passed or a
            // change tracker reports a newer edit.
            resumeThreads(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        } catch(Exception e){
            new ErrorLogger().logError(activity, "HomescreenTab3", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onResume();
    }

    /**
     * Returns false when the signed-in account differs from the one the tab was built for. In that
     * case the tab has already been rebuilt through reinitialize, and the caller should do nothing
     * more. A signed-out user is recorded as an empty id, matching initSignInState.
     */
    private boolean checkSignIn(boolean lastsigninid_force)
    {
        boolean success = true;

        try
        {
            String currentSignInId = "";
            if (activity.userSession.isSignedIn()) currentSignInId = activity.userSession.getSignInId();

            if (!lastSignInId.equals(currentSignInId))
            {
                success = false;
                reinitialize(lastsigninid_force);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return success;
    }

    /**
     * Each thread is destroyed together with its handler and the state whose running flag guards
     * it.
     */
    private void stopThreads()
    {
        try
        {
            ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, cacheState);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Shows the cached list only when its save time is later than the time of the data on screen.
     * For example, a cache stamped at 4000 is skipped when cacheState holds 5000, which keeps a
     * newer in-memory list.
     */
    private void loadCache()
    {
        try
        {
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, homescreenRequest.getPreferencesFile());
            String homescreenCache = sharedPreferences.getValue(homescreenRequest.getPreferencesKey());
            long lastRefreshTime = sharedPreferences.getTimestamp(homescreenRequest.getPreferencesKey());

            if (homescreenCache != null && !homescreenCache.isEmpty() && lastRefreshTime > cacheState.getRefreshTime())
            {
                // The refresh time moves to the cache's stamp only if the JSON parsed, but the
                // layout is redrawn either way.
                if (parseItems(homescreenCache)) cacheState.setRefreshTime(lastRefreshTime);
                updateLayout();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void initListeners()
    {
        try
        {
            // Pulling to refresh forces a refresh with the shorter force interval here and asks
            // the activity to refresh its own data too.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try
                {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                } catch(Exception e) {
                    new ErrorLogger().logError(activity, "HomescreenTab3", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // The empty-state text opens sign-in only for signed-out users; taps while signed in
            // do nothing.
            emptyTextView.setOnClickListener(view -> {
                try
                {
                    if (!activity.userSession.isSignedIn())
                    {
                        Intent intent = new Intent(activity, SignInActivity.class);
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "HomescreenTab3", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }});
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Replaces the whole list with the cards parsed from a JSON array, without the validity check
     * that appendItems applies. Returns false and keeps the old list on null or empty input or a
     * JSON error.
     */
    private boolean parseItems(String homescreenJson)
    {
        boolean success = false;

        try
        {
            if (homescreenJson != null && !homescreenJson.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(homescreenJson);

                ArrayList newItems = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HomescreenCard2 item = activity.homescreenUtility.fromJson(jsonObject, null);
                    newItems.add(item);
                }
                // The list is assigned only after every element parsed, so a failure partway
                // through never leaves a half-built list.
                homescreenItems = newItems;

                success = true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return success;
    }

    private void initRequest()
    {
        try
        {
            // Built once per sign-in state; the request parameter and the preferences file and key
            // come from resources.
            homescreenRequest = new RequestBuilder(activity);
            homescreenRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/get_favoritehomescreen"));
            homescreenRequest.setPreferencesFile(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            homescreenRequest.setPreferencesKey(getResources().getString(R.string.sharedpreferences_homescreentab3_key));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_homescreenvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Each redraw installs a new adapter over the current list, so the scroll position is saved
     * before setAdapter and restored after it.
     */
    private void updateLayout()
    {
        try {
            // Every redraw ends the refresh spinner, including the one initViews turned on.
            swipeRefreshLayout.setRefreshing(false);

            if (homescreenItems != null && !homescreenItems.isEmpty())
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                Parcelable listState = null;

                // No state is saved on the first draw, which scrolls to the top instead.
                if (recyclerView.getLayoutManager() != null && layoutInitialized)
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();

                HomescreenAdapter adapter = new HomescreenAdapter(homescreenItems, activity, HomescreenTab.this);
                recyclerView.setAdapter(adapter);

                if (!layoutInitialized)
                {
                    layoutInitialized = true;
                    // The scroll to the top is posted 100 ms later rather than run at once.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                }
                else if (listState != null)
                {
                    recyclerView.getLayoutManager().onRestoreInstanceState(listState);
                }
            }
            else
            {
                // An empty adapter removes rows left over from an earlier account or list.
                HomescreenAdapter adapter = new HomescreenAdapter(new ArrayList<>(), activity, HomescreenTab.this);
                recyclerView.setAdapter(adapter);

                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);

                // Signed-out users see the prompt that the click listener in initListeners acts on.
                if (activity.userSession.isSignedIn())
                {
                    emptyTextView.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    emptyTextView.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Resets all per-account state for the current session. Thread fields are cleared without
     * stopping them, so reinitialize calls stopThreads first, and the first call from initViews
     * happens before any thread exists.
     */
    private void initSignInState()
    {
        try
        {
            if (activity.userSession.isSignedIn()) lastSignInId = activity.userSession.getSignInId();
            else lastSignInId = "";

            homescreenItems = null;

            initializeThread = null;
            cacheState = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            refreshPending = false;

            // A signed-in user gets the request and any cached list, while a signed-out user gets
            // the sign-in prompt drawn at once.
            if (activity.userSession.isSignedIn())
            {
                initRequest();
                loadCache();
            } else {
                updateLayout();
            }
        } catch(Exception e){
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initViews()
    {
        try
        {
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_homescreentab);
            // The spinner stays on until the first updateLayout, which comes from the cache, the
            // full-load handler or the signed-out branch.
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_homescreentab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.homescreenUtility.createLayoutManager());
            // A new layout manager restarts the first-draw scroll-to-top behavior.
            layoutInitialized = false;

            emptyTextView = rootView.findViewById(R.id.textviewempty_homescreentab);

            initSignInState();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Adds a page of cards to a copy of the list and skips cards that isValid rejects. Each valid
     * card is compared by id with every valid card already in the copy; at the first match it
     * keeps what was appended so far, sets the duplicate flag and returns false. For example, list
     * [A,B] and page [C,D,B,E] give [A,B,C,D], E is dropped, and the handler then starts a full
     * reload.
     */
    private boolean appendItems(String homescreenJson)
    {
        boolean success = false;

        try
        {
            if (homescreenItems != null && homescreenJson != null && !homescreenJson.isEmpty())
            {
                JSONArray jsonArray = new JSONArray(homescreenJson);
                // Working on a copy means other readers keep seeing the old list until the new one
                // is assigned.
                ArrayList newItems = new ArrayList<>(homescreenItems);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    HomescreenCard2 item = activity.homescreenUtility.fromJson(jsonObject, null);

                    if (activity.homescreenUtility.isValid(item))
                    {
                        for (int j = 0; j < newItems.size(); j++)
                        {
                            HomescreenCard2 oldItem = (HomescreenCard2)newItems.get(j);

                            if (activity.homescreenUtility.isValid(oldItem) && oldItem.getId().equals(item.getId()))
                            {
                                // The duplicate flag stays set until a successful full load
                                // replaces loadMoreState. Meanwhile loadMoreHomescreen starts no
                                // load and the thread skips its retry.
                                loadMoreState.setDuplicateFound(true);
                            }
                        }

                        // stop appending once an item is already in the list
                        if (!loadMoreState.isDuplicateFound())
                        {
                            newItems.add(item);
                        }
                        else
                        {
                            // Returning false also stops fetchMoreFromServer from writing the
                            // cache, so the reload that follows rewrites it.
                            homescreenItems = newItems;
                            return false;
                        }
                    }
                }

                homescreenItems = newItems;
                success = true;
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return success;
    }

    /**
     * Called from outside this class to fetch the next page. It starts only while neither thread
     * runs and when the paging time is older than the refresh interval or a change tracker reports
     * a later edit.
     */
    public void loadMoreHomescreen()
    {
        try
        {
            if (!loadMoreState.getRefreshState().isRunning() && !cacheState.isRunning())
            {
                long elapsedTime = System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime();

                if (elapsedTime > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.homescreenRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.homescreenRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime()
                        || activity.userRefresh.getLastUpdateTime() > loadMoreState.getRefreshState().getRefreshTime())
                {
                    // An error or duplicate flag blocks the load; an error flag is only cleared
                    // here, so the call after it can page again, while the duplicate flag stays
                    // until a full load replaces loadMoreState.
                    if (!loadMoreState.isError() && !loadMoreState.isDuplicateFound())
                    {
                        // Stopping both threads first means only one network task runs at a time.
                        ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, cacheState);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    }
                    else
                    {
                        loadMoreState.setError(false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "loadmore_homescreen", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Rebuilds the tab from scratch after a sign-in change or on outside request. Threads stop
     * first, and a new layout manager and empty adapter drop the old account's rows before
     * initSignInState reloads state.
     */
    public void reinitialize(boolean invalid_force)
    {
        try
        {
            stopThreads();
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(activity.homescreenUtility.createLayoutManager());
            HomescreenAdapter adapter = new HomescreenAdapter(new ArrayList<>(), activity, HomescreenTab.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);
            initSignInState();
            // Loads for the new account, passing along whether the shorter force interval applies.
            resumeThreads(invalid_force);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Forced refreshes use the force interval instead of the normal one when deciding whether the
     * shown data is stale.
     */
    private void resumeThreads(boolean force)
    {
        try
        {
            // When checkSignIn returns false it has already called reinitialize, which ran
            // resumeThreads again, so this call stops there.
            boolean check = checkSignIn(force);

            if (check)
            {
                if (activity.userSession.isSignedIn())
                {
                    int maxElapsedTime;
                    if (force) maxElapsedTime = getResources().getInteger(R.integer.serverurl_force_refresh);
                    else maxElapsedTime = getResources().getInteger(R.integer.serverurl_refresh);

                    if (refreshPending)
                    {
                        refreshPending = false;
                        loadCache();
                    }

                    // Fetches when no full load is running and the shown data is older than the
                    // interval, or when any change tracker reports a time after it.
                    if (!cacheState.isRunning() && (System.currentTimeMillis() - cacheState.getRefreshTime() > maxElapsedTime || activity.homescreenRefresh.getLastEditRefresh() > cacheState.getRefreshTime() || activity.homescreenRefresh.getLastEditRefresh() > cacheState.getRefreshTime() || activity.wallpaperRefresh.getLastEditRefresh() > cacheState.getRefreshTime()
                            || activity.userRefresh.getLastUpdateTime() > cacheState.getRefreshTime()))
                    {
                        ThreadHelper.destroyThread(activity, initializeThread, initializeHandler, cacheState);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        // A normal reload asks for only one page, so earlier paging is dropped and
                        // the load-more state is reset by the handler.
                        initializeThread = new Thread(createInitRunnable(false));
                        initializeThread.start();
                        // Returning here leaves the spinner on; initializeHandler turns it off
                        // when the thread reports.
                        return;
                    }
                }

                // A forced refresh that needs no fetch stops the swipe spinner now, since no
                // handler will run to stop it.
                if (force) swipeRefreshLayout.setRefreshing(false);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "HomescreenTab3", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Picks the page size, or the current list size when the full limit is asked for and the list
     * is longer than a page. For example, with a page size of 20, 45 loaded items and
     * search_fulllimit true, the request asks for 45.
     */
    private boolean fetchHomescreen(boolean search_fulllimit)
    {
        boolean success = false;

        try
        {
            int limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            if (homescreenItems != null && homescreenItems.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && search_fulllimit)
            {
                limit = homescreenItems.size();
            }

            ArrayList request = homescreenRequest.clone().getParams();
            request.add(new RequestParam("limit", String.valueOf(limit)));

            // The request runs on the calling background thread, and its raw string is parsed and
            // cached below.
            String homescreenJson = activity.serverRequester.executeRequest(request, true);

            if (homescreenJson != null && !homescreenJson.isEmpty())
            {
                success = parseItems(homescreenJson);

                // The raw response is cached only after it parses, so the cache never holds JSON
                // that parseItems rejects.
                if (success) saveHomescreenCache(homescreenJson);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "run_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return success;
    }

    /**
     * Requests the next page by sending the number of items already loaded as lastlimit, plus the
     * page size, and appends what comes back.
     */
    private boolean fetchMoreFromServer()
    {
        boolean success = false;

        try
        {
            if (homescreenItems != null && !homescreenItems.isEmpty())
            {
                ArrayList request = homescreenRequest.clone().getParams();
                request.add(new RequestParam("lastlimit", String.valueOf(homescreenItems.size())));
                request.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String homescreenJson = activity.serverRequester.executeRequest(request, true);

                if (homescreenJson != null && !homescreenJson.isEmpty())
                {
                    success = appendItems(homescreenJson);

                    // The whole merged list is serialized back into the cache, so the cache holds
                    // every loaded page, not just the last response.
                    if (success) saveHomescreenCacheItems();
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "run_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return success;
    }

    /**
     * Builds the full-load task: one fetch, then one retry after the configured sleep, and always
     * a message to initializeHandler with the outcome.
     */
    private Runnable createInitRunnable(boolean search_fulllimit)
    {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                // Set before fetching, so resumeThreads and loadMoreHomescreen will not start
                // another load meanwhile.
                cacheState.setRunning(true);

                if (fetchHomescreen(search_fulllimit))
                {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchHomescreen(search_fulllimit))
                    {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                initializeHandler.sendMessage(msg);
            }
            catch (Exception e)
            {
                // An exception, including an interrupted sleep, still reports failure so the UI
                // redraws and the spinner stops.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initializeHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "HomescreenTab3", "runnable_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            cacheState.setRunning(false);
        };
    }

    /**
     * Converts each card back to JSON with toJson and overwrites the cache entry with the whole
     * array.
     */
    private void saveHomescreenCacheItems()
    {
        try
        {
            if (homescreenItems != null)
            {
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < homescreenItems.size(); i++)
                {
                    JSONObject item = activity.homescreenUtility.toJson((HomescreenCard2) homescreenItems.get(i));
                    jsonArray.put(item);
                }

                new TimestampedPreferences(activity, homescreenRequest.getPreferencesFile()).setValue(homescreenRequest.getPreferencesKey(), jsonArray.toString());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the raw server response under the request's preferences key.
     */
    private void saveHomescreenCache(String homescreenJson)
    {
        try
        {
            if (homescreenJson != null && !homescreenJson.isEmpty())
            {
                new TimestampedPreferences(activity, homescreenRequest.getPreferencesFile()).setValue(homescreenRequest.getPreferencesKey(), homescreenJson);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "HomescreenTab3", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Paging task: one retry after a sleep unless the first try found a duplicate, which reports
     * failure at once so loadMoreHandler can start a full reload.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try
            {
                loadMoreState.getRefreshState().setRunning(true);

                // With a null list the task posts no message and only clears its running flag.
                if (homescreenItems != null)
                {
                    // The size is taken before fetchMoreFromServer appends, so the handler can tell
                    // how many items the page added.
                    int currentSize = homescreenItems.size();

                    if (fetchMoreFromServer())
                    {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", currentSize);
                    }
                    else if (!loadMoreState.isDuplicateFound())
                    {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMoreFromServer())
                        {
                            bundle.putInt("action", 0);
                            bundle.putInt("homescreensizebefore", currentSize);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                    else
                    {
                        bundle.putInt("action", 1);
                    }

                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                // Exceptions report failure to the handler just like a failed retry does.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "HomescreenTab3", "runnable_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

                // Cleared last so a new page can start only after this task has finished.
                loadMoreState.getRefreshState().setRunning(false);
        }
    };
}
