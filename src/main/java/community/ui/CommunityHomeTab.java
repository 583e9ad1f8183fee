/*
 * Shows a swipe-refreshable list of posts from the server, with a timestamped preferences cache
 * keyed by sort order. onCreateView builds the views and calls resetSignInState, which rebuilds
 * the request and shows any cached JSON newer than postCache. onResume and swipe-to-refresh go
 * through resumeLoading, which starts a background fetch thread when the data is stale or edits or
 * blocks happened after the last refresh. loadMorePost pages further on a second thread. Both
 * worker threads replace posts and report back through main-looper handlers that redraw via
 * updateLayout, while postCache and loadMoreState hold the running flags and refresh times both
 * sides read.
 */
package community.ui;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;
import app.post.Post;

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
import com.garmera.creative.community.CommunityHomeActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;

public class CommunityHomeTab extends Fragment {

    //Layout variables
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private View rootView;
    private CommunityHomeTab1Adapter adapter;
    /**
     * Stays false until the first non-empty render, which scrolls to the top; later renders
     * restore the saved scroll state instead.
     */
    private boolean layoutReady;

    //Utility variables
    private CommunityHomeActivity activity;
    /**
     * Replaced as a whole rather than edited in place; null means nothing is loaded yet, and
     * paging does nothing while it is null or empty.
     */
    private ArrayList<Post> posts;
    /**
     * -1 means no item is pending; otherwise resumeLoading redraws that one item and resets it to
     * -1.
     */
    public int scrollPosition;
    /**
     * Empty string when signed out; isSameSignIn compares the current account against it to detect
     * a switch.
     */
    private String lastSignInId;
    /**
     * Holds the running flag and the time of the last full load; resumeLoading, loadMorePost and
     * the cache loader all compare against this time.
     */
    public RefreshState postCache;
    /**
     * Carries the failed and duplicate flags plus its own RefreshState for paging; it is replaced
     * after each successful full load, which clears those flags.
     */
    private LoadMoreState loadMoreState;
    public RequestBuilder postRequest;
    private Thread postThread;
    private Thread loadMoreThread;

