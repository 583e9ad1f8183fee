/*
 * Shows a list of posts in a RecyclerView for the signed-in user, fetched with a request whose
 * body parameter is favorite/get_favoritepost, first from a cached JSON string and then from the
 * server on worker threads. onCreateView runs initializeVars, which calls initializeSignInVars to
 * reset per-user state and, when signed in, build the request template and show any newer cache;
 * onResume and pull-to-refresh go through resumeThreads, which decides whether to start a refresh
 * thread. Each worker tries its request, retries once after a sleep, and posts an "action" code (0
 * success, 1 failure) to a main-looper handler that updates timestamps and rebuilds the list with
 * initializeLayout. The posts list, cacheTimestamp and loadMoreState are shared between those
 * workers and the main thread, and a change of signed-in id detected by checkSignIn triggers
 * reinitialize.
 */
package community.ui;

import app.core.TimestampedPreferences;
import app.core.ErrorLogger;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;
import app.request.RequestBuilder;

public class CommunityHomeTabFragment extends Fragment {

    /**
     * Set in onAttach by casting the host context, so the host must be a CommunityHomeActivity;
     * every other method reaches signinManager, postUtility, serverRequest and the update checkers
     * through it.
     */
    private CommunityHomeActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private View rootView;
    private RecyclerView recyclerView;
    private CommunityHomeTab4Adapter adapter;
    /**
     * Raw list of Post objects; null until a cache or server result parses. The parse methods
     * build a new list and assign it rather than editing the old one, and initializeLayout hands
     * the current list to a new adapter.
     */
    private ArrayList posts;
    private Thread refreshThread;
    /**
     * Running flag of the refresh worker plus the time of the last successful load; resumeThreads
     * compares this time against its interval and the activity's change timestamps. Replaced by a
     * new RefreshState on each sign-in reset.
     */
    public RefreshState cacheTimestamp;
    /**
     * Paging state: the load-more thread's running flag and time, plus blocked and duplicate
     * flags. It is replaced after each successful full refresh, which is the only thing that
     * clears the duplicate flag.
     */
    private LoadMoreState loadMoreState;
    private Thread loadMoreThread;
    /**
     * Id captured when per-user state was last reset, or "" when signed out; checkSignIn compares
     * the current id against it.
     */
    private String lastSignInId;
    public RequestBuilder postRequest;
    /**
     * False until the first non-empty layout; that first layout scrolls to the top, while later
     * rebuilds save and restore the current scroll state instead.
     */
    private boolean layoutRestored;
    /**
     * -1 means nothing pending; any other value is an adapter position that resumeThreads redraws
     * on the next signed-in resume before setting it back to -1.
     */
    public int pendingScrollPosition;

    /**
     * Starts with the spinner showing; clearing the adapter and layoutRestored here means the
     * first list shown after the view is created scrolls to the top.
     */
    private void initializeVars() {
        try {
            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_communityhometab);
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_communityhometab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.postUtility.createLayoutManager());
            adapter = null;
            layoutRestored = false;

            emptyView = rootView.findViewById(R.id.textviewempty_communityhometab);

