/*
 * Shows a swipe-to-refresh list of the signed-in user's following posts in the activity's sort
 * order. It shows cached posts first and loads further pages as the list is paged. Creating the
 * view builds the request and shows any cached JSON that is newer than the last refresh. Resuming
 * and swiping then start a background refresh thread when the refresh time is stale or when the
 * activity reports a newer edit, follower or block change. Worker threads set the shared posts
 * list and send an action code to a main-looper Handler, which updates the refresh or load-more
 * state and rebuilds the adapter through initializeLayout. A change of signed-in id since the last
 * setup resets all of this through reinitialize.
 */
package community.ui;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.post.Post;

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
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.signin.SignInActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Every method reads the host activity's sign-in manager, post utility and server request, so
 * onAttach must have stored the activity before onCreateView runs.
 */
public class CommunityHomeTab3 extends Fragment
{
    /**
     * Set in onAttach by casting the attached context to CommunityHomeActivity.
     */
    private CommunityHomeActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView postList;
    /**
     * Reassigned by parsePosts and parseMorePosts on worker threads and read on the main thread by
     * initializeLayout. It is null until a parse succeeds, and again after each
     * initializeSignInVars.
     */
    private ArrayList<Post> posts;
    private CommunityHomeTab3Adapter adapter;
    /**
     * False until the first non-empty population. It decides between the first-time scroll to the
     * top and restoring the saved scroll state.
     */
    private boolean initialized;
    private TextView emptyText;
    /**
     * Id captured at the last initializeSignInVars, or empty when signed out; checkSignIn compares
     * the current id against it.
     */
    private String signedInId;
    private Thread refreshThread;
    /**
     * Running flag and last refresh time of the full refresh. loadMorePosts also checks this flag
     * so that a page load never starts while a refresh runs.
     */
    public RefreshState refreshState;
    /**
     * Built only when signed in, in initializePostVars. It holds the base parameters plus the
     * cache file and key; the key includes the sort order.
     */
    public RequestBuilder postRequest;
    private Thread loadMoreThread;
    /**
     * Replaced by a fresh object after each successful refresh, which resets its blocked and
     * duplicate flags and its own RefreshState.
     */
    private LoadMoreState loadMoreState;
    /**
     * Adapter position to redraw on the next signed-in resume; -1 means none. resumeThreads
     * notifies that item and sets this back to -1.
     */
    public int pendingPosition;

