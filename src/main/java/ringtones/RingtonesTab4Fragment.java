/*
 * Shows the signed-in user's favorite ringtones in a swipe-to-refresh list, and fills it first
 * from a stored JSON copy when that copy is newer than the last refresh. Two background threads
 * fetch from the server. The initialize runnable replaces the whole list and reports to
 * initHandler. The load-more runnable appends one page and reports to loadMoreHandler. Both
 * handlers run on the main looper and rebuild the layout from the shared ringtones list. The cache
 * RefreshState and loadMoreState hold running flags and refresh times that decide when a new
 * thread may start. A different signed-in user found on resume resets every field and starts over.
 */
package ringtones;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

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
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.request.RequestBuilder;
import app.http.RequestParam;
import threads.RefreshState;
import threads.LoadMoreState;
import threads.ThreadHelper;
import ringtones.Ringtone;
import app.ringtones.RingtonesTab4Adapter;

public class RingtonesTab4Fragment extends Fragment {

    /**
     * Set by the cast in onAttach and used for resources, the user session, HTTP requests, update
     * trackers and error logging.
     */
    private RingtonesActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RingtonesTab4Adapter adapter;
    /**
     * False until the first non-empty layout scrolls to the top. After that, each adapter swap
     * saves and restores the scroll position instead.
     */
    private boolean scrolledToTop;
    private TextView emptyView;
    /**
     * User id captured when the fields were last reset, or the empty string when signed out.
     * checkLastSignInId compares it with the current session to detect an account change.
     */
    private String lastSignInId;
    private Thread initThread;
    /**
     * Running flag and refresh time of the full reload. Its refresh time is also compared with the
     * stored cache timestamp.
     */
    public RefreshState cache;
    /**
     * Raw list of Ringtone objects. It is null until parsed, replaced whole by parseRingtones and
     * appended to by parseMoreRingtones.
     */
    private ArrayList ringtones;
    /**
     * Holds the base request parameters and the preferences file and key for the stored JSON. Each
     * fetch takes the parameters of a clone and adds its own limit values.
     */
    public RequestBuilder cacheRequest;
    private Thread loadMoreThread;
    /**
     * Paging state: its own RefreshState plus a blocked flag and a duplicate-found flag.
     */
    private LoadMoreState loadMoreState;

