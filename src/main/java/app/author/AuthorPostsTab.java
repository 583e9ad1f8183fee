/*
 * Shows one author's posts as a pull-to-refresh list that is filled from a cached JSON array,
 * reloaded in full on a worker thread and extended page by page as the user scrolls.
 * initializeState builds the request and applies the cache. refreshPosts starts a thread running
 * createInitializeTask, which goes through requestPosts, parsePosts and saveCache, then messages
 * updateHandler so the main thread stamps refreshState and rebuilds the list with updateLayout.
 * loadMore runs loadMoreRunnable through requestMorePosts, parseMorePosts and updateCache, and
 * reports to loadMoreHandler. Worker threads and the main thread share the posts list and both
 * state objects. onAttach must set authorActivity before onCreateView builds the views that every
 * later step uses.
 */
package app.author;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.post.Post;
import app.post.PostUtility;
import app.request.RequestBuilder;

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
import com.garmera.creative.author.AuthorActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Works only inside an AuthorActivity: onAttach casts the context, and nearly every method reads
 * that activity's accountManager, requestService, user and refresh stamps.
 */
public class AuthorPostsTab extends Fragment {

    //var
    private AuthorActivity authorActivity;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Holds the sign-in id captured by initializeState, or "" when signed out; isSameSignIn
     * rebuilds the whole tab when the current id differs from it.
     */
    private String lastSignInId;

    public PostUtility postHelper;
    public RequestBuilder postRequest;

    private AuthorPostAdapter adapter;
    /**
     * Null means nothing has been loaded since the last initializeState, which differs from an
     * empty list. The parse methods replace the list as a whole rather than editing it in place.
     */
    private ArrayList posts;
    /**
     * Stays false until the first non-empty layout; updateLayout uses it to choose between
     * scrolling to the top and restoring the saved scroll position.
     */
    private boolean scrolledToTop;

    private Thread initThread;
    /**
     * Holds the time of the last full load (or the applied cache's timestamp) and a running flag
     * for the init thread; refreshPosts compares that time with its interval and with the edit,
     * insert and delete stamps.
     */
    public RefreshState refreshState;

    private Thread loadMoreThread;
    /**
     * Holds the failed and duplicate flags plus a separate RefreshState for paging. It is replaced
     * after every successful full load, which clears both flags.
     */
    private LoadMoreState loadMoreState;

    /**
     * -1 means no pending item. When it is 0 or more, refreshPosts posts notifyItemChanged for
     * that adapter position and then resets it to -1.
     */
    public int pendingScrollPosition;