    /**
     * Inflates the layout, then sets up the views (which also shows cached posts when signed in)
     * and the listeners. On any exception it logs the error and returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(R.layout.forum_home_tab, container, false);
            // Must run before initializeClicks, which attaches listeners to the views found here.
            initializeViews();
            initializeClicks();
            return rootView;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    /**
     * Stores the host activity; the fragment lifecycle calls onAttach before onCreateView.
     */
    @Override
    public void onAttach(Context context)
    {
        try
        {
            this.activity = (CommunityHomeActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "AuthorTab3", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Starts an unforced refresh if one is due, then passes the list to the activity's banner
     * handling with code 0x00002. onDestroy passes 0x00001 and onPause passes 0x00000.
     */
    @Override
    public void onResume()
    {
        try
        {
            resumeThreads(false);
            activity.handleBannerViewHolders(postList, 0x00002);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * Stops both worker threads through ThreadHelper, then passes the list to the banner handling
     * with code 0x00001.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            destroyThreads();
            activity.handleBannerViewHolders(postList, 0x00001);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        try
        {
            activity.handleBannerViewHolders(postList, 0x00000);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "AuthorTab3", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    /**
     * Returns true when the current id (empty when signed out) still equals signedInId. On a
     * change, for example a user signing out so that the current id becomes empty, it calls
     * reinitialize, which runs its own resumeThreads, and returns false so the caller does nothing
     * more. On an exception it logs the error and returns true.
     */
    private boolean checkSignIn(boolean forceRefresh)
    {
        try
        {
            String last_sign_in_id = "";
            if (activity.signinManager.isSignedIn()) last_sign_in_id = activity.signinManager.getId();
            if (!this.signedInId.equals(last_sign_in_id))
            {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
            return true;
        }
    }

    /**
     * Each thread is stopped with its own handler and its own RefreshState: the refresh pair, then
     * the load-more pair.
     */
    private void destroyThreads()
    {
        try
        {
            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Builds a new posts list from a JSON array, one Post per element, with no validity or
     * duplicate check. It returns false on null, empty or unparsable input. Because posts is
     * assigned before the loop, a failure on a later element leaves posts holding the elements
     * parsed up to that point.
     */
    private boolean parsePosts(String serverPostResult)
    {
        if (serverPostResult != null && !serverPostResult.isEmpty())
        {
            try
            {
                JSONArray array = new JSONArray(serverPostResult);
                // Assigned before the loop, so the list is filled after posts already points to
                // it.
                posts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    Post post = activity.postUtility.getPostFromJson(object, null, activity.signinManager);
                    posts.add(post);
                }
                return true;
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_postjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
            }
        }
        return false;
    }

    /**
     * Rebuilds the adapter from the current posts on every call and switches between the list and
     * the empty text. It touches views, so it must run on the main thread, as it does from both
     * handlers and from the setup path.
     */
    private void initializeLayout()
    {
        try
        {
            swipeRefresh.setRefreshing(false);
            if (posts != null && !posts.isEmpty())
            {
                postList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // Saved before setAdapter replaces the adapter so that the scroll position can be
                // put back afterwards. It is skipped on the first population.
                Parcelable recyclerViewState = null;
                if (postList.getLayoutManager() != null && initialized)
                {
                    recyclerViewState = postList.getLayoutManager().onSaveInstanceState();
                }
                adapter = new CommunityHomeTab3Adapter(posts, activity, this);
                postList.setAdapter(adapter);
                if (!initialized)
                {
                    initialized = true;
                    // The first population runs scrollToPosition(0) 100 ms later; later ones
                    // restore the saved state instead.
                    postList.postDelayed(() -> postList.scrollToPosition(0), 100);
                }
                else if (recyclerViewState != null)
                {
                    postList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            }
            else
            {
                // With no posts, an empty adapter is set and the list is hidden. The text tells
                // signed-in users the feed is empty and asks signed-out users to sign in, which
                // the click listener then handles.
                adapter = new CommunityHomeTab3Adapter(new ArrayList<>(), activity, this);
                postList.setAdapter(adapter);
                postList.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                if (activity.signinManager.isSignedIn())
                {
                    emptyText.setText(getResources().getText(R.string.community_empty));
                }
                else
                {
                    emptyText.setText(getResources().getText(R.string.community_emptyfriends_signin));
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Runs the full fetch on a worker thread and retries once after the serverurl_sleep delay. It
     * then sends action 0x00000 on success or 0x00001 on failure to refreshHandler. The running
     * flag covers the whole attempt, so neither resumeThreads nor loadMorePosts starts another
     * fetch meanwhile.
     */
    private Runnable createRefreshRunnable(boolean forceRefresh)
    {
        return () ->
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try
            {
                refreshState.setRunning(true);
                // forceRefresh is passed through to runInitializePost, where it can raise the
                // request limit to the current list size.
                if (runInitializePost(forceRefresh))
                {
                    bundle.putInt("action", 0x00000);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializePost(forceRefresh))
                    {
                        bundle.putInt("action", 0x00000);
                    }
                    else
                    {
                        bundle.putInt("action", 0x00001);
                    }
                }
                message.setData(bundle);
                refreshHandler.sendMessage(message);
            }
            catch (Exception exception)
            {
                // Any exception, including an interrupt during the sleep, still reports failure.
                // The handler therefore still calls initializeLayout, which stops the swipe
                // spinner.
                bundle.putInt("action", 0x00001);
                message.setData(bundle);
                refreshHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "CommunityHomeTab3", "runnable_initializepost", exception.getMessage(), 1, false, activity.lifecycleState);
            }
            // Cleared only after the message has been sent, so the handler can run while this flag
            // is still true.
            refreshState.setRunning(false);
        };
    }

    /**
     * Appends valid posts from the next page to a copy of posts and stops at the first post whose
     * id is already listed; invalid posts are skipped. For example, with ids 1 to 20 listed and a
     * page of 21, 22 and 20, ids 21 and 22 are appended, 20 sets the duplicate flag, posts becomes
     * the 22-item copy and false is returned. It also returns false when posts is null or the
     * input is empty or unparsable.
     */
    private boolean parseMorePosts(String serverPostResult)
    {
        if (posts != null && serverPostResult != null && !serverPostResult.isEmpty())
        {
            try
            {
                JSONArray array = new JSONArray(serverPostResult);
                // Appended to a copy that replaces posts, so the adapter's list is not changed
                // off the main thread.
                ArrayList<Post> newPosts = new ArrayList<>(posts);
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    Post post = activity.postUtility.getPostFromJson(object, null, activity.signinManager);
                    if (activity.postUtility.isPostValid(post))
                    {
                        //Controllare che il nuovo post non esista nell'elenco
                        for (int j = 0; j < newPosts.size(); j++)
                        {
                            Post record = newPosts.get(j);
                            // A post counts as already listed when any valid listed post has an
                            // equal getId(). The flag stays set in loadMoreState until a
                            // successful refresh replaces that object.
                            if (activity.postUtility.isPostValid(record) && record.getId().equals(post.getId())) loadMoreState.setDuplicateFound(true);
                        }
                        // On a duplicate, the posts added so far are kept. Returning false makes
                        // runLoadMorePost skip the cache update and makes the runnable send
                        // 0x00001, which loadMoreHandler answers with a forced refresh.
                        if (loadMoreState.isDuplicateFound())
                        {
                            //Post già presente nell'elenco
                            posts = newPosts;
                            return false;
                        }
                        else
                        {
                            //Aggiungere il post all'elenco dei post
                            newPosts.add(post);
                        }
                    }
                }
                posts = newPosts;
                return true;
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab3", "loadmore_postjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
            }
        }
        return false;
    }

    /**
     * Runs on the main looper. Action 0x00000 records the refresh time and replaces loadMoreState,
     * which clears its duplicate and blocked flags. Action 0x00001 logs an error and leaves the
     * refresh time unchanged. Both cases then rebuild the layout, which also stops the swipe
     * spinner.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                int action = message.getData().getInt("action");
                switch (action)
                {
                    case 0x00000:
                    {
                        refreshState.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                    }break;
                    case 0x00001: new ErrorLogger().logError(activity, "CommunityHomeTab3", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState); break;
                }
                initializeLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab3", "handler_initializepost", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Requests the first page and, when it parses, stores the raw JSON as the cache. The limit is
     * normally serverurl_scrolllimit, but on a forced refresh with more posts loaded than that, it
     * is the current count. For example, with a scroll limit of 20 and 45 posts loaded, a forced
     * refresh asks for 45 and an unforced one asks for 20.
     */
    private boolean runInitializePost(boolean forceRefresh)
    {
        try
        {
            int limit;
            if (posts != null && posts.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh)
            {
                limit = posts.size();
            }
            else
            {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }
            ArrayList<RequestParam> params = postRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String serverPostResult = activity.serverRequest.executeRequest(params, true);
            if (serverPostResult != null && !serverPostResult.isEmpty())
            {
                if (parsePosts(serverPostResult))
                {
                    saveCachedPosts(serverPostResult);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "run_initializepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Wires the swipe gesture and the empty-text tap; both handlers log their own exceptions.
     */
    private void initializeClicks()
    {
        try
        {
            /** Swipe Refresh **/
            swipeRefresh.setOnRefreshListener(() ->
            {
                try
                {
                    // A pull forces a refresh check for this tab, using the
                    // serverurl_force_refresh interval instead of serverurl_refresh, and asks the
                    // activity to do the same.
                    resumeThreads(true);
                    activity.resumeThreads(true);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "CommunityHomeTab3", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
            emptyText.setOnClickListener(view ->
            {
                try
                {
                    // Only signed-out users are sent to the sign-in screen; for signed-in users a
                    // tap on the empty text does nothing.
                    if (!activity.signinManager.isSignedIn()) startActivity(new Intent(activity, SignInActivity.class));
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "CommunityHomeTab3", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Shows the cached response only when it was stored later than the recorded refresh time. On a
     * successful parse it adopts the cache timestamp as that time, so resumeThreads measures
     * staleness from when the cache was written. Unparsable cache text still calls
     * initializeLayout, which shows the empty text if posts is still null.
     */
    private void initializeCachedPosts()
    {
        try
        {
            TimestampedPreferences data = new TimestampedPreferences(activity, postRequest.getCacheFile());
            String cachePostResult = data.getString3(postRequest.getCacheKey());
            long timestamp = data.getTimestamp(postRequest.getCacheKey());
            if (cachePostResult != null && !cachePostResult.isEmpty() && timestamp > refreshState.getRefreshTime())
            {
                boolean cacheParsed = parsePosts(cachePostResult);
                if (cacheParsed) refreshState.setRefreshTime(timestamp);
                initializeLayout();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the raw first-page response under the request's cache file and key, which
     * initializeCachedPosts reads back together with its timestamp.
     */
    private void saveCachedPosts(String serverPostResult)
    {
        try
        {
            if (serverPostResult != null && !serverPostResult.isEmpty())
            {
                new TimestampedPreferences(activity, postRequest.getCacheFile()).putString(postRequest.getCacheKey(), serverPostResult);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * After a page is appended, serializes the whole merged list with postUtility.toJson and
     * overwrites the same cache key. The cache then holds every loaded page rather than only the
     * first response.
     */
    private void updateCachePosts()
    {
        try
        {
            if (posts != null)
            {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < posts.size(); i++)
                {
                    JSONObject jsonObject = activity.postUtility.toJson(posts.get(i));
                    jsonArray.put(jsonObject);
                }
                TimestampedPreferences data = new TimestampedPreferences(activity, postRequest.getCacheFile());
                data.putString(postRequest.getCacheKey(), jsonArray.toString());
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Builds the following-post request. Both the order parameter and the cache key carry
     * activity.sortOrder, so each sort order reads and writes its own cache entry.
     */
    private void initializePostVars()
    {
        try
        {
            postRequest = new RequestBuilder(activity);
            postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_followingpost"));
            postRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            postRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_posttab_file));
            postRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_posttab3_key) + activity.sortOrder);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_postvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Resets all per-user state: it captures the current id, clears posts and the thread
     * references, and creates new refresh and load-more states. When signed in, it builds the
     * request and shows cached posts. When signed out, postRequest is not rebuilt and
     * initializeLayout shows the sign-in prompt. No network refresh starts here; resumeThreads
     * does that.
     */
    private void initializeSignInVars()
    {
        try
        {
            if (activity.signinManager.isSignedIn())
            {
                this.signedInId = activity.signinManager.getId();
            }
            else
            {
                this.signedInId = "";
            }
            posts = null;
            // The references are dropped without stopping the threads; reinitialize calls
            // destroyThreads before reaching here.
            refreshThread = null;
            refreshState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            pendingPosition = -1;
            if (activity.signinManager.isSignedIn())
            {
                initializePostVars();
                initializeCachedPosts();
            }
            else
            {
                initializeLayout();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Finds and configures the views before initializeSignInVars, because its cached-post and
     * signed-out paths call initializeLayout, which uses them.
     */
    private void initializeViews()
    {
        try
        {
            /** SwipeRefreshLayout **/
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_communityhometab);
            // Stays on until initializeLayout next runs, whether from cached posts, the signed-out
            // path or a refresh result.
            swipeRefresh.setRefreshing(true);
            /** RecyclerView **/
            postList = rootView.findViewById(R.id.recyclerview_communityhometab);
            postList.setHasFixedSize(true);
            postList.setItemAnimator(null);
            postList.setLayoutManager(activity.postUtility.createLayoutManager());
            adapter = null;
            initialized = false;
            /** Text View **/
            emptyText = rootView.findViewById(R.id.textviewempty_communityhometab);
            initializeSignInVars();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Starts a refresh thread only when signed in, no refresh is running, and either the interval
     * since the last refresh has passed or one of the activity's edit, follower or blocked
     * timestamps is newer. For example, with an interval of 60000 ms and a refresh 90000 ms ago, a
     * resume refreshes. If the last refresh was 30000 ms ago, it refreshes only when one of those
     * timestamps is later.
     */
    private void resumeThreads(boolean forceRefresh)
    {
        try
        {
            // When the user has changed, checkSignIn has already reset and resumed through
            // reinitialize, so nothing more runs here.
            if (checkSignIn(forceRefresh))
            {
                if (activity.signinManager.isSignedIn())
                {
                    int refreshInterval;
                    if (forceRefresh)
                    {
                        refreshInterval = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else
                    {
                        refreshInterval = getResources().getInteger(R.integer.serverurl_refresh);
                    }
                    if (pendingPosition > -1)
                    {
                        // Posted so that the notify runs after pending layout; any exception is
                        // swallowed and pendingPosition then keeps its value.
                        postList.post(() ->
                        {
                            try
                            {
                                adapter.notifyItemChanged(pendingPosition);
                                pendingPosition = -1;
                            }
                            catch (Exception e) { }
                        });
                    }
                    if (!refreshState.isRunning() && ((System.currentTimeMillis() - refreshState.getRefreshTime()) > refreshInterval || activity.postUpdateChecker.getLastEditRefresh() > refreshState.getRefreshTime() || activity.userRefresh.getLastEditRefresh() > refreshState.getRefreshTime() || activity.userRefresh.getLastFollowerRefresh() > refreshState.getRefreshTime() || activity.userRefresh.getLastBlockedRefresh() > refreshState.getRefreshTime()))
                    {
                        // The load-more thread is stopped as well, because the refresh replaces
                        // posts.
                        ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        // The false argument is used even on a pull, so here forceRefresh only
                        // chooses the interval and never raises the request limit. Only the
                        // duplicate path in loadMoreHandler passes true.
                        refreshThread = new Thread(createRefreshRunnable(false));
                        refreshThread.start();
                        // Returning leaves a pull's spinner on until refreshHandler calls
                        // initializeLayout.
                        return;
                    }
                }
                // When no refresh was due, or the user is signed out, a pull's spinner is stopped
                // at once.
                if (forceRefresh) swipeRefresh.setRefreshing(false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Runs on the main looper. On 0x00000 it unblocks paging, and if the page added fewer posts
     * than serverurl_scrolllimit, it stamps the load-more refresh time so loadMorePosts waits out
     * the serverurl_refresh interval. For example, with a limit of 20, going from 40 to 45 posts
     * adds 5 and stamps the time. On 0x00001 a found duplicate starts a forced refresh; other
     * failures are logged.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Set before the switch, so every outcome except a non-empty success leaves paging
                // blocked until loadMorePosts clears the flag.
                loadMoreState.setBlocked(true);
                switch (action)
                {
                    case 0x00000:
                    {
                        if (posts != null && !posts.isEmpty())
                        {
                            int postSizeBefore = bundle.getInt("postsizebefore");
                            if (posts.size() - postSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                            {
                                //Meno post del limite: attendere prima di caricarne altri
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setBlocked(false);
                        }
                    }break;
                    case 0x00001:
                    {
                        if (loadMoreState.isDuplicateFound())
                        {
                            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            // The forced refresh asks for at least as many posts as are loaded.
                            // Its success replaces loadMoreState, which clears the duplicate flag
                            // so paging can resume.
                            refreshThread = new Thread(createRefreshRunnable(true));
                            refreshThread.start();
                        }
                        else
                        {
                            new ErrorLogger().logError(activity, "CommunityHomeTab3", "handler_loadmorepost", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                    }break;
                }
                initializeLayout();
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "CommunityHomeTab3", "handler_loadmorepost", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Requires both threads to be idle and the load-more refresh time to be past serverurl_refresh
     * or older than one of the activity's change timestamps. Even then, a thread starts only if
     * paging is not blocked and no duplicate is pending. Otherwise the call only clears the
     * blocked flag, so a later call that passes the same time check can start a thread.
     */
    public void loadMorePosts()
    {
        try
        {
            if (!loadMoreState.getRefreshState().isRunning() && !refreshState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.postUpdateChecker.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastFollowerRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getRefreshState().getRefreshTime()))
            {
                if (!loadMoreState.isBlocked() && !loadMoreState.isDuplicateFound())
                {
                    ThreadHelper.stopThread(activity, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else loadMoreState.setBlocked(false);
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "loadmore_post", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * One Runnable shared by every load-more thread. It records the list size before fetching so
     * the handler can count new posts, retries once after serverurl_sleep unless a duplicate was
     * found, and sends 0x00000 with postsizebefore, or 0x00001. When posts is null, no message is
     * sent and the handler does not run.
     */
    private final Runnable loadMoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try
            {
                loadMoreState.getRefreshState().setRunning(true);
                if (posts != null)
                {
                    int postSizeBefore = posts.size();
                    boolean loadMorePosts = runLoadMorePost();
                    if (loadMorePosts)
                    {
                        bundle.putInt("action", 0x00000);
                        bundle.putInt("postsizebefore", postSizeBefore);
                    }
                    else
                    {
                        // Retrying after a duplicate would stop at once, because parseMorePosts
                        // returns false at the first valid post while the flag stays set.
                        if (!loadMoreState.isDuplicateFound())
                        {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                            loadMorePosts = runLoadMorePost();
                            if (loadMorePosts)
                            {
                                bundle.putInt("action", 0x00000);
                                bundle.putInt("postsizebefore", postSizeBefore);
                            }
                            else
                            {
                                bundle.putInt("action", 0x00001);
                            }
                        }
                        else bundle.putInt("action", 0x00001);
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                bundle.putInt("action", 0x00001);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "CommunityHomeTab3", "runnable_loadmorepost", e.getMessage(), 1, false, activity.lifecycleState);
            }
            // Cleared after sending, as in the refresh runnable.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Requests the next page by adding lastlimit, set to the current count, and limit, set to
     * serverurl_scrolllimit. For example, 40 loaded posts with a limit of 20 send lastlimit 40 and
     * limit 20. Only an appended page updates the cache; an empty list or empty response returns
     * false.
     */
    private boolean runLoadMorePost()
    {
        try
        {
            if (posts != null && !posts.isEmpty())
            {
                ArrayList<RequestParam> params = postRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(posts.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String loadmorepostresult = activity.serverRequest.executeRequest(params, true);
                if (loadmorepostresult != null && !loadmorepostresult.isEmpty())
                {
                    if (parseMorePosts(loadmorepostresult))
                    {
                        updateCachePosts();
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "run_loadmorepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Stops both threads, shows the spinner, installs a new layout manager and an empty adapter so
     * nothing from the previous state stays on screen, then rebuilds per-user state and resumes.
     */
    public void reinitialize(boolean forceRefresh)
    {
        try
        {
            destroyThreads();
            swipeRefresh.setRefreshing(true);
            postList.setLayoutManager(activity.postUtility.createLayoutManager());
            adapter = new CommunityHomeTab3Adapter(new ArrayList<>(), activity, this);
            postList.setAdapter(adapter);
            postList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);
            // Sets signedInId to the current id, so the resumeThreads call that follows passes
            // checkSignIn instead of coming back here.
            initializeSignInVars();
            resumeThreads(forceRefresh);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab3", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }
}