    /**
     * Receives the initialize thread's result on the main thread. Action 0 stamps the cache
     * refresh time with now and installs a new LoadMoreState, so paging starts over for the
     * replaced list. Action 1 logs the handler error. In both cases the layout is rebuilt from
     * whatever ringtones holds.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");
                switch (action) {
                    case 0:
                        cache.setRefreshTime(System.currentTimeMillis());
                        loadMoreState =  new LoadMoreState();
                        break;
                    case 1:
                        new ErrorLogger().logError(activity, "RingtonesTab4", "handler_initializeringtones",getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab4", "handler_initializeringtones", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on loadMoreThread. It tries one page, and if that fails without a duplicate it waits
     * serverurl_sleep milliseconds and tries once more. On success the size before the fetch goes
     * with the message so the handler can count the new items. If ringtones is null, no message is
     * sent.
     */
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle data = new Bundle();
            Message msg = Message.obtain();
            try {
                // Set before any request so loadMoreRingtones refuses to start a second page fetch
                // meanwhile.
                loadMoreState.getRefreshState().setRunning(true);
                if (ringtones != null) {
                    int sizeBefore = ringtones.size();
                    if (runLoadMoreRingtones()) {
                        data.putInt("action", 0);
                        data.putInt("ringtonessizebefore", sizeBefore);
                    } else if (!loadMoreState.isDuplicateFound()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (runLoadMoreRingtones()) {
                            data.putInt("action", 0);
                            data.putInt("ringtonessizebefore", sizeBefore);
                        } else {
                            data.putInt("action", 1);
                        }
                    } else {
                        data.putInt("action", 1);
                    }
                    msg.setData(data);
                    loadMoreHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // An exception still posts action 1, so the main thread rebuilds the layout and
                // clears the spinner.
                data.putInt("action", 1);
                msg.setData(data);
                loadMoreHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "RingtonesTab4", "runnable_loadmoreringtones", e.getMessage(), 1, false, activity.lifecycleState);
            }
            // Reached after both the normal path and the catch, so the flag never stays set after
            // the thread ends.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Blocks further paging first and unblocks it only after a successful page on a non-empty
     * list. A failed page with a duplicate triggers a full reload. A failed page without a
     * duplicate only logs.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle data = msg.getData();
                int action = data.getInt("action");
                loadMoreState.setLoadMoreBlocked(true);
                switch (action) {
                    case 0:
                        if (ringtones != null && !ringtones.isEmpty()) {
                            int sizeBefore = data.getInt("ringtonessizebefore");
                            // fewer new items than a page means the end of the list was reached
                            if ((ringtones.size() - sizeBefore) < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                // Example: with a scroll limit of 20 and 40 items before, a page
                                // that adds 12 gives 12 < 20. The paging refresh time becomes now,
                                // so loadMoreRingtones waits for serverurl_refresh or for a newer
                                // tracked update.
                                loadMoreState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                            }
                            loadMoreState.setLoadMoreBlocked(false);
                        }
                        break;
                    case 1:
                        // a duplicate means the list changed on the server, so reload it whole
                        if (loadMoreState.isDuplicateFound())  {
                            // Both threads are stopped before the reload starts. The reload is
                            // forced so it asks for as many items as are already shown.
                            ThreadHelper.destroyThread(activity, initThread, initHandler, cache);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            initThread = new Thread(createInitializeRunnable(true));
                            initThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "RingtonesTab4", "handler_loadmoreringtones", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                }
                // Runs after either action, so appended items appear with the scroll position
                // kept.
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab4", "handler_loadmoreringtones", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflates the tab, finds the views, resets the per-user state (which may show stored data or
     * the empty text), then attaches listeners. On an exception it logs and returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.ringtones_tab, container, false);
            initializeViews();
            initializeClickListeners();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    /**
     * Pauses the adapter and passes code 0 to the activity's banner handling. onResume passes 2
     * and onDestroy passes 1.
     */
    @Override
    public void onPause() {
        try {
            if (adapter != null) {
                adapter.pause();
            }
            activity.handleBannerViewHolder(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            if (adapter != null) {
                adapter.pause();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "onStop", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onStop();
    }

    /**
     * resumeThreads(false) either resets everything for a changed user or starts a reload once the
     * normal refresh interval has passed or a tracked edit, favorite or user update is newer.
     */
    @Override
    public void onResume() {
        try {
            resumeThreads(false);
            activity.handleBannerViewHolder(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * The context must be a RingtonesActivity. A failed cast is logged and activity stays unset.
     */
    @Override
    public void onAttach(Context context) {
        try {
            activity = (RingtonesActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Stops both threads before releasing the adapter, so no handler rebuilds the layout with a
     * released adapter afterwards.
     */
    @Override
    public void onDestroy() {
        try {
            destroyThreads();
            if (adapter != null) {
                adapter.release();
            }
            activity.handleBannerViewHolder(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }

    /**
     * Starts a page fetch only when neither thread is running and the paging refresh time is older
     * than serverurl_refresh, or older than any edit, favorite or user update the activity tracks.
     */
    public void loadMoreRingtones() {
        try {
            if (!loadMoreState.getRefreshState().isRunning() && !cache.isRunning() && ((System.currentTimeMillis() - loadMoreState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh)) ||
                    activity.lastUpdateTracker.getLastEditRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.lastUpdateTracker.getLastFavoriteRefresh() > loadMoreState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastUpdate() > loadMoreState.getRefreshState().getRefreshTime())) {
                // A call that finds the blocked or duplicate flag set clears the blocked flag and
                // starts nothing. Only a call that finds neither flag set fetches.
                if (loadMoreState.isLoadMoreBlocked() || loadMoreState.isDuplicateFound()) {
                    loadMoreState.setLoadMoreBlocked(false);
                } else {
                    ThreadHelper.destroyThread(activity, initThread, initHandler, cache);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "loadmore_ringtones", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Shows the spinner, installs a new layout manager and an empty, hidden adapter, hides the
     * empty text, resets all state for the current user and then resumes the threads.
     */
    public void reinitialize(boolean forceRefresh) {
        try {
            destroyThreads();
            swipeRefresh.setRefreshing(true);
            recyclerView.setLayoutManager(activity.ringtonesUtility.createLayoutManager());
            if (adapter != null) {
                adapter.release();
            }
            adapter = new RingtonesTab4Adapter(new ArrayList(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            // This updates lastSignInId before resumeThreads runs. The nested checkLastSignInId
            // therefore passes and does not call reinitialize again.
            initializeSignInVars();
            resumeThreads(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void destroyThreads() {
        try {
            ThreadHelper.destroyThread(activity, initThread, initHandler, cache);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Configures the list with a fixed size and no item animator. adapter is left null so the
     * first initializeLayout has nothing to release.
     */
    private void initializeViews() {
        try {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_ringtonestab);
            swipeRefresh.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_ringtonestab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.ringtonesUtility.createLayoutManager());
            adapter = null;
            scrolledToTop = false;
            emptyView = rootView.findViewById(R.id.textviewempty_ringtonestab);
            initializeSignInVars();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Resets the list, threads and states for whoever is signed in now. When signed in,
     * initializeRingtonesVars must run first, because initializeCacheRingtones reads the file and
     * key it sets. When signed out, no request is built and the layout shows the sign-in prompt.
     */
    private void initializeSignInVars () {
        try {
            if (activity.userSession.isSignedIn()) {
                lastSignInId = activity.userSession.getUserId();
            } else {
                lastSignInId = "";
            }
            ringtones = null;
            initThread = null;
            cache = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();
            if (activity.userSession.isSignedIn()) {
                initializeRingtonesVars();
                initializeCacheRingtones();
            } else {
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initializeCacheRingtones() {
        try {
            // The local variable named cache shadows the field, so the field is reached as
            // this.cache.
            TimestampedPreferences ts = new TimestampedPreferences(activity, cacheRequest.getCacheFile());
            String cache = ts.getString3(cacheRequest.getCacheKey());
            long timestamp = ts.getTimestamp(cacheRequest.getCacheKey());
            // Example: if the stored copy is five minutes old and serverurl_refresh is longer, the
            // refresh time becomes that timestamp. A later non-forced resume then skips the
            // network unless a tracked update is newer.
            if (cache != null && !cache.isEmpty() && timestamp > this.cache.getRefreshTime()) {
                if (parseRingtones(cache)) {
                    this.cache.setRefreshTime(timestamp);
                }
                // Runs even when parsing fails, showing whatever ringtones then holds.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void initializeRingtonesVars() {
        try {
            cacheRequest = new RequestBuilder(activity);
            // The request body asks for the favorite ringtones. Paging limits are added per fetch,
            // not here.
            cacheRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "favorite/get_favoriteringtones"));
            cacheRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            cacheRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonestab4_key));
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_ringtonesvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Pull-to-refresh forces a refresh in this tab and in the activity. Tapping the empty text
     * opens sign-in only when signed out.
     */
    private void initializeClickListeners() {
        try {
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesTab4", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
            emptyView.setOnClickListener(view -> {
                try {
                    if (!activity.userSession.isSignedIn()) {
                        startActivity(new Intent(activity, SignInActivity.class));
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesTab4", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * A forced refresh uses serverurl_force_refresh as the age threshold, and a plain resume uses
     * serverurl_refresh. When a thread starts, the method returns and initHandler's
     * initializeLayout later turns the spinner off.
     */
    private void resumeThreads(boolean forceRefresh) {
        try {
            if (checkLastSignInId(forceRefresh)) {
                if (activity.userSession.isSignedIn())  {
                    int refresh = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    if (!cache.isRunning() && ((System.currentTimeMillis() - cache.getRefreshTime() > refresh) || activity.lastUpdateTracker.getLastEditRefresh() > cache.getRefreshTime() || activity.lastUpdateTracker.getLastFavoriteRefresh() > cache.getRefreshTime() || activity.userRefresh.getLastUpdate() > cache.getRefreshTime())) {
                        ThreadHelper.destroyThread(activity, initThread, initHandler, cache);
                        ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        initThread = new Thread(createInitializeRunnable(forceRefresh));
                        initThread.start();
                        return;
                    }
                }
                // No thread was started, so a forced refresh turns the spinner off here.
                if (forceRefresh) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Returns true when the signed-in id is unchanged. After an account change it reinitializes
     * and returns false. An exception also returns true.
     */
    private boolean checkLastSignInId(boolean forceRefresh) {
        try {
            String signInId = "";
            if (activity.userSession.isSignedIn()) {
                signInId = activity.userSession.getUserId();
            }
            if (!lastSignInId.equals(signInId)) {
                reinitialize(forceRefresh);
                return false;
            }
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return true;
    }

    /**
     * Releases the old adapter before each replacement. With no items, the text reads
     * favorite_empty when signed in or favorite_empty_signin otherwise.
     */
    private void initializeLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            if (adapter != null) {
                adapter.release();
            }
            if (ringtones == null || ringtones.isEmpty()) {
                adapter = new RingtonesTab4Adapter(new ArrayList(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                if (activity.userSession.isSignedIn()) {
                    emptyView.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    emptyView.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The position is saved only after the first show, because the first show scrolls
                // to item 0 instead.
                Parcelable parcelable = (recyclerView.getLayoutManager() != null && scrolledToTop) ?
                        recyclerView.getLayoutManager().onSaveInstanceState() : null;
                adapter = new RingtonesTab4Adapter(ringtones, activity, this);
                recyclerView.setAdapter(adapter);
                if (!scrolledToTop) {
                    scrolledToTop = true;
                    // The 100 ms delay lets the new adapter lay out before the smooth scroll.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else if (parcelable != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Example with a scroll limit of 20: a forced refresh with 45 shown sends limit 45. Unforced,
     * or with 15 shown, it sends 20. Success needs a non-empty response that parses, and then the
     * raw JSON is stored.
     */
    private boolean runInitializeRingtones(boolean forceRefresh) {
        try {
            // on a forced refresh reload as many items as are already shown
            int convertSize = ringtones != null && ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh ?
                    ringtones.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            ArrayList<RequestParam> params = cacheRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(convertSize)));
            String json = activity.httpRequester.execute(params, true);
            if (json != null && !json.isEmpty()) {
                if (parseRingtones(json)) {
                    updateCacheRingtones(json);
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "run_initializeringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Replaces ringtones with a new list built from every array element, without the validity or
     * duplicate checks used for pages. An empty array yields an empty list and true. A failure
     * partway leaves a partly filled list and returns false.
     */
    private boolean parseRingtones(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                JSONArray ringtonesJsonArray = new JSONArray(json);
                ringtones = new ArrayList<>();
                for (int i = 0; i<ringtonesJsonArray.length();i++) {
                    JSONObject ringtoneJsonObjet = ringtonesJsonArray.getJSONObject(i);
                    Ringtone ringtone = activity.ringtonesUtility.getRingtoneFromJson(ringtoneJsonObjet, null);
                    ringtones.add(ringtone);
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Stores the raw response under the cache key. initializeCacheRingtones reads it back together
     * with its timestamp.
     */
    private void updateCacheRingtones(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences ts = new TimestampedPreferences(activity, cacheRequest.getCacheFile());
                ts.putString(cacheRequest.getCacheKey(), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "update_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Uses the same two-try pattern as loadMoreRunnable but without the duplicate check, and it
     * always posts a message to initHandler.
     */
    private Runnable createInitializeRunnable(boolean forceRefresh) {
        return () -> {
            Bundle data = new Bundle();
            Message msg = Message.obtain();
            try {
                // While set, this flag stops resumeThreads and loadMoreRingtones from starting new
                // threads.
                cache.setRunning(true);
                if (runInitializeRingtones(forceRefresh)) {
                    data.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeRingtones(forceRefresh)) {
                        data.putInt("action", 0);
                    } else {
                        data.putInt("action", 1);
                    }
                }
                msg.setData(data);
                initHandler.sendMessage(msg);
            } catch (Exception e) {
                data.putInt("action", 1);
                msg.setData(data);
                initHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "RingtonesTab4", "runnable_initializeringtones", e.getMessage(), 1, false, activity.lifecycleState);
            }
            cache.setRunning(false);
        };
    }

    /**
     * Example: with 40 shown and a scroll limit of 20, it sends lastlimit=40 and limit=20. A null
     * or empty list returns false without a request. On success the stored copy is rewritten from
     * the whole list.
     */
    private boolean runLoadMoreRingtones() {
        try {
            if (ringtones != null && !ringtones.isEmpty()) {
                ArrayList<RequestParam> params = cacheRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(ringtones.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String json = activity.httpRequester.execute(params, true);
                if (json != null && !json.isEmpty()) {
                    if (parseMoreRingtones(json)) {
                        updateCacheFromList();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "run_loadmoreringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Serializes every Ringtone back to JSON, so the stored copy holds all loaded pages and not
     * only the last response.
     */
    private void updateCacheFromList() {
        try {
            if (ringtones != null) {
                JSONArray ringtonesJsonArray = new JSONArray();
                for (int i = 0; i < ringtones.size(); i++) {
                    ringtonesJsonArray.put(activity.ringtonesUtility.getRingtoneJson((Ringtone) ringtones.get(i)));
                }
                TimestampedPreferences ts = new TimestampedPreferences(activity, cacheRequest.getCacheFile());
                ts.putString(cacheRequest.getCacheKey(), ringtonesJsonArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "update_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    /**
     * Skips invalid incoming items. Each valid one is compared by id with every valid existing
     * item. A match sets the duplicate flag and returns false, but items appended earlier from the
     * same response stay. Example: for a response [A, B] where B is already shown, A is appended,
     * the flag is set and the method returns false.
     */
    private boolean parseMoreRingtones(String json) {
        try {
            if (ringtones != null && json != null && !json.isEmpty()) {
                JSONArray ringtonesJsonArray = new JSONArray(json);
                for (int i = 0; i < ringtonesJsonArray.length(); i++) {
                    JSONObject ringtoneJsonObjet = ringtonesJsonArray.getJSONObject(i);
                    Ringtone ringtone = activity.ringtonesUtility.getRingtoneFromJson(ringtoneJsonObjet, null);
                    if (activity.ringtonesUtility.isRingtoneValid(ringtone)) {
                        for (int j = 0; j < ringtones.size(); j++) {
                            Ringtone ringtoneLoop = (Ringtone) ringtones.get(j);
                            if (activity.ringtonesUtility.isRingtoneValid(ringtoneLoop) && ringtoneLoop.getId().equals(ringtone.getId())) {
                                loadMoreState.setDuplicateFound(true);
                            }
                        }
                        if (loadMoreState.isDuplicateFound()) {
                            return false;
                        } else {
                            ringtones.add(ringtone);
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab4", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }
}
