/*
 * Shows a signed-in user's ringtone list from a server request in a swipe-refreshable
 * RecyclerView, caching each result in timestamped preferences so a cached list can appear before
 * the network answers. Full refreshes and page loads each run on their own background thread; the
 * thread fills ringtoneList, then posts a Message to a main-looper Handler that updates timing
 * state and rebuilds the adapter through initializeLayout. refreshState and paginationState hold
 * the running flags, last-success times and the duplicate and error flags that decide when
 * resumeThreads and loadMoreRingtones may start a new thread. A change of signed-in user, checked
 * on each resume, discards all of this state and rebuilds it through reinitialize.
 */
package app.ringtones;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.http.RequestParam;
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
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ringtones.Ringtone;

/**
 * Must be attached to a RingtonesActivity, whose session, HTTP requester, ringtone utility and
 * update timestamps nearly every method reads; most methods also assume onCreateView has already
 * found the views.
 */
public class RingtonesFollowingTab extends Fragment {

    //Initialize var
    private RingtonesActivity activity;

    private View rootView;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RingtonesTab3Adapter adapter;
    /**
     * False until the first non-empty layout is built, which schedules a scroll to the top; after
     * that, each rebuild restores the previous scroll position instead. Reset only in
     * initializeVars.
     */
    private boolean scrollPending;

    private TextView emptyText;

    /**
     * User id seen when the state was last built, or an empty string when signed out; compared on
     * each resume to detect a sign-in change.
     */
    private String lastSignInId;
    /**
     * Raw list of Ringtone objects, null until the first successful parse. A refresh replaces it
     * with a newly parsed list and a page load replaces it with an extended copy; the adapter is
     * given the current reference on the main thread.
     */
    private ArrayList ringtoneList;

    /**
     * Running flag and time of the last successful full refresh; the time is also set to the cache
     * write time when a newer cached list is loaded.
     */
    public RefreshState refreshState;
    private Thread refreshThread;
    /**
     * Holds the load-more running flag and time plus the duplicate and error flags; replaced by a
     * fresh instance after each successful refresh and on each sign-in reset.
     */
    private LoadMoreState paginationState;
    private Thread loadMoreThread;
    /**
     * Base request parameters plus cache file and key; built only while signed in, so every method
     * that reads it assumes a signed-in state.
     */
    public RequestBuilder requestBuilder;
    //End initialize var

