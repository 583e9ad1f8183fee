/*
 * Shows the posts linked to one shared post, which is read from the launching intent's extras, and
 * closes itself when that post is invalid or the user is not signed in. On creation it builds the
 * request and cache paths and fills the list from the cache first. Each resume may start a
 * background thread that fetches the list from the server, decrypts and parses it into postList,
 * and rewrites the cache. That thread reports to a main-thread handler, which stamps the refresh
 * time and rebuilds the adapter. The state field (0 visible, 1 paused or stopped, 2 destroyed) is
 * passed to every ErrorLogger call.
 */
package com.garmera.creative.community;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;

import comment.CommentTracker;
import common.ActivityHelper;
import common.CacheManager;
import common.ContentViewHelper;
import app.core.ErrorLogger;
import event.EventTracker;
import http.HttpRequest;
import like.LikeTracker;
import network.CryptoHelper;
import network.HttpRequester;
import notification.NotificationFactory;
import post.Post;
import post.PostFactory;
import post.PostTracker;
import share.ShareTracker;
import threads.LoadState;
import threads.ThreadHelper;
import user.SessionChecker;
import user.UserSession;
import user.UserTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every lifecycle and helper method wraps its body in try/catch and hands failures to ErrorLogger,
 * so an error is logged instead of crashing the screen.
 */
public class CommunityPostSharedActivity extends AppCompatActivity {

    /**
     * onResume compares each tracker's last-update time with loadState's refresh time to decide
     * whether to reload. The trackers are created only when the post is valid and the user is
     * signed in.
     */
    public LikeTracker likeTracker;
    public CommentTracker commentTracker;
    public PostTracker postTracker;
    public UserTracker userTracker;
    public ShareTracker shareTracker;
    public EventTracker eventTracker;
    public UserSession user;
    public HttpRequester requester;
    public CryptoHelper crypto;
    public CacheManager cache;
    /**
     * Rebuilt by initializePostVars on creation and on each valid resume. It carries the URL, the
     * id and user params, and the cache folder and file paths.
     */
    public HttpRequest request;
    public PostFactory factory;
    public RecyclerView recyclerView;
    /**
     * 0 after start or resume, 1 after pause or stop, 2 after destroy.
     */
    public int state;
    /**
     * Stays null until a parse succeeds, and is then replaced as a whole list rather than edited
     * in place.
     */
    private List<Post> postList;
    private CommunityPostSharedAdapter adapter;
    /**
     * False until the first non-empty layout. The first such layout scrolls to the top, and later
     * ones restore the saved scroll state.
     */
    private boolean hasLayout;
    private ProgressBar progressBar;
    private TextView emptyView;
    private Post sharedPost;
    private Thread loadThread;
    /**
     * loadState holds the last refresh time and a running flag for the fetch thread. cacheState
     * only flags a cache write in progress.
     */
    public LoadState loadState;
    public LoadState cacheState;
    /**
     * -1 means no pending item. A value of 0 or more makes onResume post
     * updateItemAtScrollPosition, which sets it back to -1.
     */
    public int scrollPosition;

    /** @noinspection ALL*/ public void citrus() {}

