/*
 * Shows a grid of ringtones, topped by a full-width row of best ringtones when the activity's sort
 * order is 1. On view creation it builds two request templates, fills both lists from timestamped
 * preference caches and draws the grid. resumeThreads then starts worker threads that fetch fresh
 * JSON through the activity's HTTP requester, each retrying once after a sleep. Each worker
 * reports success or error to a main-looper Handler, which stamps the matching RefreshState and
 * rebuilds the adapter through initLayout. loadMoreRingtones appends further pages, a duplicate id
 * in a page triggers a full reload, and a change of signed-in user resets everything through
 * reinitialize.
 */
package app.ringtones;

import app.core.AlarmUtility;
import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.http.RequestParam;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.ringtones.RingtonesActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ringtones.Ringtone;

public class RingtonesTab extends Fragment {

    /**
     * Host activity, set by the cast in onAttach. It supplies the user session, sort order, HTTP
     * requester, ringtone utility, update trackers and lifecycle state used throughout.
     */
    private RingtonesActivity activity;
    private View rootView;

    /**
     * User id recorded when the state was last reset, or "" when signed out. checkSignIn compares
     * it with the live session to detect a user switch.
     */
    private String signInId;

    private Thread bestInitThread;
    /**
     * Running flag and last successful update time for the best-ringtones fetch. resumeThreads
     * compares lastUpdate with the refresh threshold and with the activity's update tracker.
     */
    private RefreshState bestLoadState;
    /**
     * Raw list of Ringtone objects. It stays null until parsed from cache or network, and it stays
     * null when the sort order is not 1. The span lookup reads it on the UI thread.
     */
    private ArrayList bestRingtones;
    private Thread ringtonesInitThread;
    public RefreshState ringtonesLoadState;
    /**
     * Main list. parseRingtones replaces it wholesale on a full load, and parseMoreRingtones
     * appends to it in place from the worker thread.
     */
    private ArrayList ringtones;
    private Thread loadMoreThread;
    /**
     * Paging flags (end reached, loading) plus a RefreshState of their own. The ringtones handler
     * replaces this object after every successful full load, so paging starts over.
     */
    private LoadMoreState pagingState;

    /**
     * Built by initBestRingtonesVars. Besides the request parameters, it names the preferences
     * file and key under which the best JSON is cached.
     */
    public RequestBuilder bestRequest;

    /**
     * Built by initRingtonesVars from the sort order. Full loads and page loads both start from a
     * clone of it and add their own limit parameters.
     */
    public RequestBuilder ringtonesRequest;

    private SwipeRefreshLayout swipeRefresh;
    public RingtonesListAdapter adapter;
    public RecyclerView recyclerView;
    private TextView emptyTextView;
    /**
     * False until the first non-empty layout of the current view. That first layout scrolls to the
     * top, and later layouts restore the saved scroll position instead.
     */
    private boolean scrollInitialized;


    /**
     * Result codes carried under the "action" bundle key from the worker threads to their
     * handlers.
     */
    private static class loadAction {

        static final int DATABASE_SUCCESS = 0;
        static final int DATABASE_ERROR = 1;

    }

    /**
     * Bundle key for the list size before a page load, so the handler can count how many items
     * that page added.
     */
    private static class loadKey {
        static final String RINGTONESSIZE_BEFORE = "ringtonessizebefore";
    }

