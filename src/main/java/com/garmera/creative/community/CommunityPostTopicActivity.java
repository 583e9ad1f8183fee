/*
 * Shows a refreshable list of community posts for one topic, passed in the "topic" intent extra,
 * ordered by a sort order the user picks. Posts first come from a cache kept per topic and per
 * order, then from a background initialize fetch. Scrolling triggers load-more fetches that append
 * pages, using the current list size as the offset. Each worker thread fetches with one retry and
 * posts an action code to a main-looper handler: 0 for success and 1 for failure. The handler
 * updates the shared RefreshState and LoadMoreState and rebuilds the adapter. A sign-in change or
 * a new sort order goes through reinitialize, which resets the list, both states and the request
 * before fetching again.
 */
package com.garmera.creative.community;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.BannerViewHolder;

import analytics.ScreenTracker;
import app.http.RequestParam;
import app.http.RequestService;
import app.post.Post;
import app.post.PostRefreshStore;
import app.post.PostUtility;
import app.request.RequestBuilder;
import app.session.SignInManager;
import app.session.UserRefresh;

import com.garmera.creative.R;
import com.garmera.creative.search.SearchActivity;

import java.util.ArrayList;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityPostTopicActivity extends androidx.appcompat.app.AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;

    public RecyclerView recyclerView;

    private CommunityPostTopicAdapter postAdapter;

    private TextView emptyTextView;

    public SignInManager userSession;

    private RequestService requestSender;

    public PostUtility postTools;

    /**
     * Read once from the "topic" extra; it is sent as a request param and, upper-cased, becomes
     * part of the cache file name.
     */
    private String topic;

    /**
     * 1 matches the Recent radio button and 2 the Popular one in the sort dialog; it is sent as
     * the order param and is part of the cache file name.
     */
    private int sortOrder;

    /**
     * Raw list of Post objects used by both worker threads and handed to the adapter; it is null
     * until a parse succeeds and is set back to null by initializeSignInVar.
     */
    private ArrayList postList;

    /**
     * Starts false; initializeLayout sets it when the first non-empty list is shown, after which
     * reloads keep the scroll position instead of jumping to the top.
     */
    private boolean isFirstLoad;

    public PostRefreshStore postChangeTracker;

    public UserRefresh userRefresh;

    /**
     * Signed-in user id captured at the last state reset, or an empty string when signed out;
     * checkLastSignInId compares the current id against it.
     */
    private String lastSignInId;

    /**
     * Holds 0 after onStart and onResume, 1 after onPause and onStop, and 2 after onDestroy; it is
     * passed to every ErrorLogger call and checked before the sort dialog opens.
     */
    public int activityState;

    private Thread initializeThread;

    /**
     * Running flag and refresh time for the initialize fetch; resumeThreads compares that time
     * with the staleness limit and with the edit trackers.
     */
    public RefreshState initializeStatus;

    /**
     * Base request for this topic and order; each fetch adds its own limit params to the list
     * taken from a clone of it.
     */
    public RequestBuilder postRequest;

    private Thread loadMoreThread;

    /**
     * Adapter position that the next resumeThreads call redraws, or -1 when there is none.
     */
    public int scrollPosition;

    /**
     * Paging state with failed and duplicate flags plus its own RefreshState; a fresh instance
     * replaces it after each successful initialize and on every state reset.
     */
    private LoadMoreState loadMoreStatus;

    /**
     * Runs on the main thread with the initialize worker's result. Action 0 stamps the refresh
     * time and restarts paging with a fresh LoadMoreState, and action 1 logs the handler error.
     * The layout is rebuilt in both cases, which stops the spinner.
     */
    private final Handler initializeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0: {
                        initializeStatus.setRefreshTime(System.currentTimeMillis());
                        loadMoreStatus = new LoadMoreState();
                        break;
                    }
                    case 1: {
                        new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                    }
                }

                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "handler_initializepost", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Receives load-more results. The failed flag is set first and cleared only on success with a
     * non-empty list, so after a failure loadMorePost's next call only clears the flag.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                loadMoreStatus.setFailed(true);

                switch (action) {
                    case 0: {
                        if (postList != null && !postList.isEmpty()) {
                            int sizebefore = bundle.getInt("postsizebefore");

                            // A page shorter than the scroll limit stamps the load-more time,
                            // which makes loadMorePost wait serverurl_refresh before paging again.
                            // With a limit of 20 and 35 posts before, a reply that brings the list
                            // to 47 adds 12, so the stamp is set.
                            if ((postList.size() - sizebefore) < getResources().getInteger(R.integer.serverurl_scrolllimit))
                                loadMoreStatus.getRefreshState().setRefreshTime(System.currentTimeMillis());

                            loadMoreStatus.setFailed(false);
                        }
                        break;
                    }
                    case 1: {
                        // On a clash with an already loaded post, nothing is logged; instead both
                        // workers are stopped and a forced initialize reloads the list at its
                        // current length (see runInitializePost).
                        if (loadMoreStatus.isDuplicateFound()) {
                            ThreadHelper.stopThread(CommunityPostTopicActivity.this, initializeThread, initializeHandler, initializeStatus);
                            ThreadHelper.stopThread(CommunityPostTopicActivity.this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());

                            initializeThread = new Thread(createInitializeRunnable(true));
                            initializeThread.start();
                        } else
                            new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "handler_loadmorepost", getResources().getString(R.string.handler_error), 1, true, activityState);
                        break;
                    }
                }

                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "handler_loadmorepost", e.getMessage(), 1, true, activityState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds the initialize worker: one fetch, a single retry after serverurl_sleep ms on failure,
     * then action 0 or 1 sent to initializeHandler. The force flag only widens the request limit.
     */
    private Runnable createInitializeRunnable(boolean force) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                initializeStatus.setRunning(true);

                if (runInitializePost(force))
                    bundle.putInt("action", 0);
                else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitializePost(force))
                        bundle.putInt("action", 0);
                    else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);

                initializeHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);

                initializeHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "runnable_initializepost", e.getMessage(), 1, false, activityState);
            }

            initializeStatus.setRunning(false);
        };
    }

    /**
     * Load-more worker; it records the list size before fetching so the handler can count how many
     * posts the page added.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                loadMoreStatus.getRefreshState().setRunning(true);

                // With no list there is nothing to page from, and no message is sent at all.
                if (postList != null) {
                    int sizebefore = postList.size();

                    if (runLoadMorePost()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", sizebefore);
                    } else {
                        // A duplicate skips the retry and goes straight to action 1, which the
                        // handler turns into a forced reload.
                        if (! loadMoreStatus.isDuplicateFound()) {
                            Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                            if (runLoadMorePost()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("postsizebefore", sizebefore);
                            } else
                                bundle.putInt("action", 1);
                        } else
                            bundle.putInt("action", 1);
                    }

                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);

                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "runnable_loadmorepost", e.getMessage(), 1, false, activityState);
            }

            loadMoreStatus.getRefreshState().setRunning(false);
        }
    };

    /**
     * Stops both workers before the state they report to is replaced, then shows a hidden, empty
     * list with the spinner on. It rebuilds the sign-in state, request and cache before
     * resumeThreads fetches, so the request and cache file pick up the current sortOrder.
     */
    private void reinitialize(boolean force) {
        try {
            destroyThreads();

            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(postTools.createLayoutManager());

            if (postAdapter != null) postAdapter.destroy();
            postAdapter = new CommunityPostTopicAdapter(new ArrayList<>(), this);
            recyclerView.setAdapter(postAdapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);

            initializeSignInVar();
            resumeThreads(force);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "reinitialize", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Starts an initialize fetch when none is running and the data is stale or an edit tracker is
     * newer than the last refresh. A sign-in change is handled first: checkLastSignInId calls
     * reinitialize, which calls back here with matching ids, and the outer call then does nothing
     * more.
     */
    private void resumeThreads(boolean force) {
        try {
            if (checkLastSignInId(force)) {
                if (this.topic != null && ! this.topic.isEmpty()) {
                    // A pull to refresh uses serverurl_force_refresh as the staleness limit
                    // instead of serverurl_refresh.
                    int serverLimit = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    // Redraws the one item marked by scrollPosition on the view's next
                    // message-queue pass, then clears the mark.
                    if (scrollPosition > -1) {
                        recyclerView.post(() -> {
                            try {
                                if (postAdapter != null)
                                    postAdapter.notifyItemChanged(scrollPosition);
                                scrollPosition = -1;
                            } catch (Exception ignored) { }
                        });
                    }

                    // Example: with a limit of 60000 ms and the last refresh 90000 ms ago, the
                    // fetch starts. At 30000 ms it starts only if a post edit, user edit or block
                    // was recorded after that refresh.
                    if (! initializeStatus.isRunning() && ((System.currentTimeMillis() - initializeStatus.getRefreshTime() > serverLimit) || postChangeTracker.getLastEditRefresh() > initializeStatus.getRefreshTime() || userRefresh.getLastEditRefresh() > initializeStatus.getRefreshTime() || userRefresh.getLastBlockedRefresh() > initializeStatus.getRefreshTime())) {
                        ThreadHelper.stopThread(CommunityPostTopicActivity.this, initializeThread, initializeHandler, initializeStatus);
                        ThreadHelper.stopThread(CommunityPostTopicActivity.this, loadMoreThread, CommunityPostTopicActivity.this.loadMoreHandler, loadMoreStatus.getRefreshState());

                        // The worker is created with force false, so the request limit here is the
                        // plain scroll limit.
                        initializeThread = new Thread(createInitializeRunnable(false));
                        initializeThread.start();
                    } else if (force)
                        swipeRefreshLayout.setRefreshing(false);
                } else
                    FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "resume_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Fetches the first page and, on a parsable reply, replaces postList and caches the raw JSON.
     * It returns false on an empty reply, a parse failure or any exception.
     */
    private boolean runInitializePost(boolean force) {
        try {
            int limit;

            // A forced reload asks for the whole current list when it is longer than one page.
            // With a scroll limit of 20, 45 loaded posts request 45, while 15 posts request 20.
            if (postList != null && postList.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && force)
                limit = postList.size();
            else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList parameter = postRequest.clone().getParams();
            parameter.add(new RequestParam("limit", String.valueOf(limit)));

            String json = requestSender.executeRequest(parameter, true);

            if (json != null && !json.isEmpty()) {
                if (parsePostJsonArray(json)) {
                    saveCachedJson(json);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "run_initializepost", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Pages from the current list size as lastlimit, one scroll limit at a time: with 40 posts and
     * a limit of 20 it asks for lastlimit 40 and limit 20. A successful page rewrites the cache
     * from the whole in-memory list.
     */
    private boolean runLoadMorePost() {
        try {
            if (postList != null && !postList.isEmpty()) {
                ArrayList parameter = postRequest.clone().getParams();
                parameter.add(new RequestParam("lastlimit", String.valueOf(postList.size())));
                parameter.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String json = requestSender.executeRequest(parameter, true);

                if (json != null && !json.isEmpty()) {
                    if (parseLoadMorePosts(json)) {
                        saveCachedPosts();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "run_loadmorepost", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Always stops the spinner and swaps in a new adapter, since a parse may have replaced the
     * list object itself.
     */
    private void initializeLayout() {
        try {
            swipeRefreshLayout.setRefreshing(false);
            Parcelable recyclerViewState;

            if (postAdapter != null) postAdapter.destroy();

            if (postList != null && !postList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);

                // The scroll state is read before setAdapter replaces the adapter and restored
                // afterwards, so later reloads keep the reader's place.
                if (recyclerView.getLayoutManager() != null && isFirstLoad)
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                else
                    recyclerViewState = null;

                postAdapter = new CommunityPostTopicAdapter(postList, this);
                recyclerView.setAdapter(postAdapter);

                if (! isFirstLoad) {
                    isFirstLoad = true;
                    // The first list shown is scrolled to the top after a 100 ms delay.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else if (recyclerViewState != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            } else {
                // An empty or null list still gets an empty adapter so the old one is not left
                // attached, and the empty text is shown.
                postAdapter = new CommunityPostTopicAdapter(new ArrayList(), this);
                recyclerView.setAdapter(postAdapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Replaces postList with every element of the array, without the validity check that load-more
     * uses. An empty array returns true and leaves an empty list; an exception partway through
     * leaves the partly filled list and returns false.
     */
    private boolean parsePostJsonArray(String output) {
        try {
            if (output != null && !output.isEmpty()) {
                JSONArray jsonPostList = new JSONArray(output);
                postList = new ArrayList<>();

                for (int i1 = 0; i1 < jsonPostList.length(); i1++) {
                    JSONObject jsonPostDetails = jsonPostList.getJSONObject(i1);
                    Post postItem = postTools.getPostFromJson(jsonPostDetails, null, userSession);
                    postList.add(postItem);
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_postjsonarray", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Appends the page's valid posts to the existing list and skips invalid ones. It stops at the
     * first post whose id is already loaded and returns false with the duplicate flag set.
     */
    private boolean parseLoadMorePosts(String output) {
        try {
            if (postList != null && output != null && !output.isEmpty()) {
                JSONArray jsonPostList = new JSONArray(output);

                for (int i = 0; i < jsonPostList.length(); i++) {
                    JSONObject jsonPostDetails = jsonPostList.getJSONObject(i);
                    Post postItem = postTools.getPostFromJson(jsonPostDetails, null, userSession);

                    if (postTools.isPostValid(postItem)) {
                        // A clash is flagged when any loaded valid post has the same getId()
                        // value as the incoming one. Posts earlier in this response stay appended
                        // when a later one clashes, and the method returns false.
                        for (int ii = 0; ii < postList.size(); ii++) {
                            Post postCheck = (Post) postList.get(ii);
                            if (postTools.isPostValid(postCheck) && postCheck.getId().equals(postItem.getId()))
                                loadMoreStatus.setDuplicateFound(true);
                        }

                        if (loadMoreStatus.isDuplicateFound())
                            return false;

                        postList.add(postItem);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "loadmore_postjsonarray", e.getMessage(), 1, false, activityState);
        }

        return false;
    }

    /**
     * Back always leaves to home, and a pull to refresh runs resumeThreads with force, which
     * selects the force-refresh staleness limit.
     */
    private void initializeClick() {
        try {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(CommunityPostTopicActivity.this);
                    } catch (Exception e) {
                        new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }
                }
            });

            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "onRefresh", e.getMessage(), 2, true, activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * initializeVar finds views by id, so it runs after ThemeUtility.setTheme is given the
     * forum_topic layout; the click handlers then use the views it found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.forum_topic);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, getTheme()));

            initializeVar();
            initializeClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.toolbar_community, menu);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, activityState);
        }

        return true;
    }

    /**
     * Search opens SearchActivity with an empty query and tab 1; every branch falls through to the
     * superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home)
                FinishUtility.finishToHome(this);
            else if (item.getItemId() == R.id.action_search) {
                Bundle bundle = new Bundle();
                bundle.putString("search", "");
                bundle.putInt("tab", 1);

                Intent i = new Intent(this, SearchActivity.class);
                i.putExtras(bundle);
                startActivity(i);
            } else if (item.getItemId() == R.id.action_sort)
                showSortDialog();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the helpers, toolbar, list view and trackers, then reads the topic. Without a
     * non-empty topic the activity goes home and initializeSignInVar is not called, because
     * initializePostVars upper-cases the topic.
     */
    private void initializeVar() {
        try {
            userSession = new SignInManager(this);

            requestSender = new RequestService(this);

            postTools = new PostUtility(this);

            activityState = 0;

            Toolbar toolbarLayout = findViewById(R.id.toolbar_topic);
            setSupportActionBar(toolbarLayout);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_topic);
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_topic);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(postTools.createLayoutManager());

            postAdapter = null;
            isFirstLoad = false;

            emptyTextView = findViewById(R.id.textviewempty_topic);

            topic = null;
            // Recent order by default.
            sortOrder = 1;

            postChangeTracker = new PostRefreshStore(this);

            userRefresh = new UserRefresh(this);

            Bundle bundleUrl = getIntent().getExtras();
            if (bundleUrl != null)
                if (bundleUrl.getString("topic") != null)
                    topic = bundleUrl.getString("topic");

            if (topic != null && ! topic.isEmpty()) {
                setTitle(topic);
                initializeSignInVar();
            } else
                FinishUtility.finishToHome(this);

            new ScreenTracker(this).trackScreen("CommunityPostTopicActivity");
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Resets everything tied to the current user: the saved id, the list, both thread states and
     * the scroll mark. It then rebuilds the request and loads any cache, and the request must
     * exist before initializeCache reads its cache file and key.
     */
    private void initializeSignInVar() {
        try {
            if (userSession.isSignedIn())
                lastSignInId = userSession.getId();
            else
                lastSignInId = "";

            postList = null;

            initializeThread = null;
            initializeStatus = new RefreshState();

            loadMoreThread = null;
            loadMoreStatus = new LoadMoreState();

            scrollPosition = -1;

            initializePostVars();
            initializeCache();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_signinvar", e.getMessage(), 0, true, activityState);
        }
    }

    private void initializePostVars() {
        try {
            postRequest = new RequestBuilder(this);
            postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_topicpost"));
            postRequest.addParam(new RequestParam("topic", topic));
            postRequest.addParam(new RequestParam("order", String.valueOf(sortOrder)));
            // The cache file is per topic and order: topic "art" with order 2 gives the file
            // prefix followed by ART_2.
            postRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_posttopic_file) + topic.toUpperCase() + "_" + sortOrder);
            postRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_posttopic_key));
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_postvars", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Shows cached posts only when their saved timestamp is newer than the last refresh. Adopting
     * that timestamp as the refresh time makes resumeThreads measure staleness from when the cache
     * was written, so a recent cache can skip the network fetch.
     */
    private void initializeCache() {
        try {
            TimestampedPreferences preferences = new TimestampedPreferences(this, postRequest.getCacheFile());
            String output = preferences.getString3(postRequest.getCacheKey());
            long lastUpdate = preferences.getTimestamp(postRequest.getCacheKey());

            if (output != null && !output.isEmpty() && lastUpdate > initializeStatus.getRefreshTime()) {
                if (parsePostJsonArray(output))
                    initializeStatus.setRefreshTime(lastUpdate);
                // The layout is rebuilt even when parsing fails, which still stops the spinner.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "initialize_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * After a load-more, the cache holds the whole list converted back with toJson, in the same
     * file and key as the raw first page, so the next cache read restores every loaded page.
     */
    private void saveCachedPosts() {
        try {
            if (postList != null) {
                JSONArray jsonPostList = new JSONArray();

                for (int i1 = 0; i1 < postList.size(); i1++) {
                    JSONObject jsonPostDetails = postTools.toJson((Post) postList.get(i1));
                    jsonPostList.put(jsonPostDetails);
                }

                TimestampedPreferences preferences = new TimestampedPreferences(this, postRequest.getCacheFile());
                preferences.putString(postRequest.getCacheKey(), jsonPostList.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "update_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Stores the first-page reply exactly as received.
     */
    private void saveCachedJson(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences preferences = new TimestampedPreferences(this, postRequest.getCacheFile());
                preferences.putString(postRequest.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "update_cachepost", e.getMessage(), 1, false, activityState);
        }
    }

    /**
     * Returns true when the user is unchanged, treating signed out as an empty id. On a change it
     * reinitializes and returns false so the caller skips its own fetch; an exception also returns
     * true.
     */
    private boolean checkLastSignInId(boolean force) {
        try {
            String currentSignInId = userSession.isSignedIn() ? userSession.getId() : "";

            if (! lastSignInId.equals(currentSignInId)) {
                reinitialize(force);
                return false;
            } else
                return true;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "check_lastsigninid", e.getMessage(), 0, true, activityState);
        }

        return true;
    }

    /**
     * Opens only when BinaryUtility.isZeroOrOne accepts activityState. The dialog preselects the
     * radio button for the current order, and applying it sets sortOrder to 1 or 2 and
     * reinitializes so the request and cache file use the new order.
     */
    private void showSortDialog() {
        try {
            if (BinaryUtility.isZeroOrOne(activityState)) {
                androidx.appcompat.app.AlertDialog sortDialog;
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                sortDialog = dialogBuilder.create();

                LayoutInflater adbInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                if (adbInflater != null) {
                    View dialogView = adbInflater.inflate(R.layout.alertdialog_sort, null);

                    RadioButton radioButtonRecent = dialogView.findViewById(R.id.radioButtonRecent);
                    RadioButton radioButtonPopular = dialogView.findViewById(R.id.radioButtonPopular);

                    Button dialogButton = dialogView.findViewById(R.id.dialogButton);

                    if (sortOrder == 1) {
                        radioButtonRecent.setChecked(true);
                        radioButtonPopular.setChecked(false);
                    } else {
                        radioButtonRecent.setChecked(false);
                        radioButtonPopular.setChecked(true);
                    }

                    dialogButton.setOnClickListener(view -> {
                        try {
                            // While neither option is checked, the button does nothing and the
                            // dialog stays open.
                            if (radioButtonRecent.isChecked() || radioButtonPopular.isChecked()) {
                                if (radioButtonRecent.isChecked())
                                    sortOrder = 1;
                                else
                                    sortOrder = 2;

                                reinitialize(false);
                                sortDialog.dismiss();
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(CommunityPostTopicActivity.this, "CommunityPostTopicActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    });

                    sortDialog.setView(dialogView);
                    sortDialog.show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "show_sortdialog", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Called before state is replaced in reinitialize and during onDestroy; each worker is stopped
     * with its own handler and state.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.stopThread(this, initializeThread, initializeHandler, initializeStatus);
            ThreadHelper.stopThread(this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "destroy_threads", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Applies action 0 (pause), 1 (destroy) or 2 (resume) to each banner holder among the
     * RecyclerView's current child views. Other children and other action values are left alone.
     */
    public void handleViewHolderBanner(RecyclerView recyclerView, int action) {
        if (recyclerView != null) {
            try {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                        if (holder instanceof BannerViewHolder) {
                            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                            switch (action) {
                                case 0: {
                                    bannerHolder.pause();
                                    break;
                                }
                                case 1: {
                                    bannerHolder.destroy();
                                    break;
                                }
                                case 2: {
                                    bannerHolder.resume();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "CommunityPostTopicActivity", "handle_viewholderbanner", e.getMessage(), 0, true, activityState);
            }
        }
    }

    /**
     * Starts a load-more worker only when neither worker is running and the last load-more stamp
     * is older than serverurl_refresh or an edit tracker is newer. If the failed flag is set, this
     * call only clears it, so a failure costs one skipped call before paging resumes. A duplicate
     * flag blocks paging until loadMoreStatus is replaced.
     */
    public void loadMorePost() {
        try {
            if (! loadMoreStatus.getRefreshState().isRunning() && ! initializeStatus.isRunning() && ((System.currentTimeMillis() - loadMoreStatus.getRefreshState().getRefreshTime() > getResources().getInteger(R.integer.serverurl_refresh)) || postChangeTracker.getLastEditRefresh() > loadMoreStatus.getRefreshState().getRefreshTime() || userRefresh.getLastEditRefresh() > loadMoreStatus.getRefreshState().getRefreshTime() || userRefresh.getLastBlockedRefresh() > loadMoreStatus.getRefreshState().getRefreshTime())) {
                if (! loadMoreStatus.isFailed() && ! loadMoreStatus.isDuplicateFound()) {
                    ThreadHelper.stopThread(CommunityPostTopicActivity.this, initializeThread, initializeHandler, initializeStatus);
                    ThreadHelper.stopThread(CommunityPostTopicActivity.this, loadMoreThread, loadMoreHandler, loadMoreStatus.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else
                    loadMoreStatus.setFailed(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "loadmore_post", e.getMessage(), 0, true, activityState);
        }
    }

    /**
     * Each return to the screen re-checks sign-in and staleness before resuming the adapter and
     * the visible banners.
     */
    @Override
    public void onResume() {
        try {
            activityState = 0;
            resumeThreads(false);
            if (postAdapter != null) postAdapter.resume();
            handleViewHolderBanner(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            activityState = 1;
            if (postAdapter != null) postAdapter.pause();
            handleViewHolderBanner(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        try {
            activityState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activityState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onStop", e.getMessage(), 0, true, activityState);
        }

        super.onStop();
    }

    /**
     * Sets state 2 first so errors logged during teardown carry it, and stops the workers before
     * releasing the adapter, banners and sign-in manager.
     */
    @Override
    public void onDestroy() {
        try {
            activityState = 2;

            destroyThreads();
            if (postAdapter != null) postAdapter.destroy();

            handleViewHolderBanner(recyclerView, 1);

            userSession.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "CommunityPostTopicActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }

        super.onDestroy();
    }

    public void surtic() {}
}