    /**
     * Bound to the main looper, so updateLayout touches views on the UI thread even though
     * messages come from loadThread. The "action" value is 0 for a successful fetch and 1 for a
     * failed one.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                int action = message.getData().getInt("action");
                switch (action) {
                    // Stamping the time here means the next onResume skips reloading until the
                    // interval passes or a tracker reports a newer update.
                    case 0: loadState.setRefreshTime(System.currentTimeMillis()); break;
                    // Failure is logged, but execution falls through to updateLayout, so the
                    // progress bar still hides and the cached or empty view shows.
                    case 1: new ErrorLogger().logError(CommunityPostSharedActivity.this, "CommunityPostSharedActivity", "handler_initializepostshared", getResources().getString(R.string.handler_error), 1, true, state);
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityPostSharedActivity.this, "CommunityPostSharedActivity", "handler_initializepostshared", e.getMessage(), 1, true, state);
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ContentViewHelper.applyLayout(this, R.layout.community_shared);
            initializeVars();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onCreate", e.getMessage(), 0, true, state);
        }
    }

    @Override
    public void onStart() {
        try {
            state = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onStart", e.getMessage(), 0, true, state);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            state = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onStop", e.getMessage(), 0, true, state);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        try {
            state = 0;
            SessionChecker.check(this, user);
            if (user.isSignedIn()) {
                // The post is re-checked on every resume, because a failed check in initializeVars
                // only closes the activity and leaves the trackers and loadState unset.
                if (factory.checkPostValid(sharedPost)) {
                    initializePostVars();
                    // Posted to the RecyclerView so it runs after the current layout pass.
                    if (scrollPosition > -1) recyclerView.post(this::updateItemAtScrollPosition);
                    if (!loadState.isRunning()) {
                        // Example: if the refresh was 30,000 ms ago and the configured interval is
                        // 60,000, a reload happens only if some tracker updated after that
                        // refresh.
                        long millis = System.currentTimeMillis() - loadState.getRefreshTime();
                        if (millis > getResources().getInteger(R.integer.serverurl_refresh) || postTracker.getLastUpdate() > loadState.getRefreshTime() || userTracker.getLastUpdate() > loadState.getRefreshTime() || userTracker.getLastStateUpdate() > loadState.getRefreshTime() || eventTracker.getLastUpdate() > loadState.getRefreshTime() || commentTracker.getLastUpdate() > loadState.getRefreshTime() || likeTracker.getLastUpdate() > loadState.getRefreshTime() || shareTracker.getLastUpdate() > loadState.getRefreshTime()) {
                            // Any earlier thread is stopped before a new one starts, so only one
                            // fetch writes postList and the cache at a time.
                            ThreadHelper.stopThread(this, loadThread, handler, loadState);
                            // Passing false makes requestPosts use the base scroll limit instead
                            // of the current list size.
                            loadThread = new Thread(createLoadTask(false));
                            loadThread.start();
                        }
                    }
                }
            }
            else ActivityHelper.close(this);
            if (adapter != null) adapter.onResume();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onResume", e.getMessage(), 0, true, state);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            state = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onPause", e.getMessage(), 0, true, state);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            state = 2;
            // Called before the adapter and session are torn down, so the fetch thread is stopped
            // before the objects it uses go away.
            ThreadHelper.stopThread(this, loadThread, handler, loadState);
            if (adapter != null) adapter.onDestroy();
            user.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onDestroy", e.getMessage(), 0, true, state);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar's up arrow closes the activity the same way a failed session check does.
            if (id == android.R.id.home) {
                ActivityHelper.close(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "onOptionsItemSelected", e.getMessage(), 0, true, state);
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCachedPosts() {
        try {
            // The current refresh time is passed along with the path. Only a non-null, non-empty
            // result is parsed.
            String response = cache.readCache(request.getCacheFilePath(), loadState.getRefreshTime());
            if (response != null && !response.isEmpty()) {
                // On a good parse, the refresh time becomes the cache file's modification time. A
                // tracker update newer than the cache then forces a network reload on resume.
                if (parsePosts(response)) loadState.setRefreshTime(cache.getLastModified(request.getCacheFilePath()));
                // Runs even when parsing failed, so the progress bar is hidden and the empty view
                // shows.
                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "initialize_cachepostshared", e.getMessage(), 1, false, state);
        }
    }

    private void updateLayout() {
        try {
            progressBar.setVisibility(View.GONE);
            if (postList != null && postList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Parcelable recyclerViewState = null;
                // The scroll state is saved before the adapter is replaced, because setting a new
                // adapter would otherwise lose the position.
                if (recyclerView.getLayoutManager() != null && hasLayout) recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                adapter = new CommunityPostSharedAdapter(postList, this);
                recyclerView.setAdapter(adapter);
                if (!hasLayout) {
                    hasLayout = true;
                    // The 100 ms delay lets the first layout finish before scrolling.
                    recyclerView.postDelayed(this::scrollRecyclerToTop, 100);
                }
                else if (recyclerViewState != null) recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "initialize_layout", e.getMessage(), 0, true, state);
        }
    }

    private boolean parsePosts(String response) {
        try {
            if (response != null && !response.isEmpty()) {
                // The server and cache text is encrypted. It is decrypted first and must be a JSON
                // array with one object per post.
                JSONArray array = new JSONArray(crypto.decrypt(response));
                List<Post> list = new ArrayList<>();
                for (int x = 0; x < array.length(); x++) {
                    JSONObject post = array.getJSONObject(x);
                    Post item = factory.getPostFromJson(post, null, user);
                    list.add(item);
                }
                // Assigned only after every element parses. An exception leaves the previous list
                // untouched and returns false.
                postList = list;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "initialize_postsharedjsonarray", e.getMessage(), 1, false, state);
        }
        return false;
    }

    private void initializePostVars() {
        try {
            request = new HttpRequest();
            request.setUrl(getResources().getString(R.string.serverurl_phppost) + "get_sharedpost.php");
            request.addParam("id", sharedPost.getId());
            request.addParam("user", user.getId());
            request.setCacheFolderPath(this.getCacheDir() + getResources().getString(R.string.cachefolderpath_postshared));
            // Example: user "7" and post "42" give the folder path followed by "POSTSHARED_7_42",
            // so each user and post pair has its own cache file.
            request.setCacheFilePath(request.getCacheFolderPath() + "POSTSHARED_" + user.getId() + "_" + sharedPost.getId());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "initialize_postsharedvars", e.getMessage(), 0, true, state);
        }
    }

    @SuppressLint("InflateParams")
    private void initializeVars() {
        try {
            user = new UserSession(this);
            requester = new HttpRequester(this);
            crypto = new CryptoHelper(this);
            cache = new CacheManager(this);
            factory = new PostFactory(this);
            state = 0;
            Toolbar toolbar = findViewById(R.id.toolbar_communityshared);
            setSupportActionBar(toolbar);
            setTitle(getResources().getString(R.string.quotes));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.r(true);
                actionBar.s(true);
            }
            postList = null;
            recyclerView = findViewById(R.id.recycler_communityshared);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(factory.createLayoutManager());
            adapter = null;
            hasLayout = false;
            progressBar = findViewById(R.id.progressbar_communityshared);
            emptyView = findViewById(R.id.textviewempty_communityshared);
            Bundle bundle = getIntent().getExtras();
            // The post is built only when the extras contain an "id"; otherwise sharedPost stays
            // null and the validity check below fails.
            if (bundle != null) { if (bundle.getString("id") != null) sharedPost = factory.getPostFromBundle(bundle, user); }
            if (factory.checkPostValid(sharedPost) && user.isSignedIn()) {
                eventTracker = new EventTracker(this);
                likeTracker = new LikeTracker(this);
                commentTracker = new CommentTracker(this);
                postTracker = new PostTracker(this);
                userTracker = new UserTracker(this);
                shareTracker = new ShareTracker(this);
                loadThread = null;
                loadState = new LoadState();
                cacheState = new LoadState();
                initializePostVars();
                // The cached list is shown immediately, before any network fetch from onResume.
                loadCachedPosts();
            }
            else ActivityHelper.close(this);
            scrollPosition = -1;
            NotificationFactory ntfctfactory = new NotificationFactory(this);
            // Registers this screen under its class name with NotificationFactory.
            ntfctfactory.register("CommunityPostSharedActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "initialize_var", e.getMessage(), 0, true, state);
        }
    }

    /**
     * Passing true keeps the current list length as the limit, so items already loaded beyond the
     * base limit are fetched again.
     */
    public void reinitializePosts() {
        try {
            ThreadHelper.stopThread(this, loadThread, handler, loadState);
            loadThread = new Thread(createLoadTask(true));
            loadThread.start();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "reinitialize_postshared", e.getMessage(), 0, true, state);
        }
    }

    private void scrollRecyclerToTop() {
        recyclerView.i1(0);
    }

    private void updateItemAtScrollPosition() {
        try {
            adapter.l(scrollPosition);
            // Reset only after the adapter call succeeds; any exception is ignored and the
            // position stays pending.
            scrollPosition = -1;
        } catch (Exception ignored) { }
    }

    private void loadPostsInBackground(final boolean restore) {
        final Bundle bundle = new Bundle();
        Message message = Message.obtain();
        try {
            // Setting the running flag stops onResume from starting a second fetch while this one
            // runs.
            loadState.setRunning(true);
            if (!requestPosts(restore)) {
                // One retry after a configured pause; action 1 is sent only if both attempts fail.
                Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                if (!requestPosts(restore)) bundle.putInt("action", 1);
                else bundle.putInt("action", 0);
            }
            else bundle.putInt("action", 0);
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, still sends action 1 so the UI leaves
            // its loading state.
            bundle.putInt("action", 1);
            message.setData(bundle);
            handler.sendMessage(message);
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "runnable_initializepostshared", e.getMessage(), 1, false, state);
        }
        // Cleared on every path, after the message has been queued.
        loadState.setRunning(false);
    }

    private boolean requestPosts(boolean restore) {
        try {
            if (user.isSignedIn()) {
                // Example with a scroll limit of 20: a list of 35 with restore true asks for 35,
                // with restore false asks for 20, and a list of 15 asks for 20 either way.
                int limit = postList != null &&  postList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && restore ? postList.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

                // The limit is appended to the request's parameter list as a name followed by its
                // value.
                ArrayList<String> params = request.getParams();
                params.add("limit");
                params.add(String.valueOf(limit));

                // A blocking call, run only on loadThread.
                String response = requester.execute(request.getUrl(), params);
                // The cache is written only when the response decrypts and parses, so a bad
                // response never replaces good cached data.
                if (parsePosts(response)) {
                    updateCache(response);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "run_initializepostshared", e.getMessage(), 1, false, state);
        }
        return false;
    }

    private Runnable createLoadTask(final boolean restore) {
        // Wraps the fetch so each new Thread gets its own restore flag.
        return () -> loadPostsInBackground(restore);
    }

    private void updateCache(String response) {
        try {
            // cacheState stays running only for the duration of the write, and is cleared even if
            // writing throws.
            cacheState.setRunning(true);
            cache.writeCache(request.getCacheFolderPath(), request.getCacheFilePath(), response, false);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostSharedActivity", "update_cachepostshared", e.getMessage(), 1, false, state);
        }
        cacheState.setRunning(false);
    }
}