    /**
     * Runs on the main thread and receives action 0 (success) or 1 (failure) from the runnable
     * built by createFetchRunnable.
     */
    private final Handler postHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
			try {
                int i_msg = msg.getData().getInt("action");

                // Stamping the time as now keeps resumeLoading from refetching until the interval
                // passes, and a fresh LoadMoreState lets paging start again after an earlier
                // failure or duplicate stop.
                if (i_msg == 0) {
					//activity finish successfully the process to load initialize posts into array
					//json post successfully loaded
                    postCache.setRefreshTime(System.currentTimeMillis());
                    loadMoreState = new LoadMoreState();
                } else if (i_msg == 1) {
					//activity finish with error the process to load initialize posts into array
                    new ErrorLogger().logError(activity, "CommunityHomeTab1", "handler_initializepost", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                }

                // Runs on both outcomes, so the refresh spinner also stops after a failure.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "CommunityHomeTab1", "handler_initializepost", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };
	
	/**
	 * Receives action 0 or 1 from loadMoreRunnable, plus postsizebefore on success.
	 */
	private final Handler loadMoreHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
			try {
                Bundle bundle = msg.getData();
				int i_msg = bundle.getInt("action");

                // Set up front and cleared only on success with a non-empty list, so after any
                // other outcome the next loadMorePost call just clears the flag instead of
                // fetching.
                loadMoreState.setFailed(true);

                if (i_msg == 0) {
					//activity finish successfully the process to load more posts
					//json post successfully loaded
                    if (posts != null && !posts.isEmpty()) {
					
						//controllo numero di posts aggiunti alla fine per vedere se vale la pena continuare ls scroll
                        int i_postsizebefore = bundle.getInt("postsizebefore");
                        // For example, with 40 posts before and 52 after, 12 were added.
                        int i_postadded = posts.size() - i_postsizebefore;
                        
                        // A page shorter than the scroll limit means the list has run out;
                        // stamping the paging refresh time now blocks further paging until
                        // serverurl_refresh elapses. With a limit of 20, adding 12 stamps it,
                        // while adding 20 does not.
                        if (i_postadded < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                            loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
						}
						
                        loadMoreState.setFailed(false);
					}
				} else if (i_msg == 1) {
					//activity finish with error the process to load more posts
                    if (loadMoreState.isDuplicateFound()) {
                        ThreadHelper.destroyThread(activity, postThread, postHandler, postCache);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                        postThread = new Thread(createFetchRunnable(true));
                        postThread.start();
                    } else {
                        new ErrorLogger().logError(activity, "CommunityHomeTab1", "handler_loadmorepost", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                    }
				}

                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "CommunityHomeTab1", "handler_loadmorepost", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on a worker thread started by loadMorePost and reports through loadMoreHandler.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // Marked running so loadMorePost will not start a second paging thread meanwhile.
                loadMoreState.getRefreshState().setRunning(true);

                if (posts != null) {
					//recuperiamo il numero attuale di posts per verificare dopo se sono stati aggiunti dei posts
                    int i_postsizebefore = posts.size();

                    if (fetchMorePosts()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("postsizebefore", i_postsizebefore);
                    } else if (!loadMoreState.isDuplicateFound()) {

						Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (fetchMorePosts()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("postsizebefore", i_postsizebefore);
                        } else {
                            bundle.putInt("action", 1);
						}
					} else {
						bundle.putInt("action", 1);
					}
					
                    // When posts is null no message is sent, so the handler does not run for that
                    // call.
                    msg.setData(bundle);
                    loadMoreHandler.sendMessage(msg);
				}
			} catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "CommunityHomeTab1", "runnable_loadmorepost", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Reached on every path, including after an exception, so paging is never left marked
            // as running.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Returns false after reinitializing when the account differs from lastSignInId, so the caller
     * skips its own work. reinitialize calls resumeLoading, which reaches this method again with
     * the ids now equal. An exception here returns true.
     */
    private boolean isSameSignIn(boolean force) {
        try {
            String s_signinid;

            if (activity.signinManager.isSignedIn())
                s_signinid = activity.signinManager.getId();
            else
                s_signinid = "";

            if (!lastSignInId.equals(s_signinid)) {

                reinitialize(force);

                return false;

            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return true;
    }

    /**
     * Stops both worker threads with their handlers and states; used before a reset and on
     * destroy.
     */
    private void destroyThreads() {
        try {
            ThreadHelper.destroyThread(activity, postThread, postHandler, postCache);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Shows cached JSON only when it was written after postCache's refresh time, so the cache is
     * not reapplied over data that is already newer.
     */
    private void initializeCachedPosts() {
        try {
            TimestampedPreferences prefs = new TimestampedPreferences(activity, postRequest.getCacheFile());
            String json = prefs.getString(postRequest.getCacheKey());
            long timestamp = prefs.getTimestamp(postRequest.getCacheKey());

            if ((json != null && !json.isEmpty()) && timestamp > postCache.getRefreshTime()) {
                if (parsePosts(json)) {
                    // Uses the cache's own timestamp rather than now, so resumeLoading still sees
                    // how old the cached data is and fetches once it exceeds the interval.
                    postCache.setRefreshTime(timestamp);
                }

                updateLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void setupRefreshListener(){
        try {
            // A pull passes force=true, which selects the force-refresh interval in resumeLoading
            // instead of the normal one.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeLoading(true);

                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "CommunityHomeTab1", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Touches views, so it is called on the main thread, from the handlers and from the cache
     * loader.
     */
    private void updateLayout(){
        try {

            swipeRefresh.setRefreshing(false);
			
			if(posts != null && !posts.isEmpty()){
				recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // A new adapter is set on each call, so the layout manager's state is saved first
                // and restored afterwards to keep the scroll position.
                Parcelable layoutState = null;

                if (recyclerView.getLayoutManager() != null && layoutReady)
                    layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

                adapter = new CommunityHomeTab1Adapter(posts, activity, CommunityHomeTab.this);
                recyclerView.setAdapter(adapter);

                if (!layoutReady) {
                    layoutReady = true;
                    // The first render scrolls to the top after a 100 ms delay, posted to the
                    // RecyclerView.
                    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100);
                } else {
                    if (layoutState != null)
                        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                }

			} else {
                // An empty list still gets a new adapter over an empty list, so rows from an
                // earlier list are not left on screen.
                adapter = new CommunityHomeTab1Adapter(new ArrayList<>(), activity, CommunityHomeTab.this);
                recyclerView.setAdapter(adapter);
				recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
		} catch (Exception e) {
			new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
		}
	}
	
	/**
	 * Replaces posts with a fresh list built from the JSON array and returns true; on null or
	 * empty input the old list is kept and false is returned.
	 */
	private boolean parsePosts(String json) {
		try {
			
			if(json != null && !json.isEmpty()) {
				JSONArray jalist = new JSONArray(json);
                posts = new ArrayList<>();

				for(int i=0; i<jalist.length(); i++){
					JSONObject jpost = jalist.getJSONObject(i);
                    Post post = activity.postUtility.getPostFromJson(jpost, null, activity.signinManager);
					posts.add(post);
				}

				return true;
			}	
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_postjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Holds only the shared parameters; fetches clone it before adding limit or lastlimit, so
     * those never pile up in postRequest. The cache key gets sortOrder appended, so each sort
     * order caches its own list.
     */
    private void initializeRequest(){
        try {
            postRequest = new RequestBuilder(activity);
            postRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "post/get_typepost"));
            postRequest.addParam(new RequestParam("type", String.valueOf(0)));
            postRequest.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            postRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_posttab_file));
            postRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_posttab1_key) + activity.sortOrder);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_postvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Resets all per-account state. The request must be rebuilt before initializeCachedPosts,
     * which reads its cache file and key.
     */
    private void resetSignInState() {
        try {
            if (activity.signinManager.isSignedIn())
                lastSignInId = activity.signinManager.getId();
            else
                lastSignInId = "";

            // Cleared so the previous account's posts are not paged from or redrawn.
            posts = null;

            postThread = null;
            postCache = new RefreshState();

            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            scrollPosition = -1;

            initializeRequest();
            initializeCachedPosts();
		} catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
		}
	}
	
	/**
	 * The spinner is turned on here and stays on until the first updateLayout call.
	 */
	private void initializeViews(){
		try {
            
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_communityhometab);
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_communityhometab);
			recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
			recyclerView.setLayoutManager(activity.postUtility.createLayoutManager());

            adapter = null;
            layoutReady = false;

            emptyView = rootView.findViewById(R.id.textviewempty_communityhometab);
			
			resetSignInState();
		} catch (Exception e) {
			new ErrorLogger().logError(activity, "CommunityHomeTab1", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
		}
	}
	
	/**
	 * Appends onto a copy and, once a post already in the list comes back, stops, keeps what was
	 * appended so far and returns false. That return skips caching and leads the handler to
	 * reload. Posts failing isPostValid are skipped. For example, holding A,B,C with a response
	 * D,C,E gives A,B,C,D and false.
	 */
	private boolean appendNewPosts(String json) {
		try {
		
			if(posts != null && (json != null && !json.isEmpty())) {
				JSONArray jalist = new JSONArray(json);
				// appended to a copy that replaces posts, so the adapter's list is not changed off the main thread
				ArrayList<Post> newPosts = new ArrayList<>(posts);

				for(int i=0; i<jalist.length(); i++){
					JSONObject jpost = jalist.getJSONObject(i);
                    Post post = activity.postUtility.getPostFromJson(jpost, null, activity.signinManager);

                    if (activity.postUtility.isPostValid(post)) {
                        //stop appending when a post already in the list comes back
                        for (int k = 0; k < newPosts.size(); k++) {
                            Post post_check = newPosts.get(k);

                            if (activity.postUtility.isPostValid(post_check)) {
                                if (post_check.getId().equals(post.getId())) {
                                    loadMoreState.setDuplicateFound(true);
                                }
                            }
                        }

                        if (loadMoreState.isDuplicateFound()) {
                            posts = newPosts;
                            return false;
                        }

                        newPosts.add(post);
                    }
                }
				
				posts = newPosts;
				return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "loadmore_postjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
	}
	
	/**
	 * force picks the force-refresh interval instead of the normal one.
	 */
	private void resumeLoading(boolean force) {
		try {
            if (isSameSignIn(force)) {
                int i_time = force ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                // The redraw is posted to the RecyclerView so it runs on the main thread, and
                // scrollPosition is reset there afterwards.
                if (scrollPosition > -1) {
                    recyclerView.post(() -> {
                        try {
                            if (adapter != null) {
                                adapter.notifyItemChanged(scrollPosition);
                            }

                            scrollPosition = -1;
                        } catch (Exception ignored) {

                        }
                    });
                }

                // Fetches when no full fetch is running and either the data is older than the
                // interval or an edit or block was recorded after the last refresh.
                if ((!postCache.isRunning() && ((System.currentTimeMillis() - postCache.getRefreshTime() > i_time) || activity.postUpdateChecker.getLastEditRefresh() > postCache.getRefreshTime() || activity.userRefresh.getLastEditRefresh() > postCache.getRefreshTime() || activity.userRefresh.getLastBlockedRefresh() > postCache.getRefreshTime()))) {

                    ThreadHelper.destroyThread(activity, postThread, postHandler, postCache);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    // refresh=false requests a single page, replacing any deeper list already
                    // scrolled to.
                    postThread = new Thread(createFetchRunnable(false));
                    postThread.start();

                } else {
                    // Nothing to fetch on a forced refresh, so the spinner started by the swipe is
                    // stopped here.
                    if (force) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Requests one page, unless refresh is set and more than a page is held, in which case it
     * requests every held post. With a limit of 20, holding 45 with refresh requests 45, while
     * holding 15 requests 20.
     */
    private boolean fetchPosts(boolean refresh) {
        try {
            int i_limit = 0;

            if (posts != null && posts.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && refresh)
                i_limit = posts.size();
            else
                i_limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<RequestParam> params = postRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(i_limit)));

            // Blocking call on the worker thread; on success the parsed list replaces posts and
            // the raw response is cached as it came.
            String json = activity.serverRequest.executeRequest(params, true);

            if (json != null && !json.isEmpty()) {
                if (parsePosts(json)) {
                    saveCachedJson(json);

                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "run_initializepost", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Uses the current count as the offset. For example, holding 40 sends lastlimit 40 and limit
     * equal to the scroll limit.
     */
    private boolean fetchMorePosts() {
        try {
            if (posts != null && !posts.isEmpty()) {
                ArrayList<RequestParam> params = postRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(posts.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String json = activity.serverRequest.executeRequest(params, true);

                if (json != null && !json.isEmpty()) {
                    if (appendNewPosts(json)) {
                        // The whole merged list is reserialized rather than caching the raw page,
                        // so the cache holds every post shown.
                        saveCachedPosts();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "run_loadmorepost", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    /**
     * Builds the full-fetch job, which tries once more after serverurl_sleep and always posts an
     * action to postHandler.
     */
    private Runnable createFetchRunnable(boolean refresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {
                postCache.setRunning(true);

                if (fetchPosts(refresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (fetchPosts(refresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                postHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                postHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "CommunityHomeTab1", "runnable_initializepost", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Cleared on every path so resumeLoading and loadMorePost can start work again.
            postCache.setRunning(false);
        };
    }

    /**
     * Overwrites the same key fetchPosts writes, so the next initializeCachedPosts sees the
     * appended list.
     */
    private void saveCachedPosts() {
        try {
			if(posts != null) {
                JSONArray ja_posts = new JSONArray();

				for(int i=0;i< posts.size();i++) {
                    JSONObject jpost = activity.postUtility.toJson(posts.get(i));
					ja_posts.put(jpost);
				}

				new TimestampedPreferences(activity, postRequest.getCacheFile()).putString(postRequest.getCacheKey(), ja_posts.toString());
			}
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Stores the server response as received; an empty response leaves the previous cache in
     * place.
     */
    private void saveCachedJson(String json) {
        try {
            if(json != null && !json.isEmpty()) {
                new TimestampedPreferences(activity, postRequest.getCacheFile()).putString(postRequest.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "update_cachepost", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    @Override
    public void onPause() {
		try {
            activity.handleBannerViewHolders(recyclerView, 0);
		} catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab1", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
		}
		
		super.onPause();
    }

    @Override
    public void onResume() {
        // Uses the normal interval, so returning to the tab refetches only when data is stale or
        // edits or blocks happened since.
        try {
            resumeLoading(false);

            activity.handleBannerViewHolders(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onResume();
    }

    /**
     * Starts paging only when neither thread is running and either the paging interval has passed
     * since its refresh time or an edit or block is newer than it. After the end of the list is
     * stamped, this holds paging back for serverurl_refresh.
     */
    public void loadMorePost() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !postCache.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.postUpdateChecker.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastBlockedRefresh() > loadMoreState.getRefreshState().getRefreshTime())) {

                // A failed state is cleared without fetching, so the following call can retry. A
                // duplicate state stays until a full load replaces loadMoreState.
                if (!loadMoreState.isFailed() && !loadMoreState.isDuplicateFound()) {

                    // A running full fetch is stopped too, so only one thread writes posts at a
                    // time.
                    ThreadHelper.destroyThread(activity, postThread, postHandler, postCache);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());

                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();

                } else {
                    loadMoreState.setFailed(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "loadmore_post", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Threads are stopped first so stale work cannot write into the new state. A fresh layout
     * manager and empty adapter hide the old account's posts, then resetSignInState reads the new
     * account and resumeLoading fetches for it.
     */
    public void reinitialize(boolean force) {
        try {
                
            destroyThreads();

            swipeRefresh.setRefreshing(true);

            recyclerView.setLayoutManager(activity.postUtility.createLayoutManager());

            adapter = new CommunityHomeTab1Adapter(new ArrayList<>(),  activity, CommunityHomeTab.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);

            emptyView.setVisibility(View.GONE);

            resetSignInState();
            
            resumeLoading(force);

		} catch (Exception e) {
			new ErrorLogger().logError(activity, "CommunityHomeTab1", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
		}
	}

    @Override
    public void onAttach(Context context) {
		try {
			// The host must be a CommunityHomeActivity; every other method reaches its shared
			// helpers through this field.
			activity = (CommunityHomeActivity) context;
		} catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorTab1", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
			// On an exception null is returned, so no view is shown for this tab.
			rootView = inflater.inflate(R.layout.forum_home_tab, container, false);
			
			initializeViews();
            setupRefreshListener();

            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            return null;
		}
	}
	
	@Override
    public void onDestroy() {
        try {
            // Stops both worker threads before the fragment goes away, so their handlers get no
            // further results.
            destroyThreads();

            activity.handleBannerViewHolders(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "CommunityHomeTab1", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onDestroy();
    }
}
