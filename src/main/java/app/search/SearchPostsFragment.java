/*
 * Shows the posts for the search activity's current query in a swipe-to-refresh list, first from a
 * per-query preferences cache and then from the server on a background thread. Each background
 * thread fetches JSON, parses it into the posts field and sends a message to a main-looper
 * handler, which records refresh times and rebuilds the adapter through refreshLayout. The
 * fragment keeps a snapshot of the query and signed-in user id, and refreshPosts compares it with
 * the activity on every resume or swipe, reinitializing everything when either has changed. Paging
 * appends further pages through loadMore, and a duplicate post id in a page leads to a full forced
 * reload.
 */
package app.search;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.post.Post;
import app.post.PostUtility;
import app.request.RequestBuilder;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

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
import com.garmera.creative.search.SearchActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPostsFragment extends Fragment {

    /**
     * Host activity, set in onAttach; it provides the query, the user session, the request
     * service, the refresh timestamps and the error log context.
     */
    private SearchActivity activity;

    /**
     * Parses and serializes posts and builds the layout manager; created in initializeViews before
     * loadCache needs it.
     */
    public PostUtility postParser;

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchPostAdapter adapter;
    /**
     * False until refreshLayout first shows a non-empty list; it chooses between scrolling to the
     * top and restoring the saved scroll state.
     */
    private boolean firstLayoutDone;

    /**
     * Snapshot of the query and of the signed-in user id (empty when signed out) that the current
     * posts, request and cache belong to; isStateCurrent compares them with the activity.
     */
    private String searchQuery;
    private String signinId;

    private ArrayList<Post> posts;

    /**
     * Initial-load thread and its state; reinitialize replaces the state object, and
     * createFetchTask compares against it to drop results of an older search.
     */
    private Thread initializeThread;
    public RefreshState initializeState;
    private RequestBuilder postRequest;

    /**
     * Page-append thread and its state, which also carries the blocked and duplicate-found flags
     * read by loadMore.
     */
    private Thread loadMoreThread;
    private LoadMoreState loadMoreState;

    private TextView emptyTextView;

    /**
     * Adapter position to redraw on the next refreshPosts; -1 means none, and refreshPosts resets
     * it after notifying.
     */
    public int pendingScrollPosition;

    public SearchPostsFragment() {
        //required by system to instantiate this class
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The cast makes this fragment usable only inside a SearchActivity; any other host
            // lands in the catch.
            activity = ((SearchActivity) context);
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","onAttach",e.getMessage(),0,true,activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.search_tab, container,false);

            // initializeViews also resets all search state and loads the cache, so the list may
            // already be filled when the view is returned.
            initializeViews();

            setRefreshListener();

            return rootView;
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","onCreateView",e.getMessage(),0,true,activity.lifecycleState);
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            // A non-forced refresh only fetches when the refresh interval has passed or another
            // screen recorded a newer edit or user change.
            refreshPosts(false);
            // The same call is made with 2 here, 0 in onPause and 1 in onDestroy for the list's
            // banner view holders.
            activity.handleBannerViewHolders(recyclerView,2);
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","onResume",e.getMessage(),0,true,activity.lifecycleState);
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView,0);
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","onPause",e.getMessage(),0,true,activity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Stops both workers before the fragment goes so their handlers do not rebuild a
            // destroyed view.
            stopThreads();
            activity.handleBannerViewHolders(recyclerView,1);
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","onDestroy",e.getMessage(),0,true,activity.lifecycleState);
        }
        super.onDestroy();
    }

    /**
     * Returns true when the query and signed-in user match the snapshot. On a mismatch it calls
     * reinitialize, which resets the snapshot and starts its own refresh, and returns false so the
     * caller does not start a second one. On an exception it returns true and lets the caller
     * continue.
     */
    private boolean isStateCurrent(boolean forceRefresh) {
        boolean result = false;
        try {
            // Signed-out users compare as the empty string, the same value initializeSigninVars
            // stores.
            String actualSigninId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";

            if(searchQuery.equals(activity.searchQuery) && signinId.equals(actualSigninId)) {
                result = true;
            }
            else {
                reinitialize(forceRefresh);
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","check_lastsigninid",e.getMessage(),0,true,activity.lifecycleState);
            result = true;
        }
        return result;
    }

    private void stopThreads() {
        try {
            ThreadHelper.destroyThread(activity,initializeThread,initializeHandler,initializeState);

            // The load-more state object is unwrapped to its inner RefreshState, the type the
            // helper takes for both threads.
            ThreadHelper.destroyThread(activity,loadMoreThread,loadMoreHandler,loadMoreState.getRefreshState());
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","destroy_threads",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Shows cached posts only when the cache entry is newer than the last load recorded in
     * initializeState.
     */
    private void loadCache() {
        try {
            TimestampedPreferences sharedCache = new TimestampedPreferences(activity, postRequest.getCacheFileName());

            String jsonPostArray = sharedCache.getString3(postRequest.getCacheKey());
            long timestamp = sharedCache.getTimestamp(postRequest.getCacheKey());

            if (jsonPostArray != null && !jsonPostArray.isEmpty()) {
                // Adopting the cache timestamp as the refresh time makes the interval check in
                // refreshPosts measure from the cache's age: with a 60 s interval, a cache written
                // 10 s ago suppresses a non-forced fetch until 50 s more have passed, unless a
                // newer edit or user change is recorded.
                if(timestamp > initializeState.getRefreshTime()) {
                    boolean success = parsePostArray(jsonPostArray);

                    if(success)
                       initializeState.setRefreshTime(timestamp);

                    // Runs even when parsing failed, so the spinner stops and the empty text shows
                    // if no posts exist.
                    refreshLayout();
                }
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_cachepost",e.getMessage(),1,false,activity.lifecycleState);
        }
    }

    private void setRefreshListener() {
        try {
            // A swipe forces a refresh, which uses the shorter force interval and, if no fetch
            // starts, turns the spinner off at once.
            swipeRefreshLayout.setOnRefreshListener( ()-> {
                try {
                    refreshPosts(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity,"SearchTab2","onRefresh",e.getMessage(),2,true,activity.lifecycleState);
                }
            });
        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_click",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Rebuilds the adapter from the current posts list on each call, so the adapter always holds
     * the list that was current on the main thread. Empty or null posts show the empty text
     * instead of the list.
     */
    private void refreshLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);

            if(posts != null && !posts.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                Parcelable scrollState = null;

                if (recyclerView.getLayoutManager() != null && firstLayoutDone) {
                    // The scroll state is saved before the adapter is replaced, because setting a
                    // new adapter resets the scroll position.
                    scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                adapter = new SearchPostAdapter(posts, activity, this);
                recyclerView.setAdapter(adapter);

                if (!firstLayoutDone) {
                    firstLayoutDone = true;
                    // On the first filled layout it scrolls to the top after a short delay so the
                    // items are laid out first.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else {
                    if (scrollState != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                }

            }
            else {
                // An empty adapter is still set so no old list stays bound to the hidden recycler
                // view.
                adapter = new SearchPostAdapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_layout",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Replaces posts with a new list holding every parsed entry, without validity checks; returns
     * false on empty input or a parse error, leaving posts unchanged for an empty input.
     */
    private boolean parsePostArray(String jsonPostArray) {
        boolean result = false;
        try {
            if (jsonPostArray != null && !jsonPostArray.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonPostArray);

                posts = new ArrayList<>();

                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Post post = postParser.getPostFromJson(jsonObject,null,activity.userSession);

                    posts.add(post);
                }
                result = true;
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_postjsonarray",e.getMessage(),1,false,activity.lifecycleState);
        }
        return result;
    }

    /**
     * Builds the request for the current query: an empty query uses the preview request path and
     * the base cache file, otherwise the search path plus a search parameter. Each query gets its
     * own cache file, with the query upper-cased, so "cat" and "Cat" share one file. All variants
     * use the same key.
     */
    private void initializeRequest() {
        try {
            postRequest = new RequestBuilder(activity);

            if(activity.searchQuery.isEmpty()) {
                //anteprima
                postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"post/get_previewsearchpost"));
                postRequest.setCacheFileName(getResources().getString(R.string.sharedpreferences_searchtab_file));
            }
            else {
                //risultati
                postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request),"post/get_searchpost"));
                postRequest.addParam(new RequestParam("search",activity.searchQuery));
                postRequest.setCacheFileName(getResources().getString(R.string.sharedpreferences_searchtab_file) + "_" + activity.searchQuery.toUpperCase());
            }

            postRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_searchtab2_key));
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_postvars",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Resets every per-search field for the activity's current query and user, then rebuilds the
     * request and shows any cache for it. Creating a new initializeState here is what makes a
     * still-running older fetch discard its result.
     */
    private void initializeSigninVars() {
        try {

            searchQuery = activity.searchQuery;

            signinId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";

            posts = null;

            initializeThread = null;

            initializeState = new RefreshState();

            loadMoreThread = null;

            loadMoreState = new LoadMoreState();

            pendingScrollPosition = -1;

            // The request must exist before loadCache, which reads its cache file name and key.
            initializeRequest();

            loadCache();
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_signinvar",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Finds the views, shows the spinner until the first refreshLayout, and turns off item
     * animations so replaced adapters do not animate.
     */
    private void initializeViews() {
        try {
            postParser = new PostUtility(activity);

            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_searchtab);
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_searchtab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);

            // The parser must be created before this line, since it supplies the layout manager.
            recyclerView.setLayoutManager(postParser.createLayoutManager());

            adapter = null;
            firstLayoutDone = false;

            emptyTextView = rootView.findViewById(R.id.textviewempty_searchtab);

            initializeSigninVars();
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_var",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Appends valid parsed posts from a page to a copy of the list, skipping invalid ones. At the
     * first post whose id is already in the list it sets the duplicate flag and returns false,
     * which the load-more runnable and handler treat as a cue for a full reload. Returns false
     * when posts is null, the input is empty or parsing fails.
     */
    private boolean appendPostArray(String jsonPostArray) {
        boolean result = false;
        try {
            if (posts != null && jsonPostArray != null && !jsonPostArray.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonPostArray);
                // Appends go to a copy, so the list held by the adapter on screen is not changed
                // off the main thread. The handler shows the copy through refreshLayout.
                posts = new ArrayList<>(posts);

                for(int i= 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Post post = postParser.getPostFromJson(jsonObject,null,activity.userSession);

                    if(postParser.isPostValid(post)) {
                        // Each new post is compared with every valid post already in the copy,
                        // including ones added earlier from the same page.
                        for(int j = 0; j < posts.size(); j++) {
                            Post postInArray = posts.get(j);

                            if(postParser.isPostValid(postInArray)) {
                                if (postInArray.getId().equals(post.getId())) {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }

                        if (loadMoreState.isDuplicateFound()) {
                            return false;
                        }
                        else {
                            posts.add(post);
                        }
                    }

                }
                result = true;
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","loadmore_postjsonarray",e.getMessage(),1,false,activity.lifecycleState);
        }
        return result;
    }

    /**
     * Entry point for resume, swipe and reinitialize. It starts a new initial-load thread only
     * when none is running and either the interval has passed since the last load or another part
     * of the app recorded a newer edit, user check or user update. Any running load-more thread is
     * stopped first so two threads do not write posts at once.
     */
    private void refreshPosts(boolean forceRefresh) {
        try {
            if(isStateCurrent(forceRefresh)) {
                // A forced refresh uses its own interval resource, so a swipe can fetch again
                // sooner than a resume.
                int refreshInterval = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh)
                        : getResources().getInteger(R.integer.serverurl_refresh);

                if (pendingScrollPosition > -1) {
                    // Posted to the recycler view so the item redraw runs after pending layout
                    // work; a missing adapter only lands in the ignored catch.
                    recyclerView.post(() -> {
                        try {
                            adapter.notifyItemChanged(pendingScrollPosition);
                            pendingScrollPosition = -1;
                        } catch (Exception e) {
                            //error is ignored
                        }
                    });
                }

                if (!(initializeState.isRunning())
                        && ((System.currentTimeMillis() - initializeState.getRefreshTime()) > refreshInterval
                        || (activity.postRefreshStore.getLastEditRefresh() > initializeState.getRefreshTime())
                        || (activity.userRefresh.getLastCheck() > initializeState.getRefreshTime())
                        || (activity.userRefresh.getLastUpdate() > initializeState.getRefreshTime()))) {

                    ThreadHelper.destroyThread(activity,initializeThread,initializeHandler,initializeState);

                    ThreadHelper.destroyThread(activity,loadMoreThread,loadMoreHandler,loadMoreState.getRefreshState());

                    initializeThread = new Thread(createFetchTask(forceRefresh));
                    initializeThread.start();
                }
                else {
                    // When a swipe starts no fetch, the spinner must be stopped here, because no
                    // handler message will arrive to do it.
                    if(forceRefresh) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

        }catch (Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","resume_threads",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Runs on the worker thread and fetches the first page for the current request, replacing
     * posts and the cache on success. The limit keeps a long list's length on a forced refresh:
     * with a scroll limit of 20, holding 45 posts and forced it asks for 45, otherwise for 20.
     */
    private boolean fetchPosts(boolean forceRefresh) {
        boolean result = false;
        try {
            int postlimit = posts == null || ((posts.size() <= getResources().getInteger(R.integer.serverurl_scrolllimit))
                    || !forceRefresh) ? getResources().getInteger(R.integer.serverurl_scrolllimit) : posts.size();

            RequestBuilder started = postRequest;
            // Parameters are taken from a clone, so adding the limit does not change the shared
            // request.
            ArrayList<RequestParam> postRequestBody = started.clone().getParams();
            postRequestBody.add(new RequestParam("limit",String.valueOf(postlimit)));

            String responsePostRequest = activity.requestService.executeRequest(postRequestBody,true);
            // A newer search replaced the request while this one was running.
            if (started != postRequest) return false;

            if(responsePostRequest != null && !responsePostRequest.isEmpty()) {
                boolean success = parsePostArray(responsePostRequest);
                if(success) {
                    result = true;
                    saveCache(responsePostRequest);
                }
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","run_initializepost",e.getMessage(),1,false,activity.lifecycleState);
        }
        return result;
    }

    /**
     * Builds the initial-load task, which tries the fetch once and, after a sleep, once more, then
     * reports action 0 (success) or 1 (failure) to initializeHandler. The captured state is marked
     * running for the whole attempt, which stops refreshPosts from starting another load.
     */
    private Runnable createFetchTask(boolean forceRefresh) {
        return ()-> {
            Bundle dataBundle = new Bundle();
            Message message = Message.obtain();
            // State of the search this load was started for; a newer search replaces the field.
            RefreshState state = initializeState;
            try {
                state.setRunning(true);

                boolean success = fetchPosts(forceRefresh);

                if(success) {
                    dataBundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    success = fetchPosts(forceRefresh);

                    if(success) {
                        dataBundle.putInt("action", 0);
                    }
                    else {
                        dataBundle.putInt("action", 1);
                    }
                }

                // A message is sent only if no reinitialize replaced the state meanwhile, so a
                // stale result never rebuilds the new search's list.
                if (state == initializeState) {
                    message.setData(dataBundle);
                    initializeHandler.sendMessage(message);
                }
            }catch (Exception e) {
                if (state == initializeState) {
                    dataBundle.putInt("action", 1);
                    message.setData(dataBundle);
                    initializeHandler.sendMessage(message);
                }
                new ErrorLogger().logError(activity,"SearchTab2","runnable_initializepost",e.getMessage(),1,false,activity.lifecycleState);
            }
            // Always clears the running flag on the captured state, even after an exception, so
            // later refreshes can start.
            state.setRunning(false);
        };
    }

    /**
     * Writes the whole in-memory list, including appended pages, back to the same cache entry that
     * saveCache uses, so a later cache load shows the longer list.
     */
    private void updateCache() {
        try {
            if(posts != null) {
                JSONArray jsonArray = new JSONArray();

                for(int i = 0; i < posts.size(); i++) {
                    JSONObject jsonObject = postParser.toJson(posts.get(i));

                    jsonArray.put(jsonObject);
                }
                TimestampedPreferences sharedCache = new TimestampedPreferences(activity, postRequest.getCacheFileName());

                sharedCache.putString(postRequest.getCacheKey(), jsonArray.toString());
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","update_cachepost",e.getMessage(),1,false,activity.lifecycleState);
        }
    }

    /**
     * Stores the raw first-page response as received; empty responses leave the cache unchanged.
     */
    private void saveCache(String jsonPostArray) {
        try {
            if(jsonPostArray != null && !jsonPostArray.isEmpty()) {
                TimestampedPreferences sharedCache = new TimestampedPreferences(activity, postRequest.getCacheFileName());

                sharedCache.putString(postRequest.getCacheKey(),jsonPostArray);

            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","initialize_cachepost",e.getMessage(),1,false,activity.lifecycleState);
        }
    }

    /**
     * Starts fetching the next page when no load-more or initial load is running and the load-more
     * refresh time allows it. If the blocked or duplicate flag is set, this call starts nothing
     * and only clears blocked, so after a failed page one call is skipped before a retry. A
     * duplicate flag stays set until a successful initial load replaces loadMoreState.
     */
    public void loadMore() {
        try {
            if(!(loadMoreState.getRefreshState().isRunning())) {

                if(!(initializeState.isRunning())
                        && (((System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime()) > activity.getResources().getInteger(R.integer.serverurl_refresh))
                        || (activity.postRefreshStore.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime())
                        || (activity.userRefresh.getLastCheck() > loadMoreState.getRefreshState().getRefreshTime())
                        || (activity.userRefresh.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime()))) {

                    if(!(loadMoreState.isBlocked()) && !(loadMoreState.isDuplicateFound())) {

                        ThreadHelper.destroyThread(activity,initializeThread,initializeHandler,initializeState);
                        ThreadHelper.destroyThread(activity,loadMoreThread,loadMoreHandler,loadMoreState.getRefreshState());

                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    }
                    else {
                        loadMoreState.setBlocked(false);
                    }
                }
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","loadmore_post",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Asks for the next page using the current list length as offset: with 40 posts and a scroll
     * limit of 20 it requests 20 posts after the first 40. Does nothing when there are no posts to
     * continue from.
     */
    private boolean fetchMorePosts() {
        boolean result = false;
        try {
            if (posts != null && !posts.isEmpty()) {
                ArrayList<RequestParam> postRequestBody = postRequest.clone().getParams();
                postRequestBody.add(new RequestParam("lastlimit",String.valueOf(posts.size())));
                postRequestBody.add(new RequestParam("limit",String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String responsePostRequest = activity.requestService.executeRequest(postRequestBody,true);

                if(responsePostRequest != null && !responsePostRequest.isEmpty()) {
                    boolean success = appendPostArray(responsePostRequest);
                    if(success) {
                        result = true;
                        // The cache is rewritten only after a successful append, so it never holds
                        // a page that was dropped for a duplicate.
                        updateCache();
                    }
                }
            }
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","run_loadmorepost",e.getMessage(),1,false,activity.lifecycleState);
        }
        return result;
    }

    /**
     * Clears the list and shows the spinner, rebuilds all per-search state for the activity's
     * current query and user, then refreshes. The stop must come first so no old thread delivers
     * into the reset fields.
     */
    public void reinitialize(boolean forceRefresh) {
        try {
            stopThreads();

            swipeRefreshLayout.setRefreshing(true);

            // A fresh layout manager drops the previous search's scroll position.
            recyclerView.setLayoutManager(postParser.createLayoutManager());
            adapter = new SearchPostAdapter(new ArrayList<>(),activity,this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);

            emptyTextView.setVisibility(View.GONE);

            initializeSigninVars();

            refreshPosts(forceRefresh);
        }catch(Exception e) {
            new ErrorLogger().logError(activity,"SearchTab2","reinitialize",e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Load-more worker: records the list size before fetching so the handler can count the new
     * posts. It retries once after a sleep unless a duplicate was found, since a retry would meet
     * the same duplicate. When posts is null no message is sent.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle dataBundle = new Bundle();
            Message message = Message.obtain();
            try {
                loadMoreState.getRefreshState().setRunning(true);

                if (posts != null) {
                    int oldPostSize = posts.size();
                    boolean success = fetchMorePosts();
                    if(success) {
                        dataBundle.putInt("action", 0);
                        dataBundle.putInt("postsizebefore",oldPostSize);
                    }
                    else if(!(loadMoreState.isDuplicateFound())) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        success = fetchMorePosts();
                        if(success) {
                            dataBundle.putInt("action",0);
                            dataBundle.putInt("postsizebefore",oldPostSize);
                        }
                        else {
                            dataBundle.putInt("action",1);
                        }
                    }
                    else {
                        dataBundle.putInt("action",1);
                    }

                    message.setData(dataBundle);
                    // The handler receives action 0 with the old size, or action 1 for failure or
                    // a duplicate.
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                dataBundle.putInt("action",1);
                message.setData(dataBundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity,"SearchTab2","runnable_loadmorepost",e.getMessage(),1,false,activity.lifecycleState);
            }
            // Cleared outside the try so a failed run does not leave loadMore locked out.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Runs on the main thread after an initial load. Success records the load time and replaces
     * loadMoreState, which clears any duplicate or blocked flag so paging can start again on the
     * new list. Both outcomes rebuild the layout, which also stops the spinner.
     */
    private final Handler initializeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                int action = message.getData().getInt("action");
                switch (action) {
                    case 0:
                        initializeState.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "SearchTab2", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true,activity.lifecycleState);
                        break;
                }
                refreshLayout();
            }catch (Exception e) {
                new ErrorLogger().logError(activity,"SearchTab2","handler_initializepost",e.getMessage(),1,true,activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main thread after a page load. It sets blocked first and clears it only for a
     * success with posts present, so a failure leaves loadMore one skipped call before it retries.
     * A failure caused by a duplicate id instead starts a forced initial load, which refetches the
     * list with its current length.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle dataBundle = message.getData();
                int action = dataBundle.getInt("action");
                loadMoreState.setBlocked(true);
                switch(action) {
                    case 0:
                        if(posts != null && !posts.isEmpty()) {
                            int oldPostSize = dataBundle.getInt("postsizebefore");
                            int newPostSize = posts.size();
                            // Example with a scroll limit of 20: growing from 40 to 52 posts adds
                            // 12, fewer than 20, so the refresh time is set to now and loadMore
                            // waits a full interval before trying again.
                            if(newPostSize - oldPostSize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setBlocked(false);
                        }
                        break;
                    case 1:
                        if(loadMoreState.isDuplicateFound()) {
                            ThreadHelper.destroyThread(activity,initializeThread,initializeHandler,initializeState);
                            ThreadHelper.destroyThread(activity,loadMoreThread,loadMoreHandler,loadMoreState.getRefreshState());

                            initializeThread = new Thread(createFetchTask(true));
                            initializeThread.start();
                        }
                        else {
                            new ErrorLogger().logError(activity,"SearchTab2","handler_loadmorepost", activity.getResources().getString(R.string.handler_error),1,true,activity.lifecycleState);
                        }
                        break;
                }

                // The adapter is rebuilt from the appended copy here on the main thread, with the
                // scroll state saved and restored so the user stays in place.
                refreshLayout();
            }catch (Exception e) {
                new ErrorLogger().logError(activity,"SearchTab2","handler_loadmorepost",e.getMessage(),1,true,activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };
}
