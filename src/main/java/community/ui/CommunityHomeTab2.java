/*
 * Shows a swipe-to-refresh list of posts that a server returns for type 1 and the host activity's
 * sort order, backed by a timestamped preferences cache. When the view is created, it wires up the
 * views, records the signed-in id, builds the request template and shows cached JSON if that cache
 * is newer than the last refresh. resumeThreads starts a worker thread that fetches the full list
 * when the refresh interval has passed or the activity reports newer edits or blocks. Results
 * reach the main looper through initHandler, which stamps the refresh time and redraws. loadMore
 * fetches the next page and appends posts that are not duplicates; when a duplicate arrives,
 * loadMoreHandler reloads the whole list at its current size instead.
 */
package community.ui;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.post.Post;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.community.CommunityHomeActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Community home tab showing posts of type 1.
 */
public class CommunityHomeTab2 extends Fragment
{
    /**
     * Holds the running flag and the last refresh time for full-list fetches. Both a successful
     * fetch and the timestamp of an adopted cache entry advance this time.
     */
    public RefreshState cacheState;
    /**
     * Request template with the request name, type and order. Each fetch adds its own "limit" and
     * "lastlimit" params to the list taken from a clone of this builder.
     */
    public RequestBuilder postRequest;
    /**
     * Adapter position to redraw on the next resume; -1 means none. resumeThreads calls
     * notifyItemChanged on it and then resets it to -1.
     */
    public int scrollPosition;


    private View rootView;
    private CommunityHomeActivity activity;

    /**
     * Null until a parse succeeds and again after each sign-in reset. Load-more code does nothing
     * while it is null.
     */
    private ArrayList posts;
    private CommunityHomeTab2Adapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView postList;
    private TextView emptyView;

    private Thread refreshThread;

    private Thread loadMoreThread;
    /**
     * Holds the paused and duplicate-found flags plus a separate RefreshState that tracks whether
     * a load-more is running and when the last short page arrived.
     */
    private LoadMoreState loadMoreState;

    /**
     * Empty string when nobody was signed in at the last reset; isSigninUnchanged compares the
     * current id against this.
     */
    private String signinId;

    /**
     * Stays false until the first non-empty fill; updateLayout uses it to choose between scrolling
     * to the top and restoring the scroll state.
     */
    private boolean layoutReady;