    //Check sign in
    private boolean isSignInUnchanged(boolean forceRefresh){
        // Returns true when the user id matches lastSignInId. Otherwise it rebuilds everything
        // through reinitialize and returns false so the caller stops; reinitialize's own call to
        // resumeThreads then finds the ids equal, so this check does not recurse. Any exception
        // counts as unchanged.
        try {
            String currentSignInId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";
            if (lastSignInId.equals(currentSignInId)) return true;
            reinitialize(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
            return true;
        }
        return false;
    }

    //Destroy threads
    private void destroyThreads(){
        try {
            // Both threads are stopped together, because a rebuild or destroy invalidates the list
            // and states either thread would write.
            ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, refreshState);
            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, paginationState.getRefreshState());
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Initialize cache
    private void initializeCache(){
        try {
            // Reads the file and key set in initializeRingtonesVars, so requestBuilder must be
            // built first.
            TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
            String json = sharedPreferences.getString(requestBuilder.getCacheKey());
            long updateTime = sharedPreferences.getTimestamp(requestBuilder.getCacheKey());
            // A cached list is used only if it was written after the last successful refresh. When
            // it parses, refreshTime takes the cache write time, so resumeThreads measures its
            // interval from when that data was stored.
            if (json != null && !json.isEmpty() && updateTime > refreshState.getRefreshTime()) {
                if (parseRingtonesJson(json))
                    refreshState.setRefreshTime(updateTime);
                // Runs even when parsing fails, so the spinner shown by initializeVars is hidden
                // and the empty view appears.
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    //Initialize click listeners
    private void initializeClickListeners(){
        try {
            // Pull-to-refresh forces a reload here and in the activity; if no refresh starts,
            // resumeThreads hides the spinner itself.
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesTab3", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            emptyText.setOnClickListener(view -> {
                try {
                    // The empty message doubles as a sign-in prompt only while signed out; when
                    // signed in, a tap does nothing.
                    if (!activity.userSession.isSignedIn()) {
                        Intent signInActivity = new Intent(activity, SignInActivity.class);
                        startActivity(signInActivity);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "RingtonesTab3", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Initialize layout
    private void initializeLayout(){
        try {
            // Every rebuild ends the spinner, whether the list came from cache, a refresh or a
            // page load.
            swipeRefresh.setRefreshing(false);
            // A new adapter is created on every rebuild, so the previous one is destroyed first.
            if (adapter != null) adapter.destroy();

            if (ringtoneList != null && !ringtoneList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                Parcelable recyclerViewState = null;
                // The scroll position is captured before setAdapter resets it, and only once the
                // first scroll to the top has already been scheduled.
                if (recyclerView.getLayoutManager() != null && scrollPending) {
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                adapter = new RingtonesTab3Adapter(ringtoneList, activity, this);
                recyclerView.setAdapter(adapter);

                // First non-empty build: scroll to the top after a short delay so the new adapter
                // can lay out first. Later builds, such as after a page is appended, restore the
                // saved state so the visible position is kept.
                if (!scrollPending) {
                    scrollPending = true;
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                } else {
                    if (recyclerViewState != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                }
            } else {
                // An empty adapter is set, so the list still has an adapter while it is hidden.
                adapter = new RingtonesTab3Adapter(new ArrayList(), activity, this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);

                // Signed in, an empty list means the request returned nothing; signed out, nothing
                // was requested and the text asks the user to sign in.
                if (activity.userSession.isSignedIn()) {
                    emptyText.setText(getResources().getText(R.string.ringtones_empty));
                } else {
                    emptyText.setText(getResources().getText(R.string.ringtones_emptyfriends_signin));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Parse ringtones JSON
    private boolean parseRingtonesJson(String json) {
        try {
            // Returns false for null, empty or unparseable input. Unlike loadMoreFromJson, it
            // keeps every element, with no validity or duplicate check; it runs on the main thread
            // for the cache and on the refresh thread for responses.
            if (json == null || json.isEmpty()) return false;

            JSONArray jarray = new JSONArray(json);
            ringtoneList = new ArrayList();

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobject = jarray.getJSONObject(i);
                Ringtone ringtone = activity.ringtonesUtility.parseRingtone(jobject, null);
                ringtoneList.add(ringtone);
            }

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_ringtonesjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
            return false;
        }
    }

    //Initialize ringtones var
    private void initializeRingtonesVars(){
        try {
            //Initialize ringtones url var
            requestBuilder = new RequestBuilder(activity);
            // The body parameter names the server action, and order comes from the activity's
            // current sort order.
            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_followingringtones"));
            requestBuilder.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            requestBuilder.setCacheFile(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            // The sort order is appended to the key, so each order keeps its own cached list; with
            // order 2, the key is the resource string followed by 2.
            requestBuilder.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonestab3_key) + activity.sortOrder);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_ringtonesvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Initialize sign in var
    private void initializeSignInVars(){
        try {
            // Recorded first, so the next isSignInUnchanged compares against this rebuild.
            lastSignInId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";

            // Drops the list and thread references and starts fresh states, so no time or flag
            // from a previous user carries over.
            ringtoneList = null;
            refreshThread = null;
            refreshState = new RefreshState();
            loadMoreThread = null;
            paginationState = new LoadMoreState();

            // Signed out, no request is built and the sign-in prompt is shown at once;
            // resumeThreads then starts no thread.
            if (activity.userSession.isSignedIn()) {
                initializeRingtonesVars();
                initializeCache();
            } else {
                initializeLayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Initialize var
    private void initializeVars(){
        try {
            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_ringtonestab);
            // The spinner shows from creation until the first initializeLayout call ends it.
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_ringtonestab);
            recyclerView.setHasFixedSize(true);
            // With no item animator, replacing the whole adapter on each rebuild does not animate.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.ringtonesUtility.createLayoutManager());
            adapter = null;
            scrollPending = false;

            emptyText = rootView.findViewById(R.id.textviewempty_ringtonestab);

            initializeSignInVars();
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Load more from JSON
    private boolean loadMoreFromJson(String json) {
        try {
            // Appending needs an existing list; with null or empty input it returns false and
            // changes nothing.
            if ((ringtoneList == null) || (json == null) || json.isEmpty()) return false;

            JSONArray jarray = new JSONArray(json);
            // The page is added to a copy, which replaces the list the adapter reads only at the
            // end, so the list on screen is never changed off the main thread.
            ArrayList list = new ArrayList(ringtoneList);

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobject = jarray.getJSONObject(i);
                Ringtone ringtone = activity.ringtonesUtility.parseRingtone(jobject, null);

                // Invalid parsed ringtones are skipped, and invalid entries already in the list
                // are ignored when comparing ids.
                if (!activity.ringtonesUtility.isValid(ringtone)) continue;

                // An id already present, including one appended earlier from this same page, sets
                // the duplicate flag; the whole list is scanned before the flag is checked.
                for (int j = 0; j < list.size(); j++) {
                    Ringtone otherRingtone = (Ringtone) list.get(j);
                    if (!activity.ringtonesUtility.isValid(otherRingtone)) continue;
                    if (otherRingtone.getId().equals(ringtone.getId())) paginationState.setDuplicateFound(true);
                }

                // On a duplicate, the items appended before it are kept and false is returned, so
                // no cache write happens and the thread reports failure. Example: with 40 loaded
                // and a 20-item page whose sixth item repeats an id, the list becomes 45. Because
                // the flag persists in paginationState, a later call would stop at its first valid
                // item.
                if (paginationState.isDuplicateFound()) {
                    ringtoneList = list;
                    return false;
                }

                list.add(ringtone);
            }

            ringtoneList = list;
            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "loadmore_ringtonesjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    //Resume threads
    private void resumeThreads(boolean forceRefresh){
        try {
            // On a sign-in change, reinitialize has already called back into this method, so this
            // call stops here.
            if (!isSignInUnchanged(forceRefresh)) return;

            if (activity.userSession.isSignedIn()) {
                // A forced refresh, such as a swipe, uses its own interval resource instead of the
                // plain resume interval.
                int interval = forceRefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                // Starts only when no refresh is running and either the interval has passed since
                // the last success or one of the activity's three update timestamps is newer.
                // Example: last refresh at T, interval 60000 ms, resume at T+30000: nothing starts
                // unless a timestamp is later than T.
                if (!refreshState.isRunning() && (System.currentTimeMillis() - refreshState.getRefreshTime() > interval
                        || activity.lastUpdateTracker.getLastUpdate() > refreshState.getRefreshTime()
                        || activity.userRefresh.getLastChange() > refreshState.getRefreshTime()
                        || activity.userRefresh.getLastUpdate() > refreshState.getRefreshTime())) {
                    // The load-more thread is stopped too, since the refresh will replace the list
                    // it would extend.
                    ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, paginationState.getRefreshState());
                    refreshThread = new Thread(createInitializeRunnable(forceRefresh));
                    refreshThread.start();
                    return;
                }
            }

            // Nothing started, so a forced call must still end the spinner that the swipe showed.
            if (forceRefresh) swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //Run initialize ringtones
    private boolean runInitializeRingtones(boolean forceRefresh) {
        try {
            // Normally asks for one page. Only a forced refresh with more than a page loaded asks
            // for the whole loaded count: with a page limit of 20 and 45 items shown, a swipe
            // requests 45 rather than cutting the list back to 20.
            int safeLimit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            if (!(ringtoneList == null || ringtoneList.size() <= safeLimit || !forceRefresh))
                safeLimit = ringtoneList.size();

            ArrayList<RequestParam> requestParams = requestBuilder.clone().getParams();
            requestParams.add(new RequestParam("limit", String.valueOf(safeLimit)));

            String json = activity.httpRequester.sendRequest(requestParams, true);

            if (json == null || json.isEmpty()) return false;
            // A refresh thread that has been replaced returns before parsing, so it cannot
            // overwrite the list the newer thread fills.
            if (Thread.currentThread() != refreshThread || !parseRingtonesJson(json)) return false;

            // The raw response is cached unchanged, in the same array form that initializeCache
            // parses.
            updateCacheFromJson(json);

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "run_initializeringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    //Run load more ringtones
    private boolean runLoadMoreRingtones() {
        try {
            // Needs a non-empty list, because its size is sent as lastlimit.
            if ((ringtoneList == null) || ringtoneList.isEmpty()) return false;

            ArrayList<RequestParam> requestParams = requestBuilder.clone().getParams();
            // lastlimit is the count already loaded (40 with 40 items shown) and limit is one
            // page.
            requestParams.add(new RequestParam("lastlimit", String.valueOf(ringtoneList.size())));
            requestParams.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

            String json = activity.httpRequester.sendRequest(requestParams, true);

            if ((json == null) || json.isEmpty()) return false;
            if (!loadMoreFromJson(json)) return false;

            // The merged list is serialised into the cache, so a later cache load includes every
            // loaded page.
            updateCache();

            return true;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "run_loadmoreringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
        return false;
    }

    //Create initialize runnable
    private Runnable createInitializeRunnable(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            // A thread replaced by a newer refresh or a sign-in change posts nothing that counts.
            message.obj = Thread.currentThread();

            // Tries twice, sleeping between attempts, and posts action 0 on success or 1 on
            // failure; an exception also posts 1, so the handler always rebuilds the layout and
            // ends the spinner.
            try {
                refreshState.setRunning(true);

                if (runInitializeRingtones(forceRefresh)) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (runInitializeRingtones(forceRefresh)) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                refreshHandler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                refreshHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "RingtonesTab3", "runnable_initializeringtones", e.getMessage(), 1, false, activity.lifecycleState);
            }

            // Reset even after a failure, so a later resume can start a new refresh; a replaced
            // thread leaves the flag to the refresh that replaced it.
            if (Thread.currentThread() == refreshThread) refreshState.setRunning(false);
        };
    }

    //Update cache
    private void updateCache(){
        try {
            // Writes the whole current list, appended pages included, as a JSON array under the
            // same key the refresh uses.
            if (ringtoneList != null) {
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < ringtoneList.size(); i++) {
                    JSONObject jsonObject = activity.ringtonesUtility.toJson((Ringtone) ringtoneList.get(i));
                    jsonArray.put(jsonObject);
                }

                TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
                sharedPreferences.putString(requestBuilder.getCacheKey(), jsonArray.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "update_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    //Update cache JSON array
    private void updateCacheFromJson(String json) {
        try {
            if ((json == null) || json.isEmpty()) return;

            TimestampedPreferences sharedPreferences = new TimestampedPreferences(activity, requestBuilder.getCacheFile());
            sharedPreferences.putString(requestBuilder.getCacheKey(), json);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "update_cacheringtones", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    //Handlers
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                // Ignores results from replaced threads, compared against the thread stored in
                // message.obj.
                if (message.obj != refreshThread) return;
                Bundle bundle = message.getData();

                switch (bundle.getInt("action")) {
                    case 0:
                        // Success restarts the refresh interval and resets load-more state,
                        // clearing the duplicate and error flags and the load-more time, because
                        // the list was reloaded from the start.
                        refreshState.setRefreshTime(System.currentTimeMillis());
                        paginationState = new LoadMoreState();
                        break;
                    case 1:
                        // On failure the previous list stays; the rebuild below still shows it and
                        // ends the spinner.
                        new ErrorLogger().logError(activity, "RingtonesTab3", "handler_initializeringtones", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                    default:
                        break;
                }

                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab3", "handler_initializeringtones", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // The error flag is set first and cleared only for a successful page, so after any
                // failure the next loadMoreRingtones call only clears the flag instead of loading.
                paginationState.setLoadMoreError(true);

                switch (action) {
                    case 0:
                        if (ringtoneList == null || ringtoneList.isEmpty()) break;
                        int lastSize = bundle.getInt("ringtonessizebefore");
                        // A short page marks the end of the list: with a page limit of 20, growing
                        // from 40 to 52 gives 12, so the load-more time is set and further loads
                        // wait for the refresh interval or a newer update timestamp.
                        int difference = ringtoneList.size() - lastSize;

                        if (difference < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                            paginationState.getRefreshState().setRefreshTime(System.currentTimeMillis());
                        }
                        paginationState.setLoadMoreError(false);
                        break;
                    case 1:
                        // On a duplicate, the whole list is reloaded by a forced refresh, which
                        // requests as many items as are loaded and, on success, resets the
                        // duplicate flag.
                        if (paginationState.isDuplicateFound()) {
                            ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, refreshState);
                            ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, paginationState.getRefreshState());
                            refreshThread = new Thread(createInitializeRunnable(true));
                            refreshThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "RingtonesTab3", "handler_loadmoreringtones", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                    default:
                        break;
                }

                // The layout is rebuilt on both success and failure.
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "RingtonesTab3", "handler_loadmoreringtones", e.getMessage(), 1, true, activity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    //Runnable
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Set inside the thread and cleared at the end on every path, including after an
                // exception.
                paginationState.getRefreshState().setRunning(true);

                // With no list, no message is posted and the layout is not rebuilt.
                if (ringtoneList != null) {
                    // The size before loading is sent, so the handler can count how many items the
                    // page added.
                    int lastSize = ringtoneList.size();
                    if (runLoadMoreRingtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", lastSize);
                    } else {
                        // A duplicate skips the retry and reports failure at once, so the handler
                        // can start a full refresh.
                        if (paginationState.isDuplicateFound()) {
                            bundle.putInt("action", 1);
                        } else {
                            Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (runLoadMoreRingtones()) {
                                bundle.putInt("action", 0);
                                bundle.putInt("ringtonessizebefore", lastSize);
                            } else {
                                bundle.putInt("action", 1);
                            }
                        }
                    }
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "RingtonesTab3", "runnable_loadmoreringtones", e.getMessage(), 1, false, activity.lifecycleState);
            }

            paginationState.getRefreshState().setRunning(false);
        }
    };

    //On pause
    @Override
    public void onPause() {
        try {
            if (adapter != null) {
                adapter.pause();
            }
            // The same list is passed with 0 on pause, 2 on resume and 1 on destroy.
            activity.handleBannerViewHolder(recyclerView, 0);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onPause();
    }

    //On resume
    @Override
    public void onResume() {
        try {
            // Every resume checks for a sign-in change and whether the list is due for a refresh.
            resumeThreads(false);
            activity.handleBannerViewHolder(recyclerView, 2);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    //On stop
    @Override
    public void onStop() {
        try {
            if (adapter != null) {
                adapter.pause();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "onStop", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onStop();
    }

    public void loadMoreRingtones(){
        try {
            // Starts a page only when neither thread is running and either the plain refresh
            // interval has passed since the last short page or an update timestamp is newer.
            if (!(paginationState.getRefreshState().isRunning() || refreshState.isRunning()) && (System.currentTimeMillis() - paginationState.getRefreshState().getRefreshTime() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.lastUpdateTracker.getLastUpdate() > paginationState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastChange() > paginationState.getRefreshState().getRefreshTime() || activity.userRefresh.getLastUpdate() > paginationState.getRefreshState().getRefreshTime())) {
                // After a failed page or a duplicate, this call only clears the error flag, so the
                // next call may load. The duplicate flag is not cleared here, so it keeps blocking
                // loads until a successful refresh replaces paginationState.
                if ((paginationState.isLoadMoreError()) || (paginationState.isDuplicateFound())) {
                    paginationState.setLoadMoreError(false);
                } else {
                    ThreadHelper.destroyThread(activity, refreshThread, refreshHandler, refreshState);
                    ThreadHelper.destroyThread(activity, loadMoreThread, loadMoreHandler, paginationState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "loadmore_ringtones", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void reinitialize(boolean forceRefresh){
        try {
            // Clears the screen to a hidden empty list with the spinner showing, rebuilds state
            // for the current user, then lets resumeThreads decide whether to fetch.
            destroyThreads();
            swipeRefresh.setRefreshing(true);

            // A fresh layout manager drops the previous user's scroll position.
            recyclerView.setLayoutManager(activity.ringtonesUtility.createLayoutManager());
            if (adapter != null) adapter.destroy();
            adapter = new RingtonesTab3Adapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.GONE);

            initializeSignInVars();
            resumeThreads(forceRefresh);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    //On attach
    @Override
    public void onAttach(Context context) {
        try {
            // The cast ties this fragment to RingtonesActivity.
            activity = (RingtonesActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    //On create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The views must exist before initializeVars looks them up; on any exception, null is
            // returned instead of a view.
            rootView = inflater.inflate(R.layout.ringtones_tab, container, false);
            initializeVars();
            initializeClickListeners();
            return rootView;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return null;
    }

    //On destroy
    @Override
    public void onDestroy() {
        try {
            // Threads are stopped before the adapter is destroyed, so neither can post a rebuild
            // for a destroyed fragment.
            destroyThreads();

            if (adapter != null) adapter.destroy();

            activity.handleBannerViewHolder(recyclerView, 1);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "RingtonesTab3", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }
}