            initializeSignInVars();

        } catch (Exception e) {
            new app.core.ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Resets everything tied to one user. When signed in it builds the request and tries the
     * cache, but initializeLayout only runs if a newer cache exists, so with no cache the spinner
     * stays until the refresh handler rebuilds the layout; when signed out the empty sign-in
     * prompt is laid out at once.
     */
    private void initializeSignInVars() {
        try {

            if (activity.signinManager.isSignedIn()) {
                lastSignInId = activity.signinManager.getId();
            } else {
                lastSignInId = "";
            }

            posts = null;
            refreshThread = null;
            cacheTimestamp = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            pendingScrollPosition = -1;

            // Both branches use the sign-in state read above, so lastSignInId and the chosen
            // branch describe the same user.
            if (activity.signinManager.isSignedIn()) {

                initializePostVars();

                initializeCachePosts();

            } else {
                initializeLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Template holding only the request-type parameter and the cache file and key; callers clone
     * it before adding limit parameters so those never accumulate on the template.
     */
    private void initializePostVars() {
        try {

            postRequest = new RequestBuilder(activity);
            postRequest.addParam(new RequestParam(getResources().getString(com.garmera.creative.R.string.httpbody_request), "favorite/get_favoritepost"));
            postRequest.setCacheFile(getResources().getString(com.garmera.creative.R.string.sharedpreferences_posttab_file));
            postRequest.setCacheKey(getResources().getString(com.garmera.creative.R.string.sharedpreferences_posttab4_key));

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_postvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Fetches the first page or, on a pull refresh with more than one page loaded, the whole
     * current length. Example: with a scroll limit of 20 and 45 posts shown, a pull refresh asks
     * for 45 so the list keeps its length; a resume refresh, or a pull refresh with 15 posts, asks
     * for 20.
     */
    private boolean runInitializePost(boolean pull_refresh) {

        try {

            final int limit;

            if (posts != null && posts.size() > getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit) && pull_refresh) {
                limit = posts.size();
            } else {
                limit = getResources().getInteger(com.garmera.creative.R.integer.serverurl_scrolllimit);
            }

            ArrayList params = postRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));
            String result = activity.serverRequest.executeRequest(params, true);

            // The raw response is cached only after it parses, so a malformed reply never replaces
            // a usable cache.
            if (result != null && !result.isEmpty() && initializePostJsonArray(result)) {
                saveCachePostJson(result);
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "run_initializepost", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Replaces posts with every post in the JSON array, with no validity filter; an empty array
     * yields an empty list and still returns true, which later shows the empty message.
     */
    private boolean initializePostJsonArray(String result) {

        try {

            if (result != null && !result.isEmpty()) {

                JSONArray postsArray = new JSONArray(result);
                posts = new ArrayList<>();

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postObject = postsArray.getJSONObject(i);
                    Post post = activity.postUtility.getPostFromJson(postObject, null, activity.signinManager);
                    posts.add(post);
                }

                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_postjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Requests the page after the loaded posts, using the current count as the offset: with 40
     * posts and a limit of 20 it sends lastlimit=40 and limit=20. Nothing is requested when the
     * list is null or empty, so the result is false.
     */
    private boolean runLoadMorePost() {

        try {

            if (posts != null && !posts.isEmpty()) {

                final int lastlimit = posts.size();
                final int limit = activity.getResources().getInteger(R.integer.serverurl_scrolllimit);

                ArrayList params = postRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(lastlimit)));
                params.add(new RequestParam("limit", String.valueOf(limit)));
                String result = activity.serverRequest.executeRequest(params, true);

                if (result != null && !result.isEmpty() && loadMorePostJsonArray(result)) {
                    // The whole merged list is re-serialised, because the response holds only the
                    // new page and the cache must hold every loaded post.
                    saveCachePosts();
                    return true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "run_loadmorepost", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Appends the valid posts of one page to a copy of the list and returns false, without
     * finishing the page, as soon as a post already in the list is met.
     */
    private boolean loadMorePostJsonArray(String result) {

        try {

            if (posts != null && result != null && !result.isEmpty()) {

                JSONArray postsArray = new JSONArray(result);
                // Appended to a copy that replaces posts, so the adapter's list is not changed off
                // the main thread.
                ArrayList newPosts = new ArrayList(posts);

                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postObject = postsArray.getJSONObject(i);
                    Post post = activity.postUtility.getPostFromJson(postObject, null, activity.signinManager);
                    if (activity.postUtility.isPostValid(post)) {

                        // Any loaded post whose getId() equals the new post's id sets the
                        // duplicate flag. The flag is never cleared in this loop, so it stays set
                        // for the rest of the batch and until loadMoreState is replaced.
                        for (int j = 0; j < newPosts.size(); j++) {

                            Post post1 = (Post) newPosts.get(j);
                            if (activity.postUtility.isPostValid(post1)) {
                                if (post1.getId().equals(post.getId())) {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }

                        // Example: a page [a, b, c] where b is already loaded appends a, sets the
                        // flag on b, publishes old posts plus a and returns false; c is never
                        // read. The false result makes the load-more worker skip its retry and the
                        // handler start a full refresh.
                        if (loadMoreState.isDuplicateFound()) {
                            posts = newPosts;
                            return false;
                        } else {
                            newPosts.add(post);
                        }
                    }
                }

                posts = newPosts;
                return true;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "loadmore_postjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Shows cached posts only when the cache's stored timestamp is newer than the refresh time
     * already held; the local cacheTimestamp below is that stored time and shadows the field,
     * which is reached as this.cacheTimestamp.
     */
    private void initializeCachePosts() {

        try {

            TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, postRequest.getCacheFile());
            String cacheResult = timestampedPreferences.getValue(postRequest.getCacheKey());
            long cacheTimestamp = timestampedPreferences.getTimestamp(postRequest.getCacheKey());

            // After a successful parse the refresh time becomes the cache's own time, so
            // resumeThreads measures the age of this data from when it was cached. The layout is
            // rebuilt even if parsing failed, which then shows the empty message.
            if (cacheResult != null && !cacheResult.isEmpty() && cacheTimestamp > this.cacheTimestamp.getRefreshTime()) {
                if (initializePostJsonArray(cacheResult)) {
                    this.cacheTimestamp.setRefreshTime(cacheTimestamp);
                }
                initializeLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Writes every loaded post back through postUtility.toJson in the same JSON array form that
     * initializePostJsonArray reads from the cache.
     */
    private void saveCachePosts() {

        try {

            if (posts != null) {

                JSONArray postsArray = new JSONArray();

                for (int i = 0; i < posts.size(); i++) {
                    Post c = (Post) posts.get(i);
                    JSONObject postObject = activity.postUtility.toJson(c);
                    postsArray.put(postObject);
                }

                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, postRequest.getCacheFile());
                timestampedPreferences.setValue(postRequest.getCacheKey(), postsArray.toString());
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the server's response string unchanged under the same file and key used by
     * saveCachePosts, so the most recent write of either kind is what the cache holds.
     */
    private void saveCachePostJson(String result) {

        try {

            if (result != null && !result.isEmpty()) {
                TimestampedPreferences timestampedPreferences = new TimestampedPreferences(activity, postRequest.getCacheFile());
                timestampedPreferences.setValue(postRequest.getCacheKey(), result);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Returns false after calling reinitialize when the signed-in id ("" when signed out) differs
     * from lastSignInId, telling the caller to stop; an exception here falls through and returns
     * true.
     */
    private boolean checkSignIn(boolean pull_refresh) {

        try {

            String last_signinid;

            if (activity.signinManager.isSignedIn()) {
                last_signinid = activity.signinManager.getId();
            } else {
                last_signinid = "";
            }

            if (!lastSignInId.equals(last_signinid)) {
                reinitialize(pull_refresh);
                return false;
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return true;
    }

    /**
     * Always stops the spinner. An empty or null list gets an empty adapter, a hidden RecyclerView
     * and a message chosen by sign-in state; otherwise a new adapter wraps the current posts list.
     */
    private void initializeLayout() {

        try {

            swipeRefreshLayout.setRefreshing(false);

            if (posts == null || posts.isEmpty()) {

                adapter = new CommunityHomeTab4Adapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);

                if (activity.signinManager.isSignedIn()) {
                    emptyView.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    emptyView.setText(getResources().getText(R.string.favorite_empty_signin));
                }

            } else {

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The scroll state is captured before the adapter is swapped and restored
                // afterwards, so rebuilding after a load-more or refresh keeps the user's place;
                // it is captured only once the first layout has been done.
                Parcelable scrollPos = null;
                if (recyclerView.getLayoutManager() != null && layoutRestored) {
                    scrollPos = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                adapter = new CommunityHomeTab4Adapter(posts, activity, this);
                recyclerView.setAdapter(adapter);

                if (!layoutRestored) {
                    layoutRestored = true;
                    // The first non-empty layout scrolls to position 0 after a 100 ms delay rather
                    // than restoring any state.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                }else if (scrollPos != null){
                    recyclerView.getLayoutManager().onRestoreInstanceState(scrollPos);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Worker body for a full refresh: marks the refresh state running, tries once, sleeps for the
     * serverurl_sleep resource and tries once more, then sends action 0 or 1 to initHandler. Any
     * exception, including one from the sleep, still sends action 1 so the spinner is stopped; the
     * running flag is cleared only after the message is sent.
     */
    private Runnable createInitializePostRunnable(boolean pull_refresh) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                cacheTimestamp.setRunning(true);

                if (runInitializePost(pull_refresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializePost(pull_refresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                initHandler.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                initHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "CommunityHomeTab4", "runnable_initializepost", e.getMessage(), 1, false, activity.lifecycleState);
            }

            cacheTimestamp.setRunning(false);
        };
    }

    /**
     * Worker body for paging; it records the list size before loading as "postsizebefore" so the
     * handler can count how many posts arrived. When the list is null no message is sent at all,
     * so the handler does not run.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                loadMoreState.getThreadState().setRunning(true);

                if (posts != null) {

                    int postsize = posts.size();

                    if (runLoadMorePost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", postsize);
                    } else {
                        // A duplicate means the server's paging no longer lines up with the list,
                        // so a retry would meet the same post; failure is reported at once
                        // instead.
                        if (!loadMoreState.isDuplicateFound()) {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                            if (runLoadMorePost()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("postsizebefore", postsize);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "CommunityHomeTab4", "runnable_loadmorepost", e.getMessage(), 1, false, activity.lifecycleState);
            }

            loadMoreState.getThreadState().setRunning(false);
        }
    };

    /**
     * Runs on the main thread. On success it stamps the refresh time and replaces loadMoreState,
     * clearing the blocked and duplicate flags and the paging timestamps; on failure it only logs.
     * Either way the layout is rebuilt from whatever posts holds.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        cacheTimestamp.setRefreshTime(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;

                    case 1:
                        new ErrorLogger().logError(activity, "CommunityHomeTab4", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                initializeLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "CommunityHomeTab4", "handler_initializepost", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Runs on the main thread after each load-more attempt. Paging is blocked first and unblocked
     * only by a success with a non-empty list, so after a plain failure the next loadMorePost call
     * just clears the block.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                loadMoreState.setBlocked(true);

                switch (action) {
                    case 0:
                        if (posts != null && !posts.isEmpty()) {
                            int postsize = bundle.getInt("postsizebefore");
                            // Fewer new posts than one page stamps the paging time, so
                            // loadMorePost then waits the serverurl_refresh interval before asking
                            // again. Example with a limit of 20: going from 40 to 52 adds 12,
                            // which is below 20, so the time is stamped; going from 40 to 60 adds
                            // 20 and leaves it unchanged.
                            if (posts.size() - postsize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                loadMoreState.getThreadState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setBlocked(false);
                        }
                        break;

                    case 1:
                        // A duplicate stops both workers and starts a full refresh with
                        // pull_refresh set, so the whole current length is re-fetched and the new
                        // loadMoreState it installs clears the duplicate flag.
                        if (loadMoreState.isDuplicateFound()) {
                            ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheTimestamp);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getThreadState());
                            refreshThread = new Thread(createInitializePostRunnable(true));
                            refreshThread.start();
                        } else
                            new ErrorLogger().logError(activity, "CommunityHomeTab4", "handler_loadmorepost", activity.getResources().getString(com.garmera.creative.R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                initializeLayout();

            } catch (Exception e) {
                new ErrorLogger().logError(activity, "CommunityHomeTab4", "handler_loadmorepost", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(message);
        }
    };

    /**
     * Pull-to-refresh forces a refresh check both here and in the host activity. Tapping the empty
     * message opens SignInActivity only when signed out; when signed in the tap does nothing.
     */
    private void initializeClickListeners() {

        try {

            swipeRefreshLayout.setOnRefreshListener(() -> {

                try {

                    resumeThreads(true);
                    activity.resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "CommunityHomeTab4", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }

            });

            emptyView.setOnClickListener(v -> {

                try {

                    if (!activity.signinManager.isSignedIn()) {
                        Intent signinActivity = new Intent(activity, SignInActivity.class);
                        startActivity(signinActivity);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "CommunityHomeTab4", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * The cast ties this fragment to CommunityHomeActivity hosts; every later method relies on
     * activity being set here.
     */
    @Override
    public void onAttach(Context context) {

        try {
            activity = (CommunityHomeActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab4", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    /**
     * On an exception the method returns null instead of the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        try {

            rootView = layoutInflater.inflate(R.layout.forum_home_tab, viewGroup, false);
            initializeVars();
            initializeClickListeners();

            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return null;
    }

    /**
     * Each resume may start a refresh through resumeThreads before the activity's banner handling
     * runs for this list; onResume, onPause and onDestroy pass 2, 0 and 1 to it.
     */
    @Override
    public void onResume() {
        try {
            resumeThreads(false);
            activity.handleBannerViewHolders(recyclerView, 2);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * Checks the sign-in id first; if it changed, reinitialize has already rerun this method with
     * fresh state, so nothing more is done here. Signed-out users skip loading, and a pull refresh
     * then only stops the spinner.
     */
    private void resumeThreads(boolean pull_refresh) {

        try {

            if (checkSignIn(pull_refresh)) {

                if (activity.signinManager.isSignedIn()) {

                    // A pull refresh compares against the serverurl_force_refresh interval and a
                    // resume against serverurl_refresh.
                    int timeout = pull_refresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    // The redraw is queued on the RecyclerView so it runs after pending layout; if
                    // it throws, the position is not reset and is tried again on the next
                    // signed-in resume.
                    if (pendingScrollPosition > -1) {
                        recyclerView.post(() -> {
                            try {
                                adapter.notifyItemChanged(pendingScrollPosition);
                                pendingScrollPosition = -1;
                            } catch (Exception ignored) {
                            }
                        });
                    }

                    // A refresh starts only when none is running and either the data is older than
                    // the interval or any of the four activity-wide change times is newer than the
                    // last refresh. Example: last refresh 30000 ms ago with a 10000 ms interval
                    // starts one. Both workers are stopped first so only the new one writes posts;
                    // the early return leaves the spinner for the handler to stop.
                    if (!cacheTimestamp.isRunning() &&
                            (System.currentTimeMillis() - cacheTimestamp.getRefreshTime() > timeout ||
                                    activity.postUpdateChecker.getLastEditRefresh() > cacheTimestamp.getRefreshTime() ||
                                    activity.postUpdateChecker.getLastFavoriteRefresh() > cacheTimestamp.getRefreshTime() ||
                                    activity.userRefresh.getLastEditRefresh() > cacheTimestamp.getRefreshTime() ||
                                    activity.userRefresh.getLastBlockedRefresh() > cacheTimestamp.getRefreshTime())) {

                        ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheTimestamp);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getThreadState());

                        refreshThread = new Thread(createInitializePostRunnable(false));
                        refreshThread.start();
                        return;
                    }
                }

                if (pull_refresh) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Public paging entry point. It acts only when neither worker is running and the paging time
     * is older than serverurl_refresh or any change timestamp is newer than it. A blocked or
     * duplicate state consumes the call: the block is cleared but the duplicate flag stays until a
     * full refresh replaces loadMoreState.
     */
    public void loadMorePost() {

        try {

            if (!loadMoreState.getThreadState().isRunning() &&
                    !cacheTimestamp.isRunning() &&
                    (System.currentTimeMillis() - loadMoreState.getThreadState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) ||
                            activity.postUpdateChecker.getLastEditRefresh() > loadMoreState.getThreadState().getRefreshTime() ||
                            activity.postUpdateChecker.getLastFavoriteRefresh() > loadMoreState.getThreadState().getRefreshTime() ||
                            activity.userRefresh.getLastEditRefresh() > loadMoreState.getThreadState().getRefreshTime() ||
                            activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getThreadState().getRefreshTime())) {

                if (loadMoreState.isBlocked() || loadMoreState.isDuplicateFound()) {
                    loadMoreState.setBlocked(false);
                    return;
                }

                ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheTimestamp);
                ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getThreadState());

                loadMoreThread = new Thread(loadMoreRunnable);
                loadMoreThread.start();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "loadmore_post", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Drops the current user's state when the sign-in id changes: stops both workers, shows the
     * spinner, installs a new layout manager and a hidden empty adapter, resets per-user fields
     * and runs resumeThreads. layoutRestored is not reset here, so the next list keeps the fresh
     * manager's scroll state instead of scrolling to the top.
     */
    public void reinitialize(boolean pull_refresh) {

        try {

            destroyThreads();
            swipeRefreshLayout.setRefreshing(true);

            recyclerView.setLayoutManager(activity.postUtility.createLayoutManager());

            adapter = new CommunityHomeTab4Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);

            initializeSignInVars();

            // initializeSignInVars has just stored the current id, so checkSignIn inside this call
            // passes and reinitialize does not run again.
            resumeThreads(pull_refresh);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Stops both workers through ThreadHelper together with their handlers and thread states; used
     * on sign-in change and on destroy.
     */
    private void destroyThreads() {

        try {

            ThreadHelper.stopThread(activity, refreshThread, initHandler, cacheTimestamp);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getThreadState());

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onPause() {
        try {
            activity.handleBannerViewHolders(recyclerView, 0);
        }
        catch (Exception e)
        {
            new app.core.ErrorLogger().logError(activity, "AuthorTab4", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    /**
     * Workers are stopped before the banner handling so neither starts more loads for a fragment
     * being destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            destroyThreads();
            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab4", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }
}