    /**
     * Receives the init task's result on the main thread: action 0 means the list was loaded and
     * parsed, action 1 means both attempts failed.
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0 -> {
                        // The full list has just been replaced from its start, so a fresh
                        // LoadMoreState drops any failed or duplicate flag and any paging
                        // timestamp left from the old list.
                        refreshState.setRefresh(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                    }
                    case 1 ->
                            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, authorActivity.activityState);
                }
                // Runs for both actions, so the spinner always stops and the view shows either the
                // current posts or the empty text.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "handler_initializepost", e.getMessage(), 1, true, authorActivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the paging result on the main thread, using action 0 for success and 1 for failure
     * or duplicate.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                // Failure is assumed first and cleared only when a success arrives with a
                // non-empty list. While the flag is set, the next eligible loadMore call only
                // clears it, so one scroll trigger is swallowed after each failure.
                loadMoreState.setFailed(true);
                switch (action) {
                    case 0 -> {
                        if (posts != null && !posts.isEmpty()) {
                            int sizeBefore = bundle.getInt("postsizebefore");
                            // A short page marks the end of the list. For example, with a scroll
                            // limit of 20, 40 posts before and 55 after, 15 < 20, so the paging
                            // stamp is set to now and loadMore waits for serverurl_refresh or a
                            // newer edit, insert or delete stamp. A full page leaves the stamp as
                            // it was.
                            if ((posts.size() - sizeBefore) < authorActivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreState.getRefreshState().setRefresh(System.currentTimeMillis());
                            loadMoreState.setFailed(false);
                        }
                    }
                    case 1 -> {
                        // A duplicate means the server's pages overlapped the held list. Instead
                        // of logging an error, both threads are stopped and a full reload with
                        // reloadThreads true fetches as many posts as are already held.
                        if (loadMoreState.isDuplicate()) {
                            ThreadHelper.stopThread(authorActivity, initThread, updateHandler, refreshState);
                            ThreadHelper.stopThread(authorActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initThread = new Thread(createInitializeTask(true));
                            initThread.start();
                        } else
                            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "handler_loadmorepost", authorActivity.getResources().getString(R.string.handler_error), 1, true, authorActivity.activityState);
                    }
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "handler_loadmorepost", e.getMessage(), 1, true, authorActivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on loadMoreThread. It retries once after serverurl_sleep, but not when the first
     * attempt found a duplicate, because a second request would meet the same overlap.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                loadMoreState.getRefreshState().setRunning(true);
                // When posts is null, no message is sent, so loadMoreHandler does not run and the
                // layout is left unchanged; the running flag is still cleared at the end.
                if (posts != null) {
                    // The size is captured before the request so the handler can tell how many
                    // posts the page added.
                    int size = posts.size();
                    if (requestMorePosts()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", size);
                    } else {
                        if (!loadMoreState.isDuplicate()) {
                            Thread.sleep(authorActivity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (requestMorePosts()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("postsizebefore", size);
                            } else
                                bundle.putInt("action", 1);
                        } else
                            bundle.putInt("action", 1);
                    }
                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is reported as action 1 so the
                // main thread still updates the layout.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "runnable_loadmorepost", e.getMessage(), 1, false, authorActivity.activityState);
            }
            // Reached on every path, including after the catch, so loadMore is never blocked by a
            // stale running flag.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };



    //CREATE
    private boolean requestPosts(boolean reloadthreads) {
        // Fetches the list from its start. It returns true only when the reply is non-empty and
        // parses, and in that case the raw JSON is also written to the cache.
        try {
            String json;
            // For example, with a scroll limit of 20 and 55 posts held, a reload with
            // reloadthreads true requests 55 so no scrolled-in posts are lost. A normal load, or
            // any list of 20 or fewer, requests 20.
            int sizeToRequest = ((posts != null) && (posts.size() > getResources().getInteger(R.integer.serverurl_scrolllimit)) && reloadthreads) ? posts.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<RequestParam> requestParams = postRequest.clone().getParams();

            requestParams.add(new RequestParam("limit", String.valueOf(sizeToRequest)));
            json = authorActivity.requestService.executeRequest(requestParams, true);

            // The cache is written only after parsing succeeds, so a reply that cannot be parsed
            // never replaces a good cache.
            if (json != null && !json.isEmpty() && parsePosts(json)) {
                saveCache(json);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "run_initializepost", e.getMessage(), 1, false, authorActivity.activityState);
        }
        return false;
    }

    /**
     * Builds the init thread's body, which tries requestPosts twice with a serverurl_sleep pause
     * in between and passes reloadThreads to both attempts.
     */
    private Runnable createInitializeTask(boolean reloadThreads) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                // refreshPosts and loadMore read this flag to avoid starting a second load while
                // this one runs.
                refreshState.setRunning(true);
                if (requestPosts(reloadThreads))
                    bundle.putInt("action", 0);
                else {
                    // Thread.sleep throws if the thread is interrupted, which sends control to the
                    // catch and reports failure.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (requestPosts(reloadThreads))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }
                msg.setData(bundle);
                updateHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                updateHandler.sendMessage(msg);
                new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "runnable_initializepost", e.getMessage(), 1, false, authorActivity.activityState);
            }
            refreshState.setRunning(false);
        };
    }



    //LOAD CACHE SHARED PREFERENCE
    private void loadCachedPosts() {
        // Runs on the main thread during initializeState. The cache is applied only when its
        // stored timestamp is later than refreshState's, and on success that timestamp becomes the
        // refresh time. For example, with serverurl_refresh at 300000 ms and a cache timestamp
        // 120000 ms old, refreshPosts finds 120000 > 300000 false and skips the network unless an
        // edit, insert or delete stamp is newer.
        try {
            TimestampedPreferences timestampedPrefs = new TimestampedPreferences(authorActivity, postRequest.getCacheFile());
            String json = timestampedPrefs.getValue(postRequest.getCacheKey());
            long timestamp = timestampedPrefs.getTimestamp(postRequest.getCacheKey());
            if (json != null && !json.isEmpty() && timestamp > refreshState.getRefresh()) {
                boolean parsed = parsePosts(json);
                if (parsed)
                    refreshState.setRefresh(timestamp);
                // Called even if parsing failed, so the spinner set in initializeViews is cleared.
                updateLayout();
            }
        } catch(Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_cachepost", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //SAVE CACHE SHARED PREFERENCE
    private void saveCache(String json) {
        // Stores the server's raw reply under the cache key; null or empty input is skipped so an
        // existing cache is never blanked.
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(authorActivity, postRequest.getCacheFile());
                timestampedPreferences.setValue(postRequest.getCacheKey(), json);
            }
        } catch(Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_cachepost", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //INITIALIZE CLICK LISTENER
    private void initializeClickListener() {
        try {
            // A pull uses forceRefresh, so refreshPosts checks the serverurl_force_refresh
            // interval instead of serverurl_refresh.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    refreshPosts(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "onRefresh", e.getMessage(), 2, true, authorActivity.activityState);
                }
            });
        } catch(Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_click", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //INITIALIZE VIEWS
    private void initializeViews() {
        // The spinner is turned on here and stays on until the first updateLayout. postHelper is
        // created first because the layout manager and both parse methods depend on it.
        try {
            postHelper = new PostUtility(authorActivity);
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_authortab);
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_authortab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(postHelper.createLayoutManager());

            // Resetting scrolledToTop makes the first non-empty list scroll to its top.
            adapter = null;
            scrolledToTop = false;

            emptyText = rootView.findViewById(R.id.textviewempty_authortab);
            emptyText.setText(getResources().getText(R.string.community_empty));

            initializeState();

        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_var", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //INITIALIZE SIGN-IN VAR
    private void initializeState() {
        // Resets all load state. It runs both when the view is created and from reinitialize after
        // a sign-in change, and it only reads the cache: server fetches are left to refreshPosts.
        try {
            if (authorActivity.accountManager.isSignedIn())
                lastSignInId = authorActivity.accountManager.getSignInId();
            else
                lastSignInId = "";

            posts = null;
            initThread = null;
            refreshState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            pendingScrollPosition = -1;

            // Only a loaded intent with a valid, enabled user gets a request and cache. Otherwise
            // posts stays null and updateLayout shows the empty text.
            if (authorActivity.intentLoaded && authorActivity.userHelper.isUserValid(authorActivity.user) && !authorActivity.user.isDisabled()) {
                // initializeRequest must come first because loadCachedPosts reads the cache file
                // and key from postRequest.
                initializeRequest();
                loadCachedPosts();
            } else
                updateLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_signinvar", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //INITIALIZE SERVER REQUEST
    private void initializeRequest() {
        // Builds the base request from the endpoint and the author's id. The cache file name ends
        // with that id, so each author's list is cached separately.
        try {
            postRequest = new RequestBuilder(authorActivity);
            postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_userpost"));
            postRequest.addParam(new RequestParam("user", authorActivity.user.getId()));
            postRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_usertab_file) + authorActivity.user.getId());
            postRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_usertab1_key));

        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_postvars", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //UPDATE LAYOUT
    private void updateLayout() {
        // Touches views, so it runs on the main thread, from the handlers and during
        // initialization. It also stops the spinner in every case.
        try {
            swipeRefresh.setRefreshing(false);

            if (posts != null && !posts.isEmpty()) {
                Parcelable state = null;
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // The first time a non-empty list is shown, smoothScrollToPosition(0) is posted
                // after 100 ms and the flag is set. Later rebuilds save the layout manager state
                // before swapping the adapter and restore it afterwards.
                if ((recyclerView.getLayoutManager() != null) && scrolledToTop)
                    state = recyclerView.getLayoutManager().onSaveInstanceState();
                // A new adapter is attached on every call instead of notifying the old one, which
                // is why the scroll state is saved before the swap and restored after it.
                adapter = new AuthorPostAdapter(posts, authorActivity, this);
                recyclerView.setAdapter(adapter);
                if (!scrolledToTop) {
                    scrolledToTop = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else
                    if (state != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(state);
            } else {
                // A null or empty list gets an empty adapter and shows the empty text in place of
                // the list.
                adapter = new AuthorPostAdapter(new ArrayList<>(), authorActivity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_layout", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //CREATE POST ARRAY
    private boolean parsePosts(String json) {
        // Replaces the whole list with every object in the array. An empty array "[]" still
        // returns true and leaves an empty list, so the empty text is shown. Null or empty input,
        // or any parse exception, returns false.
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                // Posts is replaced only after the loop, so a failure partway through keeps the
                // previous list and returns false. Unlike parseMorePosts, no validity
                // filter is applied here.
                ArrayList parsedPosts = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Post post = postHelper.getPostFromJson(jsonObject, null, authorActivity.accountManager);
                    parsedPosts.add(post);
                }
                posts = parsedPosts;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "initialize_postjsonarray", e.getMessage(), 1, false, authorActivity.activityState);
        }
        return false;
    }



    //APPEND POSTS, STOPPING ON A DUPLICATE
    private boolean parseMorePosts(String json) {
        // Appends one page to a copy of posts and swaps the copy in at the end. Invalid incoming
        // posts are skipped. For example, with held ids a, b, c and incoming d, c, e, d is
        // appended, c sets the duplicate flag, posts becomes a, b, c, d and false is returned.
        try {
            if (posts != null && json != null && !json.isEmpty()) {
                JSONArray jsonArray = new JSONArray(json);
                ArrayList morePosts = new ArrayList<>(posts);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Post postX = postHelper.getPostFromJson(jsonObject, null, authorActivity.accountManager);
                    if (postHelper.isPostValid(postX)) {
                        // A valid incoming post is compared with every valid post already held. A
                        // post whose getId() equals the incoming one sets the duplicate flag,
                        // the rest of the batch is dropped and false is returned, which the
                        // load-more path treats as failure.
                        for (int z = 0; z < morePosts.size(); z++) {
                            Post postY = (Post) morePosts.get(z);
                            if (postHelper.isPostValid(postY)) {
                                if (postY.getId().equals(postX.getId())) {
                                    loadMoreState.setDuplicate(true);
                                }
                            }
                        }
                        if (loadMoreState.isDuplicate()) {
                            // Posts appended before the duplicate are kept, so the list can still
                            // grow on a duplicate return.
                            posts = morePosts;
                            return false;
                        }
                        morePosts.add(postX);
                    }
                }
                posts = morePosts;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "loadmore_postjsonarray", e.getMessage(), 1, false, authorActivity.activityState);
        }
        return false;
    }



    //LOAD MORE POST
    private boolean requestMorePosts() {
        // Asks for the next page with lastlimit set to the held count as the offset; for example,
        // 40 held posts and a scroll limit of 20 send lastlimit=40 and limit=20. With posts null
        // or empty, no request is made and false is returned.
        try {
            String json;

            if (posts != null && !posts.isEmpty()) {
                ArrayList<RequestParam> requestParams = postRequest.clone().getParams();
                requestParams.add(new RequestParam("lastlimit", String.valueOf(posts.size())));
                requestParams.add(new RequestParam("limit", String.valueOf(authorActivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                json = authorActivity.requestService.executeRequest(requestParams, true);
                if (json != null && !json.isEmpty() && parseMorePosts(json)) {
                    // The cache is rebuilt from the whole in-memory list rather than from this
                    // page's reply, so it keeps every page loaded so far.
                    updateCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "run_loadmorepost", e.getMessage(), 1, false, authorActivity.activityState);
        }
        return false;
    }


    //UPDATE CACHE
    private void updateCache() {
        // Runs on the load-more worker thread. It turns each held Post back into JSON with
        // postHelper.toJson and writes the array under the same file and key that loadCachedPosts
        // reads.
        try {
            if (posts != null) {
                JSONArray loadedArray = new JSONArray();
                for (int i = 0; i < posts.size(); i++) {
                    Post post = (Post) posts.get(i);
                    JSONObject json = postHelper.toJson(post);
                    loadedArray.put(json);
                }

                TimestampedPreferences timestampedPrefs = new TimestampedPreferences(authorActivity, postRequest.getCacheFile());
                timestampedPrefs.setValue(postRequest.getCacheKey(), loadedArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "update_cachepost", e.getMessage(), 1, false, authorActivity.activityState);
        }
    }



    //STOP THREADS
    private void stopThreads() {
        // Used on destroy and before reinitializing; it covers both the full-load thread and the
        // paging thread.
        try {
            ThreadHelper.stopThread(authorActivity, initThread, updateHandler, refreshState);
            ThreadHelper.stopThread(authorActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "destroy_threads", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //REINITIALIZE
    private void reinitialize(boolean forceRefresh) {
        // The threads are stopped before initializeState replaces posts and both states. A new
        // layout manager resets the scroll position, and the list and empty text are both hidden
        // so only the spinner shows until the next load.
        try {
            stopThreads();

            swipeRefresh.setRefreshing(true);

            recyclerView.setLayoutManager(postHelper.createLayoutManager());
            adapter = new AuthorPostAdapter(new ArrayList<>(), authorActivity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            initializeState();
            // Called after initializeState has updated lastSignInId, so the nested isSameSignIn
            // check passes and the recursion ends.
            refreshPosts(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "reinitialize", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    //CHECK LAST SIGN-IN ID
    private boolean isSameSignIn(boolean forceRefresh) {
        // A signed-out user maps to "", matching initializeState, so staying signed out counts as
        // the same sign-in. It returns false only after triggering reinitialize, and returns true
        // if an exception occurs.
        try {
            String signInId = "";
            if (authorActivity.accountManager.isSignedIn())
                signInId = authorActivity.accountManager.getSignInId();

            if (!lastSignInId.equals(signInId)) {
                reinitialize(forceRefresh);
                return false;
            }
        } catch(Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "check_lastsigninid", e.getMessage(), 0, true, authorActivity.activityState);
        }
        return true;
    }



    //EXECUTE THREADS
    private void refreshPosts(boolean forceRefresh) {
        // Starts a full load only when none is running and either the interval has passed since
        // the last refresh or an edit, insert or delete stamp is newer. For example, with a 60000
        // ms interval, a refresh 45000 ms ago and no newer stamps, nothing starts.
        try {
            if (isSameSignIn(forceRefresh)) {
                if (authorActivity.intentLoaded && authorActivity.userHelper.isUserValid(authorActivity.user) && !authorActivity.user.isDisabled()) {
                    int interval = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    if (pendingScrollPosition > -1)
                        recyclerView.post(() -> {
                            try {
                                adapter.notifyItemChanged(pendingScrollPosition);
                                pendingScrollPosition = -1;
                            } catch (Exception e) {
                                //do nothing
                            }
                        });
                    if (!refreshState.isRunning()) {
                        if ((System.currentTimeMillis() - refreshState.getRefresh() > interval) || (authorActivity.postRefreshStore.getLastEditRefresh() > refreshState.getRefresh()) || (authorActivity.userRefresh.getLastInsert() > refreshState.getRefresh()) || (authorActivity.userRefresh.getLastDelete() > refreshState.getRefresh())) {
                            // The paging thread is stopped as well, because the full load replaces
                            // the list that paging appends to.
                            ThreadHelper.stopThread(authorActivity, initThread, updateHandler, refreshState);
                            ThreadHelper.stopThread(authorActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initThread = new Thread(createInitializeTask(false));
                            initThread.start();
                            // Returns with the spinner still on; updateHandler's updateLayout
                            // turns it off when the load finishes.
                            return;
                        }
                    }
                }
                // When no load starts, a pull-to-refresh spinner would otherwise keep spinning.
                // Non-forced calls leave the spinner as it is.
                if (forceRefresh)
                    swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "resume_threads", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



    @Override
    public void onAttach(Context context) {
        try {
            // The host activity is kept for every later call; a host that is not an AuthorActivity
            // makes the cast throw.
            this.authorActivity = (AuthorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "onAttach", e.getMessage(), 0, true, authorActivity.activityState);
        }
        super.onAttach(context);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Views are built before the listener is set, because the listener is attached to the
            // swipeRefresh found by initializeViews. If this fails, null is returned and the
            // fragment has no view.
            rootView = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initializeViews();
            initializeClickListener();
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "onCreateView", e.getMessage(), 0, true, authorActivity.activityState);
            return null;
        }
        return rootView;
    }



    @Override
    public void onPause() {
        try {
            authorActivity.handleViewHolderBanner(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "onPause", e.getMessage(), 0, true, authorActivity.activityState);
        }
        super.onPause();
    }



    @Override
    public void onResume() {
        try {
            // This is normally the first server fetch after the view is created, because
            // initializeState only applies the cache.
            refreshPosts(false);
            authorActivity.handleViewHolderBanner(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "onResume", e.getMessage(), 0, true, authorActivity.activityState);
        }
        super.onResume();
    }



    @Override
    public void onDestroy() {
        try {
            // Stops both worker threads so no load keeps running after the fragment is destroyed.
            stopThreads();
            authorActivity.handleViewHolderBanner(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "onDestroy", e.getMessage(), 0, true, authorActivity.activityState);
        }
        super.onDestroy();
    }



    /**
     * Paging starts only when neither load is running and the paging stamp is older than
     * serverurl_refresh or an edit, insert or delete stamp is newer. A failed or duplicate state
     * only clears the failed flag. After a failure, the next eligible call is skipped and the one
     * after it retries. The duplicate flag lasts until a full load replaces loadMoreState.
     */
    public void loadMore() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getRefresh() > authorActivity.getResources().getInteger(R.integer.serverurl_refresh)) || (authorActivity.postRefreshStore.getLastEditRefresh() > loadMoreState.getRefreshState().getRefresh()) || (authorActivity.userRefresh.getLastInsert() > loadMoreState.getRefreshState().getRefresh()) || (authorActivity.userRefresh.getLastDelete() > loadMoreState.getRefreshState().getRefresh())))
                if (!loadMoreState.isFailed() && !loadMoreState.isDuplicate()) {
                    ThreadHelper.stopThread(authorActivity, initThread, updateHandler, refreshState);
                    ThreadHelper.stopThread(authorActivity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else
                    loadMoreState.setFailed(false);
        } catch (Exception e) {
            new ErrorLogger().logError(authorActivity, "AuthorContentsTab1Post", "loadmore_post", e.getMessage(), 0, true, authorActivity.activityState);
        }
    }



}