    /**
     * Expects the context to be a RingtonesActivity. A failed cast is logged rather than thrown,
     * and super.onAttach still runs.
     */
    @Override
    public void onAttach(Context context) {
        try {
            this.activity=(RingtonesActivity) context;
        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","onAttach",exc.getMessage(),0,true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public void onResume()
    {

        try {

            // false selects the normal refresh threshold instead of the forced one, so resuming
            // refetches only data that is older than that threshold or flagged newer by the
            // activity.
            this.resumeThreads(false);

            // 2 = resume
            activity.handleBannerViewHolder(this.recyclerView,2);

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","onResume",exc.getMessage(),0,true, activity.lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onPause() {

        try {

            if (this.adapter!=null) {
                this.adapter.pause();
            }

            // 0 = pause
            activity.handleBannerViewHolder(this.recyclerView,0);

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","onPause",exc.getMessage(),0,true, activity.lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onStop() {

        try {

            if (this.adapter!=null) {
                this.adapter.pause();
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","onStop",exc.getMessage(),0,true, activity.lifecycleState);
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        try {

            // Stops the best, full-list and paging workers together with their handlers before the
            // adapter is released.
            this.destroyThreads();

            if (this.adapter!=null) {
                this.adapter.destroy();
            }

            // 1 = destroy
            activity.handleBannerViewHolder(this.recyclerView,1);

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","onDestroy",exc.getMessage(),0,true, activity.lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            this.rootView = inflater.inflate(R.layout.ringtones_tab, container, false);

            // initVars has to run before anything else because it finds the views. It may already
            // draw cached data through initLayout.
            this.initVars();
            this.initClickListeners();

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","onCreateView",exc.getMessage(),0,true, activity.lifecycleState);
            return null;
        }


        return this.rootView;
    }

    /**
     * Finds the views, shows the refresh spinner and installs the grid layout manager. It then
     * loads the cached data, which can draw the list before any network request.
     */
    private void initVars()
    {
        try {

            this.swipeRefresh = this.rootView.findViewById(R.id.swiperefreshlayout_ringtonestab);
            // The spinner stays on until initLayout turns it off, once cached or fetched data
            // arrives or a handler reports an error.
            this.swipeRefresh.setRefreshing(true);

            this.recyclerView = this.rootView.findViewById(R.id.recyclerview_ringtonestab);
            this.recyclerView.setHasFixedSize(true);
            // With no item animator, the wholesale adapter swaps in initLayout appear without
            // change animations.
            this.recyclerView.setItemAnimator(null);

            this.initLayoutManager();

            // Cleared so that initLayout does not destroy an adapter left over from an earlier
            // view of this fragment.
            this.adapter = null;

            this.scrollInitialized = false;

            this.emptyTextView = this.rootView.findViewById(R.id.textviewempty_ringtonestab);

            // Must come after the empty text view is found, because a cached list makes initLayout
            // toggle that view.
            this.initSignInVars();

            AlarmUtility.setBestDayAlarm(this.activity);

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_var",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Records the current user and drops every list, thread reference and state object. It then
     * rebuilds both requests and reloads the caches belonging to that user and sort order.
     */
    private void initSignInVars()
    {
        try {

            if (this.activity.userSession.isSignedIn()) {
                this.signInId = this.activity.userSession.getUserId();
            }
            else
            {
                this.signInId = "";
            }

            // The list is nulled before the best cache loads, so initBestRingtonesCache never
            // draws here. The single layout is drawn by initRingtonesCache, once both lists are in
            // place.
            this.ringtones = null;

            this.bestRingtones = null;
            this.bestInitThread = null;
            // New state objects discard the previous user's timestamps and running flags, so the
            // caches and fetches are judged afresh.
            this.bestLoadState = new RefreshState();
            this.ringtonesInitThread = null;
            this.ringtonesLoadState = new RefreshState();
            this.loadMoreThread = null;
            this.pagingState = new LoadMoreState();

            // The best request is built even when the sort order hides the best row, because
            // destroyThreads and the other code paths read its fields.
            this.initBestRingtonesVars();

            // The best ringtones are only shown for sort order 1.
            if (this.activity.sortOrder == 1) {
                this.initBestRingtonesCache();
            }

            this.initRingtonesVars();
            this.initRingtonesCache();

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_signinvar",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }
    /**
     * Installs a new grid layout manager from the ringtone utility and gives it a span lookup that
     * reads the fields live. reinitialize calls it again to replace the manager.
     */
    private void initLayoutManager()
    {
        try {

            GridLayoutManager layoutManager = activity.ringtonesUtility.createLayoutManager();

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    try {

                        // The first item holds the best ringtones and spans the whole row.
                        if (activity.sortOrder == 1 && position == 0 && bestRingtones != null && !bestRingtones.isEmpty()) {
                            return layoutManager.getSpanCount();
                        }

                    } catch (Exception exc)
                    {
                        new ErrorLogger().logError(activity,"RingtonesTab1","getSpanSize",exc.getMessage(),0,true, activity.lifecycleState);
                    }

                    // One span is also the fallback when the check throws.
                    return 1;
                }
            });

            this.recyclerView.setLayoutManager(layoutManager);

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_layoutmanager",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Rebuilds the adapter from scratch with the current lists on every call. Both cache loaders
     * and all three handlers call it, so it also ends the refresh spinner.
     */
    private void initLayout()
    {
        try {

            this.swipeRefresh.setRefreshing(false);

            if (this.adapter!=null) {
                // The old adapter is destroyed before it is replaced so that its resources are
                // released.
                this.adapter.destroy();
            }

            if (this.ringtones != null && !this.ringtones.isEmpty()) {

                this.recyclerView.setVisibility(View.VISIBLE);
                this.emptyTextView.setVisibility(View.GONE);

                Parcelable scrollState;

                // The scroll position is read before setAdapter resets it, and only after the
                // first layout, so the very first display has nothing to restore.
                if (this.recyclerView.getLayoutManager()!=null && scrollInitialized==true) {
                    scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                else
                {
                    scrollState = null;
                }

                // The best list is handed over as is, and may be null. The adapter receives both
                // lists and this fragment as its owner.
                this.adapter = new RingtonesListAdapter(this.bestRingtones, this.ringtones, this.activity,this);
                this.recyclerView.setAdapter(this.adapter);

                if (!scrollInitialized)
                {
                    scrollInitialized = true;
                    // The first display is posted 100 ms later, once the new adapter has been laid
                    // out, and then scrolls smoothly to position 0.
                    recyclerView.postDelayed(() -> {recyclerView.smoothScrollToPosition(0);}, 100);
                }
                else {

                    if (scrollState!=null) {
                        this.recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                    }
                }

            } else {

                // With no items, an empty adapter still replaces the old one so no stale rows stay
                // bound. The grid is hidden with INVISIBLE, which keeps its size, and the best row
                // is not shown either.
                this.adapter = new RingtonesListAdapter(null, new ArrayList<>(), this.activity,this);
                this.recyclerView.setAdapter(this.adapter);

                this.recyclerView.setVisibility(View.INVISIBLE);
                this.emptyTextView.setVisibility(View.VISIBLE);

            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_layout",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Returns false after calling reinitialize when the session's user (or "" if signed out)
     * differs from signInId. Otherwise, and also when the check throws, it returns true. The
     * reinitialize path calls resumeThreads again, and that second check passes because
     * initSignInVars has just updated signInId.
     */
    private boolean checkSignIn(boolean urgent)
    {
        try {

            String currentId;

            if (this.activity.userSession.isSignedIn()) {
                currentId = this.activity.userSession.getUserId();
            }
            else
            {
                currentId = "";
            }

            if (!this.signInId.equals(currentId))
            {
                this.reinitialize(urgent);
                return false;
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","check_lastsigninid",exc.getMessage(),0,true, this.activity.lifecycleState);
        }

        return true;
    }

    private void initClickListeners()
    {
        try {

            // A pull to refresh runs an urgent refresh on both this tab and the activity. Urgent
            // means the forced threshold, and a forced reload also asks for as many items as are
            // already shown.
            swipeRefresh.setOnRefreshListener(() -> {

                try
                {
                    resumeThreads(true);
                    activity.resumeThreads(true);
                } catch (Exception exc)
                {
                    new ErrorLogger().logError(activity,"RingtonesTab1","onRefresh",exc.getMessage(),2, true, activity.lifecycleState);
                }
            });

        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_click",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Runs on the best worker thread. It returns true only when a non-empty response parses, and
     * only then is the raw JSON cached. Errors and bad JSON return false so that the runnable can
     * retry.
     */
    private boolean runInitBestRingtones()
    {
        try
        {
            RequestBuilder request = this.bestRequest.clone();

            String jsonString = this.activity.httpRequester.request(request.getParams(),true);

            if (jsonString!=null && !jsonString.isEmpty()) {
                if (this.parseBestRingtones(jsonString)) {
                    this.saveBestRingtonesCache(jsonString);
                    return true;
                }
            }

        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","run_initializebestringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }

        return false;
    }

    /**
     * Builds the worker body for a full list load. force reaches both attempts, so a forced reload
     * keeps the paged-in length on the retry too.
     */
    private Runnable createInitRingtonesTask(boolean force)
    {
        return () -> {

            Bundle msgBundle = new Bundle();
            Message msg = Message.obtain();

            try {

                ringtonesLoadState.setRunning(true);

                if (runInitRingtones(force)) {
                    msgBundle.putInt("action", loadAction.DATABASE_SUCCESS);
                } else {
                    // One retry after serverurl_sleep milliseconds. An interrupt during this sleep
                    // is caught below and reported as an error.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitRingtones(force)) {
                        msgBundle.putInt("action", loadAction.DATABASE_SUCCESS);
                    } else {
                        msgBundle.putInt("action", loadAction.DATABASE_ERROR);
                    }
                }

                msg.setData(msgBundle);
                // The result goes to ringtonesInitHandler on the main looper, which stamps
                // lastUpdate on success and redraws the grid in either case.
                ringtonesInitHandler.sendMessage(msg);

            }
            catch (Exception exc) {

                msgBundle.putInt("action", loadAction.DATABASE_ERROR);
                msg.setData(msgBundle);
                ringtonesInitHandler.sendMessage(msg);

                new ErrorLogger().logError(activity, "RingtonesTab1", "runnable_initializeringtones", exc.getMessage(), 1, false, activity.lifecycleState);
            }

            // Cleared outside the try, after the message has been sent, so the running flag is
            // reset on success and on failure alike.
            ringtonesLoadState.setRunning(false);
        };
    }

    /**
     * Fetches the first page, or more when forced, and on success replaces the list and caches the
     * raw response unchanged.
     */
    private boolean runInitRingtones(boolean force)
    {
        try {

            int limit;

            // Example: with a page size of 20 and 55 items held, a forced load asks for 55 and
            // keeps paged-in items, while an unforced load asks for 20. With 15 items held, a
            // forced load also asks for 20.
            if (ringtones!=null && ringtones.size()>getResources().getInteger(R.integer.serverurl_scrolllimit) && force)
            {
                limit = ringtones.size();
            }
            else
            {
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            }

            ArrayList<RequestParam> params = this.ringtonesRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonString = this.activity.httpRequester.request(params,true);

            if (jsonString!=null && !jsonString.isEmpty()) {
                if (this.parseRingtones(jsonString)) {
                    this.saveRingtonesJson(jsonString);
                    return true;
                }
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","run_initializeringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }

        return false;
    }

    /**
     * Requests the next page, sending the current list length as lastlimit and one page size as
     * limit. Example: with 40 items held and a page size of 20, it sends lastlimit 40 and limit
     * 20. A null or empty list returns false without any request.
     */
    private boolean runLoadMoreRingtones()
    {
        try {

            if (this.ringtones!=null && !this.ringtones.isEmpty()) {

                ArrayList<RequestParam> params = this.ringtonesRequest.clone().getParams();
                params.add(new RequestParam("lastlimit", String.valueOf(this.ringtones.size())));
                params.add(new RequestParam("limit", String.valueOf(this.activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonString = this.activity.httpRequester.request(params,true);

                if (jsonString!=null && !jsonString.isEmpty()) {
                    if (this.parseMoreRingtones(jsonString)) {
                        // The server response covers only one page, so the whole merged list is
                        // serialised back into the same cache key that full loads use.
                        this.saveRingtonesCache();
                        return true;
                    }
                }
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","run_loadmoreringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }

        return false;
    }

    /**
     * Replaces bestRingtones with every parsed item, without any validity check. If one element
     * throws, bestRingtones keeps the items parsed so far and the method returns false.
     */
    private boolean parseBestRingtones(String jsonString)
    {
        try {

            if (jsonString !=null && !jsonString.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonString);

                this.bestRingtones = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);

                    Ringtone ringtone = this.activity.ringtonesUtility.fromJson(json, null);
                    this.bestRingtones.add(ringtone);
                }

                return true;
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_bestringtonesjsonarray",exc.getMessage(),1,false, this.activity.lifecycleState);
        }

        return false;
    }

    private boolean parseMoreRingtones(String jsonString)
    {
        try {

            // Returns false when the list is null, the string is empty, a duplicate is found or
            // parsing throws. Example: held ids A, B, C and incoming D, E, B give A–E and end
            // reached.
            if (this.ringtones!=null && jsonString !=null && !jsonString.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);

                    Ringtone ringtone = this.activity.ringtonesUtility.fromJson(json, null);

                    if (this.activity.ringtonesUtility.isValid(ringtone)) {

                        // Every valid incoming item is compared by getId() against every valid
                        // item already held. One match marks the end of paging and stops the parse
                        // with false. Items from this page added before the match stay in the
                        // list. Invalid incoming items are skipped without a check.
                        for (int z = 0; z < this.ringtones.size(); z++) {

                            Ringtone lastRingtone = (Ringtone) this.ringtones.get(z);

                            if (this.activity.ringtonesUtility.isValid(lastRingtone) && lastRingtone.getId().equals(ringtone.getId())) {
                                // The end flag stays set until the ringtones handler replaces
                                // pagingState after a successful full load. The scan continues
                                // over the remaining held items even after a match.
                                this.pagingState.setEndReached(true);
                            }
                        }

                        if (!this.pagingState.isEndReached()) {
                            this.ringtones.add(ringtone);
                        }
                        else
                        {
                            return false;
                        }
                    }
                }

                return true;
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","loadmore_ringtonesjsonarray",exc.getMessage(),1,false, this.activity.lifecycleState);
        }

        return false;
    }

    /**
     * Converts every held Ringtone back to JSON with toJson and stores the array under the
     * full-list key, so the next cache load includes the paged items as well.
     */
    private void saveRingtonesCache()
    {
        try {

            if (this.ringtones!=null) {

                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < this.ringtones.size(); i++) {

                    Ringtone ringtone = (Ringtone) this.ringtones.get(i);
                    JSONObject ringtoneJson = this.activity.ringtonesUtility.toJson(ringtone);
                    jsonArray.put(ringtoneJson);
                }

                new TimestampedPreferences(this.activity,this.ringtonesRequest.getPrefsFile()).putString(this.ringtonesRequest.getCacheKey(), jsonArray.toString());
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","update_cacheringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }
    }

    /**
     * Cache write for full loads. It stores the server text unchanged under the full-list key,
     * overwriting any merged list from earlier paging.
     */
    private void saveRingtonesJson(String jsonString)
    {
        try {

            if (jsonString!=null && !jsonString.isEmpty()){
                new TimestampedPreferences(this.activity,this.ringtonesRequest.getPrefsFile()).putString(this.ringtonesRequest.getCacheKey(), jsonString);
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","update_cacheringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }
    }

    /**
     * Caches the raw best-ringtones response under the best key in the shared tab preferences
     * file.
     */
    private void saveBestRingtonesCache(String jsonString)
    {
        try {

            if (jsonString!=null && !jsonString.isEmpty()) {
                new TimestampedPreferences(this.activity,this.bestRequest.getPrefsFile()).putString(this.bestRequest.getCacheKey(),jsonString);
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","update_cachebestringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }
    }

    /**
     * Paging is tracked by the RefreshState embedded in pagingState, the same object that
     * loadMoreRunnable sets to running.
     */
    private void destroyThreads()
    {
        try {

            ThreadHelper.stopThread(this.activity,this.bestInitThread,this.bestInitHandler, this.bestLoadState);
            ThreadHelper.stopThread(this.activity,this.ringtonesInitThread,this.ringtonesInitHandler, this.ringtonesLoadState);
            ThreadHelper.stopThread(this.activity,this.loadMoreThread,this.loadMoreHandler, this.pagingState.getRefreshState());


        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","destroy_threads",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Resets the tab for a new user: it stops all workers, shows the spinner over a blank grid,
     * rebuilds state and caches through initSignInVars, and then fetches with the given urgency.
     */
    public void reinitialize(boolean urgent)
    {
        try {

            // Threads are stopped first so that they stop working on the previous user's requests.
            this.destroyThreads();

            this.swipeRefresh.setRefreshing(true);

            this.initLayoutManager();

            if (this.adapter!=null) {
                this.adapter.destroy();
            }

            this.adapter = new RingtonesListAdapter(null, new ArrayList<>(), this.activity,this);
            this.recyclerView.setAdapter(this.adapter);

            this.recyclerView.setVisibility(View.INVISIBLE);
            // Both the grid and the empty text are hidden while the spinner runs, until the cache
            // or the fetch for the new state draws a real layout.
            this.emptyTextView.setVisibility(View.GONE);

            this.initSignInVars();

            this.resumeThreads(urgent);

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","reinitialize",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    private void initBestRingtonesVars()
    {
        try {

            this.bestRequest = new RequestBuilder(this.activity);

            // The endpoint travels as a body parameter whose name comes from the httpbody_request
            // resource, next to the content type.
            this.bestRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "bestcontent/get_bestcontent"));
            this.bestRequest.addParam(new RequestParam("content", String.valueOf(getResources().getInteger(R.integer.bestcontenttype_ringtones))));

            this.bestRequest.setPrefsFile(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            // Both lists share one preferences file and differ only in their keys.
            this.bestRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonestab1best_key));

        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_bestringtonesvars",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Accepts the cached best list only if it was written after bestLoadState's lastUpdate, so an
     * older cache never overrides newer data.
     */
    private void initBestRingtonesCache()
    {
        try {

            TimestampedPreferences preferences = new TimestampedPreferences(this.activity,this.bestRequest.getPrefsFile());

            String savedRingtonesJson = preferences.getString(this.bestRequest.getCacheKey());
            long timestamp = preferences.getTimestamp(this.bestRequest.getCacheKey());

            if (savedRingtonesJson!=null && !savedRingtonesJson.isEmpty() && timestamp>this.bestLoadState.getLastUpdate()){

                if (this.parseBestRingtones(savedRingtonesJson)){
                    // The cache timestamp becomes lastUpdate, so staleness in resumeThreads is
                    // measured from when the cache was written, not from app start. Once the main
                    // list is loaded, the layout is rebuilt even if parsing failed.
                    this.bestLoadState.setLastUpdate(timestamp);
                }

                if (this.ringtones != null) {
                    this.initLayout();
                }
            }

        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_cachebestringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }
    }

    private void initRingtonesVars()
    {
        try {

            this.ringtonesRequest = new RequestBuilder(this.activity);

            this.ringtonesRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_typeringtones"));
            this.ringtonesRequest.addParam(new RequestParam("inttype", String.valueOf(getResources().getInteger(R.integer.ringtonesinttype_ringtone))));
            // The sort order is both a request parameter and part of the cache key, so each order
            // is fetched and cached separately.
            this.ringtonesRequest.addParam(new RequestParam("order", String.valueOf(this.activity.sortOrder)));

            this.ringtonesRequest.setPrefsFile(getResources().getString(R.string.sharedpreferences_ringtonestab_file));
            this.ringtonesRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_ringtonestab1_key) + this.activity.sortOrder);

        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_ringtonesvars",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Loads the cached main list when its timestamp is newer than the state's lastUpdate, and then
     * draws the grid. The grid is drawn even when parsing fails, which also stops the spinner.
     */
    private void initRingtonesCache()
    {
        try {

            TimestampedPreferences preferences = new TimestampedPreferences(this.activity,this.ringtonesRequest.getPrefsFile());

            String savedRingtonesJson = preferences.getString(this.ringtonesRequest.getCacheKey());

            long lastUpdate = preferences.getTimestamp(this.ringtonesRequest.getCacheKey());

            if (savedRingtonesJson!=null && !savedRingtonesJson.isEmpty() && lastUpdate>this.ringtonesLoadState.getLastUpdate()){

                if (this.parseRingtones(savedRingtonesJson)){
                    // The cache time becomes lastUpdate, so resumeThreads judges staleness from
                    // when this cache was written.
                    this.ringtonesLoadState.setLastUpdate(lastUpdate);
                }

                this.initLayout();
            }

        } catch (Exception exc) {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_cacheringtones",exc.getMessage(),1,false, this.activity.lifecycleState);
        }
    }

    /**
     * Replaces the main list with every parsed item. Unlike page loads, items are not checked for
     * validity here. If an element throws, the items parsed so far stay and the method returns
     * false.
     */
    private boolean parseRingtones(String jsonString)
    {
        try {

            if (jsonString !=null && !jsonString.isEmpty()) {

                JSONArray jsonArray = new JSONArray(jsonString);

                this.ringtones = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);

                    Ringtone ringtone = this.activity.ringtonesUtility.fromJson(json, null);
                    this.ringtones.add(ringtone);
                }

                return true;
            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","initialize_ringtonesjsonarray",exc.getMessage(),1,false, this.activity.lifecycleState);
        }

        return false;
    }

    /**
     * Starts the best fetch and/or the full fetch when their data is stale. A user change found by
     * checkSignIn has already restarted everything through reinitialize, so that case skips this
     * body.
     */
    public void resumeThreads(boolean urgent)
    {
        try {

            if (checkSignIn(urgent)) {

                boolean run = false;
                int threshold;

                if (urgent) {
                    threshold = getResources().getInteger(R.integer.serverurl_force_refresh);
                } else {
                    threshold = getResources().getInteger(R.integer.serverurl_refresh);
                }

                // Example: with a threshold of 60000 ms and a last best update 90 s ago, a fetch
                // starts. It also starts when the activity's update tracker is newer. A fetch
                // already running is never doubled.
                if (this.activity.sortOrder == 1 && !this.bestLoadState.isRunning()
                        && (System.currentTimeMillis() - this.bestLoadState.getLastUpdate() > threshold
                        || this.activity.lastUpdateTracker.getLastUpdate() > this.bestLoadState.getLastUpdate())) {
                    ThreadHelper.stopThread(this.activity,this.bestInitThread,this.bestInitHandler, this.bestLoadState);
                    this.bestInitThread = new Thread(this.bestInitRunnable);
                    this.bestInitThread.start();
                    run = true;
                }

                // The full list also refreshes when the user asked for a refresh after its last
                // update.
                if (!this.ringtonesLoadState.isRunning()
                        && (System.currentTimeMillis() - this.ringtonesLoadState.getLastUpdate() > threshold
                        || this.activity.lastUpdateTracker.getLastUpdate() > this.ringtonesLoadState.getLastUpdate()
                        || this.activity.userRefresh.getLastRequest() > this.ringtonesLoadState.getLastUpdate())) {
                    ThreadHelper.stopThread(this.activity,this.ringtonesInitThread,this.ringtonesInitHandler, this.ringtonesLoadState);
                    // The paging worker is stopped as well, so a page cannot be appended to a list
                    // the full load is about to replace.
                    ThreadHelper.stopThread(this.activity,this.loadMoreThread,this.loadMoreHandler, this.pagingState.getRefreshState());
                    this.ringtonesInitThread = new Thread(this.createInitRingtonesTask(urgent));
                    this.ringtonesInitThread.start();
                    run = true;
                }

                // For a pull to refresh where nothing was stale, no handler will stop the spinner,
                // so it is turned off here.
                if (run == false && urgent) {
                    this.swipeRefresh.setRefreshing(false);
                }

            }

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","resume_threads",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Starts one page load, unless any of the guards below stops it.
     */
    public void loadMoreRingtones() {

        try {

            // Skips when a page or full load is running. It also skips when the last short page
            // came back within the refresh interval and neither the activity tracker nor a user
            // refresh is newer. Only a short page stamps the paging lastUpdate.
            if (this.pagingState.getRefreshState().isRunning() || this.ringtonesLoadState.isRunning() ||
                    (System.currentTimeMillis() - this.pagingState.getRefreshState().getLastUpdate() <= this.activity.getResources().getInteger(R.integer.serverurl_refresh)
                            && this.activity.lastUpdateTracker.getLastUpdate() <= this.pagingState.getRefreshState().getLastUpdate()
                            && this.activity.userRefresh.getLastRequest() <= this.pagingState.getRefreshState().getLastUpdate())) {
                return;
            }

            // End reached or loading both stop this call. The loading flag is cleared, so after an
            // error left it set, the next call may load again.
            if (this.pagingState.isEndReached() || this.pagingState.isLoading()) {
                this.pagingState.setLoading(false);
                return;
            }

            // Any full load is stopped as well, so it cannot replace the list while a page is
            // being appended.
            ThreadHelper.stopThread(this.activity,this.ringtonesInitThread,this.ringtonesInitHandler, this.ringtonesLoadState);
            ThreadHelper.stopThread(this.activity,this.loadMoreThread,this.loadMoreHandler, this.pagingState.getRefreshState());

            this.loadMoreThread = new Thread(this.loadMoreRunnable);
            this.loadMoreThread.start();

        } catch (Exception exc)
        {
            new ErrorLogger().logError(this.activity,"RingtonesTab1","loadmore_ringtones",exc.getMessage(),0,true, this.activity.lifecycleState);
        }
    }

    /**
     * Best-ringtones worker: one attempt, a sleep, one retry, then a success or error message to
     * bestInitHandler.
     */
    private final Runnable bestInitRunnable = new Runnable() {

        private static final String TAG = "runnable_initializebestringtones";

        @Override
        public void run() {

            Bundle msgBundle = new Bundle();
            Message msg = Message.obtain();

            try {

                bestLoadState.setRunning(true);

                if (runInitBestRingtones()) {
                    msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_SUCCESS);
                }
                else
                {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runInitBestRingtones()) {
                        msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_SUCCESS);
                    }
                    else {
                        msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_ERROR);
                    }
                }

                msg.setData(msgBundle);
                bestInitHandler.sendMessage(msg);

            } catch (Exception exc) {

                msgBundle.putInt("action",RingtonesTab.loadAction.DATABASE_ERROR);
                msg.setData(msgBundle);
                bestInitHandler.sendMessage(msg);

                new ErrorLogger().logError(activity,"RingtonesTab1",TAG,exc.getMessage(),1,false, activity.lifecycleState);
            }

            // Cleared after the message has been sent, on both outcomes.
            bestLoadState.setRunning(false);
        }
    };

    /**
     * Runs on the main looper. Success stamps bestLoadState with the current time. Every outcome,
     * including an unknown action, redraws the grid, which stops the spinner.
     */
    private final Handler bestInitHandler = new Handler(Looper.getMainLooper()) {

        private static final String TAG = "handler_initializebestringtones";

        @Override
        public void handleMessage(Message msg) {

            try {

                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case RingtonesTab.loadAction.DATABASE_SUCCESS: {
                        bestLoadState.setLastUpdate(System.currentTimeMillis());
                        break;
                    }
                    case RingtonesTab.loadAction.DATABASE_ERROR: {
                        new ErrorLogger().logError(activity,"RingtonesTab1",TAG,getResources().getString(R.string.handler_error),1,true, activity.lifecycleState);
                        break;
                    }
                }

                initLayout();

            } catch (Exception exc) {
                new ErrorLogger().logError(activity,"RingtonesTab1",TAG,exc.getMessage(),1,true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Page worker: it records the list size first so the handler can count the added items, and it
     * retries once only when the failure was not a duplicate.
     */
    private final Runnable loadMoreRunnable = new Runnable() {

        private final static String TAG = "runnable_loadmoreringtones";

        @Override
        public void run() {

            Bundle msgBundle = new Bundle();
            Message msg = Message.obtain();

            try {

                pagingState.getRefreshState().setRunning(true);

                // With a null list no message is sent, so the handler does not run and the grid is
                // not redrawn.
                if (ringtones!=null) {

                    int listSizeBefore = ringtones.size();

                    if (runLoadMoreRingtones()) {
                        msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_SUCCESS);
                        msgBundle.putInt(RingtonesTab.loadKey.RINGTONESSIZE_BEFORE, listSizeBefore);

                    } else if (!pagingState.isEndReached()) {

                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                        if (runLoadMoreRingtones()) {
                            msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_SUCCESS);
                            msgBundle.putInt(RingtonesTab.loadKey.RINGTONESSIZE_BEFORE, listSizeBefore);

                        }
                        else
                        {
                            msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_ERROR);
                        }

                    }
                    else
                    {
                        msgBundle.putInt("action", RingtonesTab.loadAction.DATABASE_ERROR);
                    }

                    msg.setData(msgBundle);
                    loadMoreHandler.sendMessage(msg);
                }

            } catch (Exception exc) {

                msgBundle.putInt("action",RingtonesTab.loadAction.DATABASE_ERROR);
                msg.setData(msgBundle);
                loadMoreHandler.sendMessage(msg);

                new ErrorLogger().logError(activity,"RingtonesTab1",TAG,exc.getMessage(),1,false, activity.lifecycleState);
            }

            pagingState.getRefreshState().setRunning(false);
        }
    };

    /**
     * Runs on the main looper and settles the paging flags, then redraws the grid with the merged
     * list.
     */
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {

        private final static String TAG = "handler_loadmoreringtones";

        @Override
        public void handleMessage(Message msg) {

            try {

                Bundle bundle = msg.getData();

                int action = bundle.getInt("action");

                // Set on every message but cleared only on success with a non-empty list. After an
                // error the flag stays set until loadMoreRingtones clears it.
                pagingState.setLoading(true);

                switch (action){

                    case RingtonesTab.loadAction.DATABASE_SUCCESS: {

                        if (ringtones!=null && !ringtones.isEmpty()) {

                            int listSizeBefore = bundle.getInt(RingtonesTab.loadKey.RINGTONESSIZE_BEFORE);

                            // Example: with a page size of 20 and the list growing from 40 to 52,
                            // the 12 new items are fewer than a page. The paging time is stamped,
                            // which holds off further pages for the refresh interval.
                            if (ringtones.size() - listSizeBefore  < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                pagingState.getRefreshState().setLastUpdate(System.currentTimeMillis());
                            }

                            pagingState.setLoading(false);
                        }

                        break;
                    }

                    case RingtonesTab.loadAction.DATABASE_ERROR: {

                        // A duplicate in the loaded page means the list changed on the server: reload it whole.
                        if (pagingState.isEndReached()){
                            ThreadHelper.stopThread(activity,ringtonesInitThread,ringtonesInitHandler, ringtonesLoadState);
                            ThreadHelper.stopThread(activity,loadMoreThread,loadMoreHandler, pagingState.getRefreshState());
                            // A forced reload asks for at least as many items as are already held,
                            // so the user's scroll depth survives the rebuild.
                            ringtonesInitThread = new Thread(createInitRingtonesTask(true));
                            ringtonesInitThread.start();
                        }
                        else {
                            new ErrorLogger().logError(activity, "RingtonesTab1", TAG, activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }

                        break;
                    }
                }

                initLayout();

            } catch (Exception exc) {
                new ErrorLogger().logError(activity,"RingtonesTab1",TAG,exc.getMessage(),1,true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };


    /**
     * Runs on the main looper. It settles the full load and redraws the grid on every outcome.
     */
    private final Handler ringtonesInitHandler = new Handler(Looper.getMainLooper()) {

        private static final String TAG = "handler_initializeringtones";

        @Override
        public void handleMessage(Message msg) {

            try {

                int action = msg.getData().getInt("action");

                switch (action)
                {
                    case RingtonesTab.loadAction.DATABASE_SUCCESS: {

                        ringtonesLoadState.setLastUpdate(System.currentTimeMillis());
                        // A fresh paging state clears the end-reached flag, the loading flag and
                        // the paging timestamp, so paging resumes from the reloaded list.
                        pagingState = new LoadMoreState();
                        break;
                    }

                    case RingtonesTab.loadAction.DATABASE_ERROR: {
                        new ErrorLogger().logError(activity,"RingtonesTab1",TAG,getResources().getString(R.string.handler_error),1,true, activity.lifecycleState);
                        break;
                    }
                }

                initLayout();

            } catch (Exception exc) {
                new ErrorLogger().logError(activity,"RingtonesTab1",TAG,exc.getMessage(),1,true, activity.lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

}