    /**
     * The cache key is the tab key resource with activity.sortOrder appended, so each sort order
     * keeps its own cache entry; with sortOrder 2 the key ends in "2".
     */
    private void initializePostVars()
    {
        try
        {
            postRequest = new RequestBuilder(activity);
            postRequest.addParam(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request), "post/get_typepost"));
            postRequest.addParam(new RequestParam("type", String.valueOf(1)));
            postRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            postRequest.setCacheFile(getResources().getString(com.garmera.creative.R.string.sharedpreferences_posttab_file));
            postRequest.setCacheKey(getResources().getString(com.garmera.creative.R.string.sharedpreferences_posttab2_key) + activity.sortOrder);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_postvars",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Reads the cached string and its timestamp from the file and key set by initializePostVars,
     * so postRequest must already be built.
     */
    private void loadCachedPosts()
    {
        try
        {
            TimestampedPreferences cachePreferences = new TimestampedPreferences(activity, postRequest.getCacheFile());
            String cachedPostJsonArray = cachePreferences.getString(postRequest.getCacheKey());
            long cacheUpdate = cachePreferences.getTimestamp(postRequest.getCacheKey());

            if (cachedPostJsonArray != null)
            {
                if (!cachedPostJsonArray.isEmpty())
                {
                    // The cache is adopted only when it is newer than the last refresh. The
                    // refresh time advances only on a successful parse, but updateLayout runs
                    // either way, which stops the spinner and shows the empty view if nothing
                    // parsed.
                    if (cacheUpdate > cacheState.getRefreshTime())
                    {
                        if (parsePosts(cachedPostJsonArray)) cacheState.setRefreshTime(cacheUpdate);
                        updateLayout();
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_cachepost",e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Resets every piece of per-user state. The order matters: the request must exist before
     * loadCachedPosts reads its cache file and key.
     */
    private void initializeSignInVars()
    {
        try
        {
            // When nobody is signed in, the empty string stands for the signed-out state, which is
            // the same value isSigninUnchanged uses.
            if (activity.signinManager.isSignedIn()) signinId = activity.signinManager.getId();
            else signinId = "";

            posts = null;

            refreshThread = null;
            cacheState = new RefreshState();

            loadMoreThread = null;
            // New state objects clear the running flags, the paused flag and the duplicate flag
            // left by the previous user.
            loadMoreState = new LoadMoreState();

            scrollPosition = -1;

            initializePostVars();
            loadCachedPosts();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_signinvar",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Always stops the spinner, then swaps in a new adapter built from posts instead of notifying
     * the old one.
     */
    private void updateLayout()
    {
        try
        {
            refreshLayout.setRefreshing(false);

            if (posts != null && !posts.isEmpty())
            {
                postList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable restoredRecyclerViewScroll = null;
                // The scroll state is captured before setAdapter replaces the adapter so it can be
                // put back afterwards. This only happens once layoutReady is true, because the
                // first fill scrolls to the top instead.
                if (postList.getLayoutManager() != null && layoutReady) restoredRecyclerViewScroll =  postList.getLayoutManager().onSaveInstanceState();

                adapter = new CommunityHomeTab2Adapter(posts, activity, this);
                postList.setAdapter(adapter);

                // On the first non-empty fill, scrollToPosition(0) runs after a 100 ms delay
                // instead of restoring a state.
                if (!layoutReady)
                {
                    layoutReady = true;
                    postList.postDelayed(() ->
                    {
                        postList.scrollToPosition(0);
                    }, 100);
                }
                else
                {
                    if (restoredRecyclerViewScroll != null) postList.getLayoutManager().onRestoreInstanceState(restoredRecyclerViewScroll);
                }
            }
            else
            {
                // A null or empty list still gets an empty adapter, so the RecyclerView never
                // keeps showing rows from an older list.
                adapter = new CommunityHomeTab2Adapter(new ArrayList(), activity, this);
                postList.setAdapter(adapter);

                postList.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Replaces posts with a new list built from the whole array and returns true once every
     * element has been parsed. Unlike parseMorePosts, it neither filters with isPostValid nor
     * checks for duplicates.
     */
    private boolean parsePosts(String jsonArrayString)
    {
        boolean isCompleted = false;

        try
        {
            if (jsonArrayString != null)
            {
                if (!jsonArrayString.isEmpty())
                {
                    JSONArray jsonArray = new JSONArray(jsonArrayString);

                    posts = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Post post = activity.postUtility.getPostFromJson(jsonObject, null, activity.signinManager);
                        posts.add(post);
                    }

                    isCompleted = true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_postjsonarray",e.getMessage(), 1, false, activity.lifecycleState);
        }

        return isCompleted;
    }

    /**
     * Returns true only when the response is non-empty and parses. Example: with a scroll limit of
     * 20 and 45 loaded posts, keepListSize true requests 45 so a reload keeps every loaded page,
     * while false requests 20.
     */
    private boolean fetchPosts(boolean keepListSize)
    {
        boolean isCompleted = false;

        try
        {
            int limit = getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit);
            if (posts != null)
            {
                if (posts.size() > limit && keepListSize) limit = posts.size();
            }

            ArrayList<RequestParam> params = postRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));


            String result = activity.serverRequest.executeRequest(params, true);

            if (result != null)
            {
                if (!result.isEmpty())
                {
                    if (parsePosts(result))
                    {
                        // Stores the raw server string rather than re-serializing posts, which is
                        // what saveCachePosts does after a load-more.
                        saveCacheJson(result);
                        isCompleted = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "run_initializepost",e.getMessage(), 1, false, activity.lifecycleState);
        }

        return isCompleted;
    }

    /**
     * Builds the worker-thread body for a full fetch. On failure it retries once after
     * serverurl_sleep milliseconds, then sends action 0 for success or 1 for failure to
     * initHandler.
     */
    private Runnable createFetchRunnable(boolean keepListSize)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                cacheState.setRunning(true);

                if (!fetchPosts(keepListSize))
                {
                    // An interrupt during this sleep throws InterruptedException, which the catch
                    // below turns into an action 1 message.
                    Thread.sleep(getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                    boolean isCompleted = fetchPosts(keepListSize);

                    if (isCompleted) bundle.putInt("action", 0);
                    else bundle.putInt("action", 1);
                }
                else bundle.putInt("action", 0);

                message.setData(bundle);
                initHandler.sendMessage(message);
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "CommunityHomeTab2", "runnable_initializepost",e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Placed after the try and catch, so the running flag is cleared on both the success
            // path and the exception path.
            cacheState.setRunning(false);
        };
    }

    /**
     * Serializes the current in-memory list through postUtility.toJson under the same file and
     * key. It is used after a load-more, because the appended list does not match any single
     * server response.
     */
    private void saveCachePosts()
    {
        try
        {
            if (posts != null)
            {
                JSONArray cachePostJsonArray = new JSONArray();
                for (int i = 0; i < posts.size(); i++)
                {
                    Post post = (Post) posts.get(i);

                    JSONObject cachePostJsonObject = activity.postUtility.toJson(post);
                    cachePostJsonArray.put(cachePostJsonObject);
                }

                TimestampedPreferences cachePreferences = new TimestampedPreferences(activity, postRequest.getCacheFile());
                cachePreferences.putString(postRequest.getCacheKey(), cachePostJsonArray.toString());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "update_cachepost",e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Null or empty responses are skipped, so an empty reply never overwrites an existing cache
     * entry.
     */
    private void saveCacheJson(String jsonArrayString)
    {
        try
        {
            if (jsonArrayString != null)
            {
                if (!jsonArrayString.isEmpty())
                {
                    TimestampedPreferences cachePreferences = new TimestampedPreferences(activity, postRequest.getCacheFile());
                    cachePreferences.putString(postRequest.getCacheKey(), jsonArrayString);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "update_cachepost",e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Looks up the views and turns the spinner on; it stays on until the first updateLayout call
     * stops it.
     */
    private void initializeLayout()
    {
        try
        {
            refreshLayout = rootView.findViewById(com.garmera.creative.R.id.swiperefreshlayout_communityhometab);
            refreshLayout.setRefreshing(true);

            postList = rootView.findViewById(com.garmera.creative.R.id.recyclerview_communityhometab);
            postList.setHasFixedSize(true);
            // Item animations are turned off for the list.
            postList.setItemAnimator(null);
            postList.setLayoutManager(activity.postUtility.createLayoutManager());

            adapter = null;

            // layoutReady and emptyView must be set before initializeSignInVars, because
            // loadCachedPosts can call updateLayout straight away.
            layoutReady = false;

            emptyView = rootView.findViewById(com.garmera.creative.R.id.textviewempty_communityhometab);

            initializeSignInVars();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_var",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * A pull-to-refresh forces this tab to refresh and also asks the activity to resume its own
     * threads with force.
     */
    private void initializeClick()
    {
        try
        {
            refreshLayout.setOnRefreshListener(() ->
            {
                try
                {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "CommunityHomeTab2", "onRefresh",e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "initialize_click",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Returns false after calling reinitialize when the signed-in id differs from signinId, so the
     * caller skips its own refresh. If the check throws, it returns true.
     */
    private boolean isSigninUnchanged(boolean force)
    {
        try
        {
            String loginId = "";
            boolean isLoginUnchanged = true;

            if (activity.signinManager.isSignedIn()) loginId = activity.signinManager.getId();

            if (!signinId.equals(loginId))
            {
                // reinitialize resets signinId before calling resumeThreads again, so the nested
                // check normally matches and does not recurse further.
                reinitialize(force);
                isLoginUnchanged = false;
            }

            return isLoginUnchanged;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "check_lastsigninid",e.getMessage(), 0, true, activity.lifecycleState);
            return true;
        }
    }

    /**
     * Stops both threads, installs a new layout manager, which drops the old scroll position, and
     * swaps in an empty adapter. It then resets the per-user state, loads the cache and resumes
     * fetching.
     */
    public void reinitialize(boolean force)
    {
        try
        {
            stopThreads();

            refreshLayout.setRefreshing(true);

            postList.setLayoutManager(activity.postUtility.createLayoutManager());

            adapter = new CommunityHomeTab2Adapter(new ArrayList(), activity, this);
            postList.setAdapter(adapter);

            postList.setVisibility(View.INVISIBLE);
            // Both the list and the empty view are hidden while the spinner shows; the next
            // updateLayout call shows one of them.
            emptyView.setVisibility(View.GONE);

            initializeSignInVars();

            resumeThreads(force);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "reinitialize",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * A forced call uses serverurl_force_refresh as the interval and a normal call uses
     * serverurl_refresh. A sign-in change is handled first and replaces this refresh.
     */
    private void resumeThreads(boolean force)
    {
        try
        {
            if (isSigninUnchanged(force))
            {
                int refresh = 0;
                if (force) refresh = getResources().getInteger(com.garmera.creative.R.integer.serverurl_force_refresh);
                else refresh = getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh);

                if (scrollPosition > -1)
                {
                    postList.post(() ->
                    {
                        try
                        {
                            if (adapter != null) adapter.notifyItemChanged(scrollPosition);
                            scrollPosition = -1;
                        }
                        catch (Exception e) {}
                    });
                }

                // Fetches when no full fetch is running and either the interval has elapsed or an
                // edit or block timestamp is newer than the last refresh. Example: with a 60000 ms
                // interval and a refresh 70000 ms ago, a fetch starts.
                if (!cacheState.isRunning() && (System.currentTimeMillis() - cacheState.getRefreshTime() > refresh ||
                        activity.postUpdateChecker.getLastEditRefresh() > cacheState.getRefreshTime() ||
                        activity.userRefresh.getLastEditRefresh() > cacheState.getRefreshTime() ||
                        activity.userRefresh.getLastBlockedRefresh() > cacheState.getRefreshTime()))
                {
                    // Both threads are stopped first, so an in-flight load-more cannot append to a
                    // list that is about to be replaced.
                    ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    refreshThread = new Thread(createFetchRunnable(false));
                    refreshThread.start();
                }
                else if (force) refreshLayout.setRefreshing(false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "resume_threads",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void stopThreads()
    {
        try
        {
            ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "destroy_threads",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Appends valid posts from the array to a copy of posts and returns true. Invalid posts are
     * skipped, and the method returns false when posts is null.
     */
    private boolean parseMorePosts(String jsonArrayString)
    {
        boolean isCompleted = false;

        try
        {
            if (posts != null)
            {
                if (jsonArrayString != null)
                {
                    if (!jsonArrayString.isEmpty())
                    {
                        JSONArray jsonArray = new JSONArray(jsonArrayString);
                        // Appended to a copy that replaces posts, so the adapter's list is not
                        // changed off the main thread.
                        ArrayList newPosts = new ArrayList(posts);

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Post post = activity.postUtility.getPostFromJson(jsonObject, null, activity.signinManager);

                            if (activity.postUtility.isPostValid(post))
                            {
                                // Each new valid post is checked against every valid post already
                                // held. A match on getId() marks a duplicate.
                                for (int j = 0; j < newPosts.size(); j++)
                                {
                                    Post postItem = (Post) newPosts.get(j);
                                    if(activity.postUtility.isPostValid(postItem))
                                    {
                                        if (postItem.getId().equals(post.getId())) loadMoreState.setDuplicateFound(true);
                                    }
                                }

                                // On the first duplicate, the posts appended so far in this batch
                                // are kept and false is returned. Example: held A, B, C and
                                // received C, D, so C matches, the list stays A, B, C and
                                // loadMoreHandler later reloads the whole list.
                                if(loadMoreState.isDuplicateFound())
                                {
                                    posts = newPosts;
                                    return false;
                                }

                                newPosts.add(post);
                            }
                        }
                        posts = newPosts;
                        isCompleted =  true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "loadmore_postjsonarray",e.getMessage(), 1, false, activity.lifecycleState);
        }

        return isCompleted;
    }

    /**
     * Asks for the page after the loaded posts: with 40 loaded and a limit of 20, lastlimit is 40
     * and limit is 20. Nothing is requested while posts is null or empty, and the whole list is
     * cached on success.
     */
    private boolean fetchMorePosts()
    {
        boolean isCompleted = false;

        try
        {
            if (posts != null)
            {
                if (!posts.isEmpty())
                {
                    ArrayList<RequestParam> params = postRequest.clone().getParams();
                    params.add(new RequestParam("lastlimit", String.valueOf(posts.size())));
                    params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit))));

                    String result = activity.serverRequest.executeRequest(params, true);

                    if (result != null)
                    {
                        if (!result.isEmpty())
                        {
                            if (parseMorePosts(result))
                            {
                                saveCachePosts();
                                isCompleted = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "run_loadmorepost",e.getMessage(), 1, false, activity.lifecycleState);
        }

        return isCompleted;
    }

    /**
     * Runs on the main looper. Action 0 stamps the refresh time and replaces loadMoreState, which
     * clears the paused and duplicate flags and the load-more timestamp. Action 1 only logs.
     */
    private final android.os.Handler initHandler = new android.os.Handler(android.os.Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                Bundle data = message.getData();

                int action = data.getInt("action");

                switch (action)
                {
                    case 0:
                        cacheState.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                    break;
                    case 1:
                        new ErrorLogger().logError(activity, "CommunityHomeTab2", "handler_initializepost",getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, activity.lifecycleState);
                    break;
                }

                // Runs for both actions, so the spinner stops and the list redraws even after a
                // failure.
                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab2", "handler_initializepost",e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main looper and sets the paused flag before handling the action. Only a
     * successful, non-empty result clears it. A failure that is not a duplicate leaves the state
     * paused.
     */
    private final android.os.Handler loadMoreHandler = new android.os.Handler(android.os.Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                Bundle data = message.getData();

                int action = data.getInt("action");

                loadMoreState.setPaused(true);

                switch (action)
                {
                    case 0:
                        if (posts != null)
                        {
                            if (!posts.isEmpty())
                            {
                                int postSizeBefore = data.getInt("postsizebefore");

                                // Fewer new posts than the scroll limit means the end was reached,
                                // so the stamp throttles loadMore for serverurl_refresh
                                // milliseconds. Example: 40 before, 47 after and a limit of 20
                                // gives 7, which is below 20.
                                if ((posts.size() - postSizeBefore) < activity.getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit))
                                {
                                    loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                                }

                                loadMoreState.setPaused(false);
                            }
                        }
                    break;
                    case 1:
                        // A duplicate means the paging offset has shifted, so both threads stop
                        // and the full list is refetched at its current size.
                        if (loadMoreState.isDuplicateFound())
                        {
                            ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            refreshThread = new Thread(createFetchRunnable(true));
                            refreshThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(activity, "CommunityHomeTab2", "handler_loadmorepost",activity.getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                    break;
                }

                updateLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab2", "handler_loadmorepost",e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Starts a load-more only when neither fetch is running and the load-more timestamp is older
     * than serverurl_refresh or older than an edit or block. While paused, one qualifying call
     * only clears the paused flag, and the next call starts the thread.
     */
    public void loadMore()
    {
        try
        {
            if (!loadMoreState.getRefreshState().isRunning() && !cacheState.isRunning())
            {
                if (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(com.garmera.creative.R.integer.serverurl_refresh) ||
                        activity.postUpdateChecker.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() ||
                        activity.userRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() ||
                        activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getRefreshState().getRefreshTime())
                {
                    // A set duplicate flag also lands in the else branch; only initHandler's
                    // action 0 clears it, by replacing loadMoreState.
                    if(!loadMoreState.isPaused() && !loadMoreState.isDuplicateFound())
                    {
                        ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheState);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        // Every load-more thread runs the same shared loadMoreRunnable instance.
                        loadMoreThread = new Thread(loadMoreRunnable);
                        loadMoreThread.start();
                    }
                    else loadMoreState.setPaused(false);
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "loadmore_post",e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Records the list size before fetching so loadMoreHandler can count the appended posts. It
     * retries once after sleeping, but not after a duplicate, because the handler resolves a
     * duplicate with a full reload.
     */
    private final Runnable loadMoreRunnable = new Runnable()
    {
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try
            {
                loadMoreState.getRefreshState().setRunning(true);
                // When posts is null, no message is sent, so neither loadMoreHandler nor
                // updateLayout runs for this attempt.
                if (posts != null)
                {
                    int preCount = posts.size();

                    if (fetchMorePosts())
                    {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", preCount);
                    }
                    else if (!loadMoreState.isDuplicateFound())
                    {
                        Thread.sleep(activity.getResources().getInteger(com.garmera.creative.R.integer.serverurl_sleep));

                        if (fetchMorePosts())
                        {
                            bundle.putInt("action", 0);
                            bundle.putInt("postsizebefore", preCount);
                        }
                        else bundle.putInt("action", 1);

                    } else bundle.putInt("action", 1);

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "CommunityHomeTab2", "runnable_loadmorepost",e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Cleared after the message is sent, on both the success path and the exception path.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Stores the context cast to CommunityHomeActivity, which every other method reaches through
     * activity.
     */
    @Override
    public void onAttach(Context context)
    {
        try
        {
            activity = (CommunityHomeActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "AuthorTab2", "onAttach",e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Inflates the layout, then sets up the views and state before attaching the refresh listener.
     * It returns null if any step throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(com.garmera.creative.R.layout.forum_home_tab, container,false);

            initializeLayout();
            initializeClick();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "onCreateView",e.getMessage(), 0, true, activity.lifecycleState);
            return null;
        }
        return rootView;
    }

    /**
     * Runs a non-forced resumeThreads call, which may refetch and also handles a sign-in change
     * made while the fragment was away.
     */
    @Override
    public void onResume()
    {
        try
        {
            resumeThreads(false);
            activity.handleBannerViewHolders(postList, 2);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "onResume",e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        try
        {
            activity.handleBannerViewHolders(postList, 0);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "AuthorTab2", "onPause",e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    /**
     * Stops both worker threads before the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            stopThreads();
            activity.handleBannerViewHolders(postList, 1);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab2", "onDestroy",e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }
}
