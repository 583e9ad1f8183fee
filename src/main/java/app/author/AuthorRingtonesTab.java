/*
 * Shows an author's ringtones in a swipe-to-refresh list, filled first from a JSON string cached
 * in TimestampedPreferences and then from the server. Full fetches run on refreshThread through
 * createFetchTask and page fetches run on loadMoreThread through loadMoreRunnable. Each worker
 * retries once after a sleep, then posts an action code to a main-looper handler that stamps state
 * and rebuilds the adapter through updateLayout. cacheState and loadMoreState are shared by the
 * workers, the handlers and the start checks; their running flags and timestamps decide whether
 * new work may start. onCreateView must run first, since it builds the views, the request and the
 * state objects that every later method reads, and a changed signed-in account resets all of it
 * through reinitialize.
 */
package app.author;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.http.RequestParam;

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
import com.garmera.creative.author.AuthorActivity;

import app.request.RequestBuilder;

import java.util.ArrayList;

import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;

import ringtones.Ringtone;
import ringtones.RingtonesUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorRingtonesTab extends Fragment {

    public RingtonesUtility ringtoneParser;
    /**
     * Built in initializeRequest only when the author is valid; it holds the base params plus the
     * preferences file name and key shared by the cache reads and writes.
     */
    public RequestBuilder ringtonesRequest;
    private AuthorActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private AuthorRingtonesAdapter adapter;
    /**
     * User id captured by initializeSignIn, or "" when signed out; checkSignIn compares the
     * current account against it.
     */
    private String lastSignInId;
    /**
     * Null until a cache read or fetch parses; parseRingtones and appendRingtones both assign a
     * new ArrayList rather than changing the old one in place.
     */
    private ArrayList<Ringtone> ringtones;
    private Thread refreshThread;
    /**
     * Running flag is set by the full-fetch worker; the timestamp is the time of the last accepted
     * load and gates startRefresh.
     */
    public RefreshState cacheState;
    private Thread loadMoreThread;
    /**
     * Holds the running and complete flags for paging plus a nested RefreshState for the page
     * worker; a successful full fetch replaces it with a fresh one.
     */
    private LoadMoreState loadMoreState;
    /**
     * False until the first non-empty layout; after that, updateLayout keeps the scroll position
     * instead of jumping to the top.
     */
    private boolean layoutRestored;

    // Result of the initial load: action 0 on success, 1 on failure
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                switch (action) {
                    case 0:
                        // The stamp makes startRefresh wait a full interval, and the new
                        // LoadMoreState clears the complete flag and page stamp because the list
                        // was just replaced.
                        cacheState.setTimestamp(System.currentTimeMillis());
                        loadMoreState = new LoadMoreState();
                        break;
                    case 1:
                        // On failure parseRingtones left ringtones untouched, so the previous list
                        // stays on screen.
                        new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","handler_initializeringtones",getResources().getString(R.string.handler_error),1,true, activity.activityState);
                        break;
                }
                // Runs for both outcomes, which also stops the swipe spinner started by the
                // refresh.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","handler_initializeringtones",e.getMessage(),1,true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    // Result of loading the next page: action 0 on success, 1 on failure
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");
                // Set before the switch, so it stays true on every path except a non-empty
                // success.
                loadMoreState.setRunning(true);
                switch (action) {
                    case 0:
                        // With an empty list the break leaves running true, so the next
                        // loadMoreRingtones call only clears it.
                        if (ringtones == null || ringtones.isEmpty()) {
                            break;
                        }
                        int lastSize = bundle.getInt("ringtonessizebefore");
                        // Fewer new items than a page means the server ran out; stamping the page
                        // state makes loadMoreRingtones wait serverurl_refresh. Example with a
                        // page of 20: 40 before and 52 after gives 12, so the stamp is set; 40
                        // before and 60 after gives 20, so the next scroll can load again at once.
                        if (ringtones.size() - lastSize < activity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                            loadMoreState.getRefreshState().setTimestamp(System.currentTimeMillis());
                        }
                        loadMoreState.setRunning(false);
                        break;
                    case 1:
                        // A failure after appendRingtones marked the list complete turns into a
                        // full reload with forceRefresh true, which asks for at least as many
                        // items as are already shown.
                        if (loadMoreState.isComplete()) {
                            ThreadHelper.stopThread(activity, refreshThread, refreshHandler, cacheState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                            refreshThread = new Thread(createFetchTask(true));
                            refreshThread.start();
                        }
                        else {
                            // A failure that did not mark the list complete only logs; running
                            // stays true and the next qualifying loadMoreRingtones call clears it.
                            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","handler_loadmoreringtones",activity.getResources().getString(R.string.handler_error),1,true, activity.activityState);
                        }
                        break;
                }
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","handler_loadmoreringtones",e.getMessage(),1,true, activity.activityState);
            }
            super.handleMessage(message);
        }
    };

    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Marks the page worker busy so loadMoreRingtones will not start a second one.
                loadMoreState.getRefreshState().setRunning(true);
                if (ringtones != null) {
                    // Size is captured before the fetch so the handler can count how many items
                    // arrived.
                    int lastSize = ringtones.size();
                    if (fetchMoreRingtones()) {
                        bundle.putInt("action", 0);
                        bundle.putInt("ringtonessizebefore", lastSize);
                    }
                    else if (!loadMoreState.isComplete()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (fetchMoreRingtones()) {
                            bundle.putInt("action", 0);
                            bundle.putInt("ringtonessizebefore", lastSize);
                        }
                        else {
                            bundle.putInt("action", 1);
                        }
                    }
                    else {
                        // A completed list goes straight to action 1, which the handler turns into
                        // a forced full reload.
                        bundle.putInt("action", 1);
                    }
                    // When ringtones is null nothing is posted, so the handler does not run for
                    // this attempt.
                    message.setData(bundle);
                    loadMoreHandler.sendMessage(message);
                }
            }
            catch (Exception e) {
                // Any exception, including one thrown from the sleep, still posts action 1 so the
                // handler runs.
                bundle.putInt("action", 1);
                message.setData(bundle);
                loadMoreHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "AuthorContentsTab3Ringtones", "runnable_loadmoreringtones", e.getMessage(), 1, false, activity.activityState);
            }
            // Cleared on every path, after the message has been posted.
            loadMoreState.getRefreshState().setRunning(false);
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            // Every later method reads AuthorActivity members such as accountManager, user,
            // requestService and the refresh trackers, so the host must be that activity.
            activity = (AuthorActivity) context;
        }
        catch(Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onAttach",e.getMessage(),0,true, activity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        try {

            root = inflater.inflate(R.layout.account_uploads_tab, container, false);

            rootView = root;

            // initializeViews must come first because the listener is set on swipeRefresh, which
            // it looks up.
            initializeViews();
            setupRefreshListener();
        }
        catch(Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onCreateView",e.getMessage(),0,true, activity.activityState);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        try {
            // Workers are stopped before the adapter is destroyed so no handler rebuilds the
            // layout afterwards.
            stopThreads();
            if (adapter != null) adapter.destroy();
            activity.handleViewHolderBanner(recyclerView, 1);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onDestroy",e.getMessage(),0,true, activity.activityState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (adapter != null) adapter.pause();
            activity.handleViewHolderBanner(recyclerView, 0);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onPause",e.getMessage(),0,true, activity.activityState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // With forceRefresh false the normal interval applies, so returning within it keeps the
            // current list. A changed account reloads everything through checkSignIn.
            startRefresh(false);
            activity.handleViewHolderBanner(recyclerView, 2);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onResume",e.getMessage(),0,true, activity.activityState);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        try {
            // Pauses the adapter again, as onPause already did.
            if (adapter != null) adapter.pause();
        }
        catch(Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onStop",e.getMessage(),0,true, activity.activityState);
        }
        super.onStop();
    }

    /**
     * Returns true when the account is unchanged. It returns false after reinitialize has already
     * reset state and called startRefresh, so the caller must not fetch again. An exception, for
     * example with lastSignInId still unset, is logged and also returns true.
     */
    private boolean checkSignIn(boolean forceRefresh) {
        try {
            String newSignInId;

            if (activity.accountManager.isSignedIn()) newSignInId = activity.accountManager.getUserId();
            else newSignInId = "";

            // Example: initialized while signed in as user A and now signed out gives "" against
            // A, so everything reloads; the nested startRefresh then sees matching ids and
            // proceeds.
            if (!lastSignInId.equals(newSignInId)) {
                reinitialize(forceRefresh);
                return false;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","check_lastsigninid",e.getMessage(),0,true, activity.activityState);
        }
        return true;
    }

    private void stopThreads() {
        try {
            ThreadHelper.stopThread(activity,refreshThread, refreshHandler, cacheState);
            // loadMoreState must already exist; initializeSignIn creates it.
            ThreadHelper.stopThread(activity,loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","destroy_threads",e.getMessage(),0,true, activity.activityState);
        }
    }

    private void loadCachedRingtones() {
        try {
            // Reads the cached JSON and its stored write stamp under the same name and key that
            // fetchRingtones and updateCache write.
            TimestampedPreferences preferences = new TimestampedPreferences(activity, ringtonesRequest.getPreferencesName());
            String json = preferences.getString(ringtonesRequest.getKey());

            long timestamp = preferences.getTimestamp(ringtonesRequest.getKey());
            // The cache is used only when it was written after the last accepted load, so an older
            // copy never replaces a newer list.
            if ((json != null && !json.isEmpty()) && timestamp > cacheState.getTimestamp()) {
                // The stamp is the cache's write time, not now, so startRefresh measures its
                // interval from when the data was stored and can still fetch right after a stale
                // cache is shown.
                if (parseRingtones(json)) cacheState.setTimestamp(timestamp);
                // Runs even if parsing failed, which also clears the initial spinner.
                updateLayout();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_cacheringtones",e.getMessage(),0,true, activity.activityState);
        }
    }

    private void setupRefreshListener() {
        try {
            swipeRefresh.setOnRefreshListener(() -> {
                try {
                    // Uses the shorter force interval; if no fetch starts, startRefresh clears the
                    // spinner itself.
                    startRefresh(true);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","onRefresh",e.getMessage(),2,true, activity.activityState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_click",e.getMessage(),0,true, activity.activityState);
        }
    }

    private void updateLayout() {
        try {
            swipeRefresh.setRefreshing(false);
            // A new adapter is built on every update, so the old one is destroyed first.
            if (adapter != null) adapter.destroy();
            if (ringtones == null || ringtones.isEmpty()) {
                adapter = new AuthorRingtonesAdapter(new ArrayList<>(), activity, this);
                recyclerView.setAdapter(adapter);
                // INVISIBLE rather than GONE keeps the list's space in the layout while the empty
                // text shows.
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }

            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Keep the scroll position across adapter rebuilds after the first layout
            Parcelable state = null;
            // The position is saved before setAdapter replaces the adapter, and only once a first
            // layout has happened.
            if (recyclerView.getLayoutManager() != null && layoutRestored) state = recyclerView.getLayoutManager().onSaveInstanceState();

            adapter = new AuthorRingtonesAdapter(ringtones, activity, this);
            recyclerView.setAdapter(adapter);

            if (!layoutRestored) {
                layoutRestored = true;
                // The first filled layout scrolls to the top after 100 ms; later rebuilds restore
                // the saved position instead.
                recyclerView.postDelayed(() -> {
                    recyclerView.smoothScrollToPosition(0);
                }, 100);
            }
            else if (state != null) recyclerView.getLayoutManager().onRestoreInstanceState(state);
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_layout",e.getMessage(),0,true, activity.activityState);
        }
    }

    /**
     * This replaces the whole list and, unlike appendRingtones, keeps items without an isValid
     * check. It returns false for null, empty or malformed JSON. An error partway leaves ringtones
     * as it was.
     */
    private boolean parseRingtones(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                // The top level must be a JSON array; "[]" yields an empty list and returns true,
                // which updateLayout shows as the empty view.
                JSONArray jsonRingtones = new JSONArray(json);
                ArrayList<Ringtone> parsedRingtones = new ArrayList<>();

                for (int index = 0; index < jsonRingtones.length(); index++) {
                    JSONObject jsonRingtone = jsonRingtones.getJSONObject(index);
                    Ringtone ringtone = ringtoneParser.getRingtoneFromJson(jsonRingtone, null);
                    parsedRingtones.add(ringtone);
                }
                ringtones = parsedRingtones;
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_ringtonesjsonarray",e.getMessage(),1,false, activity.activityState);
        }
        return false;
    }

    private void initializeRequest() {
        try {
            ringtonesRequest = new RequestBuilder(activity);
            // The fixed request name and the author's id; limit or lastlimit are added per call by
            // the fetch methods.
            ringtonesRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "ringtones/get_userringtones"));
            ringtonesRequest.addParam(new RequestParam("user", activity.user.getId()));
            // The file name includes the author id, so each author's list is cached separately
            // under the same key.
            ringtonesRequest.setPreferencesName(getResources().getString(R.string.sharedpreferences_usertab_file) + activity.user.getId());
            ringtonesRequest.setKey(getResources().getString(R.string.sharedpreferences_usertab3_key));
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_ringtonesvars",e.getMessage(),0,true, activity.activityState);
        }
    }

    private void initializeSignIn() {
        try {
            // A signed-out state is stored as "", so checkSignIn compares plain strings.
            if (activity.accountManager.isSignedIn()) lastSignInId = activity.accountManager.getUserId();
            else lastSignInId = "";

            ringtones = null;
            // Thread references are dropped without stopping them; reinitialize calls stopThreads
            // before getting here.
            refreshThread = null;
            cacheState = new RefreshState();
            loadMoreThread = null;
            loadMoreState = new LoadMoreState();

            // Without a loaded, valid and enabled author no request is built and the empty view
            // shows; startRefresh checks the same condition, so no fetch reaches the missing
            // request.
            if (activity.intentLoaded && activity.userHelper.isValid(activity.user) && !activity.user.isDisabled()) {
                initializeRequest();
                loadCachedRingtones();
            }
            else updateLayout();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_signinvar",e.getMessage(),0,true, activity.activityState);
        }
    }

    private void initializeViews() {
        try {
            ringtoneParser = new RingtonesUtility(activity);

            swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout_authortab);
            // The spinner shows until the first updateLayout clears it.
            swipeRefresh.setRefreshing(true);

            recyclerView = rootView.findViewById(R.id.recyclerview_authortab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(ringtoneParser.getLayoutManager());

            adapter = null;
            // Makes the first filled layout scroll to the top.
            layoutRestored = false;

            emptyView = rootView.findViewById(R.id.textviewempty_authortab);
            emptyView.setText(getResources().getText(R.string.ringtones_empty));

            // Last, because it may call updateLayout, which needs the views found above.
            initializeSignIn();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_var",e.getMessage(),0,true, activity.activityState);
        }
    }

    private boolean appendRingtones(String jsonRingtones) {
        try {
            // Needs a list from a full load first; with ringtones null nothing is appended and
            // false is returned.
            if (ringtones != null && jsonRingtones != null && !jsonRingtones.isEmpty()) {
                JSONArray ringtonesArray = new JSONArray(jsonRingtones);
                // The copy is assigned before adding, so items added before a duplicate stay in
                // ringtones even when false is returned.
                ringtones = new ArrayList<>(ringtones);
                for (int index = 0; index < ringtonesArray.length(); index++) {
                    JSONObject jsonRingtone = ringtonesArray.getJSONObject(index);
                    Ringtone ringtone = ringtoneParser.getRingtoneFromJson(jsonRingtone, null);

                    // Invalid entries in the page are skipped without ending the page.
                    if (ringtoneParser.isValid(ringtone)) {

                        // A ringtone already in the list marks the list as complete
                        for (int oldIndex = 0; oldIndex < ringtones.size(); oldIndex ++) {
                            Ringtone oldRingtone = ringtones.get(oldIndex);

                            // The match is on getId() of any valid existing item, and the scan
                            // keeps going after the flag is set.
                            if (ringtoneParser.isValid(oldRingtone) && oldRingtone.getId().equals(ringtone.getId())) loadMoreState.setComplete(true);
                        }

                        // Example: shown ids a, b, c and a page with d, c, e adds d, flags on c
                        // and returns false, leaving a, b, c, d in memory and e dropped.
                        // fetchMoreRingtones then skips updateCache.
                        if (loadMoreState.isComplete()) return false;

                        ringtones.add(ringtone);
                    }
                }
                // A page of "[]" adds nothing and returns true; the handler then sees 0 new items
                // and stamps the page state.
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","loadmore_ringtonesjsonarray",e.getMessage(),1,false, activity.activityState);
        }
        return false;
    }

    private void reinitialize(boolean forceRefresh) {
        try {
            // Workers stop first so no late result from the old account reaches the handlers.
            stopThreads();

            swipeRefresh.setRefreshing(true);
            // A fresh layout manager drops the old account's scroll position.
            recyclerView.setLayoutManager(ringtoneParser.getLayoutManager());
            if (adapter != null) adapter.destroy();
            adapter = new AuthorRingtonesAdapter(new ArrayList<>(), activity, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            // Both the list and the empty text stay hidden until updateLayout runs for the new
            // account.
            emptyView.setVisibility(View.GONE);

            initializeSignIn();
            startRefresh(forceRefresh);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","reinitialize",e.getMessage(),0,true, activity.activityState);
        }
    }

    /**
     * A fetch starts when none is running and either the interval since the last load has passed
     * or ringtoneRefresh or userRefresh refreshed after it. A forceRefresh of true selects the
     * shorter force-refresh interval.
     */
    private void startRefresh(boolean forceRefresh) {
        try {
            // False means reinitialize already ran and started its own refresh.
            if (checkSignIn(forceRefresh)) {
                if (activity.intentLoaded && activity.userHelper.isValid(activity.user) && !activity.user.isDisabled()) {
                    int time = forceRefresh ?  getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    if (!cacheState.isRunning() && (System.currentTimeMillis() - cacheState.getTimestamp() > time || activity.ringtoneRefresh.getLastRefresh() > cacheState.getTimestamp() || activity.userRefresh.getLastRefresh() > cacheState.getTimestamp())) {
                        ThreadHelper.stopThread(activity, refreshThread, refreshHandler, cacheState);
                        // The page worker is stopped too, since a full fetch replaces the list it
                        // would append to.
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                        refreshThread = new Thread(createFetchTask(forceRefresh));
                        refreshThread.start();
                        // Returns with the spinner still on; the handler clears it through
                        // updateLayout.
                        return;
                    }
                }
                // A forced refresh that started nothing clears the spinner here.
                if (forceRefresh) swipeRefresh.setRefreshing(false);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","resume_threads",e.getMessage(),0,true, activity.activityState);
        }
    }

    private boolean fetchRingtones(boolean forceRefresh) {
        try {
            int limit;
            // Example with a page size of 20: 45 shown and forced asks for 45 so the reload keeps
            // them all; unforced, or 20 or fewer shown, asks for 20.
            if (ringtones != null && ringtones.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forceRefresh) limit = ringtones.size();
            else limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<RequestParam> params = ringtonesRequest.clone().getParams();
            params.add(new RequestParam("limit", String.valueOf(limit)));

            String response = activity.requestService.executeRequest(params, true);

            // The raw response is cached only after it parses, so a malformed reply never
            // overwrites the cache.
            if (response != null && !response.isEmpty() && parseRingtones(response)) {
                cacheRingtones(response);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","run_initializeringtones",e.getMessage(),1,false, activity.activityState);
        }
        return false;
    }

    private boolean fetchMoreRingtones() {
        try {
            if (ringtones != null && !ringtones.isEmpty()) {
                ArrayList<RequestParam> params = ringtonesRequest.clone().getParams();
                // lastlimit is the count already shown and works as the offset: 40 shown with a
                // page of 20 asks for the next 20 after 40.
                params.add(new RequestParam("lastlimit", String.valueOf(ringtones.size())));
                params.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = activity.requestService.executeRequest(params, true);

                if (response != null && !response.isEmpty() && appendRingtones(response)) {
                    // The response holds only one page, so the whole merged list is written back
                    // through updateCache.
                    updateCache();
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","run_loadmoreringtones",e.getMessage(),1,false, activity.activityState);
        }
        return false;
    }

    private Runnable createFetchTask(boolean forceRefresh) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                // Blocks startRefresh and loadMoreRingtones from starting overlapping work while
                // this worker runs.
                cacheState.setRunning(true);
                if (fetchRingtones(forceRefresh)) {
                    bundle.putInt("action", 0);
                }
                else {
                    // One retry after serverurl_sleep; a second failure reports action 1.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchRingtones(forceRefresh)) bundle.putInt("action", 0);
                    else bundle.putInt("action", 1);
                }
                message.setData(bundle);
                refreshHandler.sendMessage(message);
            }
            catch (Exception e) {
                // Any exception, including one thrown from the sleep, still reports action 1 so
                // the handler runs.
                bundle.putInt("action", 1);
                message.setData(bundle);
                refreshHandler.sendMessage(message);
                new ErrorLogger().logError(activity, "AuthorContentsTab3Ringtones", "runnable_initializeringtones", e.getMessage(), 1, false, activity.activityState);
            }
            // Cleared on every path, after the message is posted.
            cacheState.setRunning(false);
        };
    }

    private void updateCache() {
        try {
            if (ringtones != null) {
                JSONArray jsonRingtones = new JSONArray();

                // Every item is serialized with toJson, including ones parseRingtones kept without
                // a validity check.
                for (int index = 0; index < ringtones.size(); index++) {
                    Ringtone ringtone = ringtones.get(index);
                    JSONObject jsonRingtone = ringtoneParser.toJson(ringtone);
                    jsonRingtones.put(jsonRingtone);
                }
                TimestampedPreferences preferences = new TimestampedPreferences(activity, ringtonesRequest.getPreferencesName());
                // Same name and key as cacheRingtones, so the next loadCachedRingtones reads the
                // merged list.
                preferences.putString(ringtonesRequest.getKey(), jsonRingtones.toString());
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3Ringtones", "update_cacheringtones", e.getMessage(), 1, false, activity.activityState);
        }
    }

    private void cacheRingtones(String jsonRingtones) {
        try {
            // An empty or null response leaves the existing cache untouched.
            if (jsonRingtones != null && !jsonRingtones.isEmpty()) {
                TimestampedPreferences preferences = new TimestampedPreferences(activity, ringtonesRequest.getPreferencesName());
                preferences.putString(ringtonesRequest.getKey(), jsonRingtones);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity,"AuthorContentsTab3Ringtones","initialize_cacheringtones",e.getMessage(),0,true, activity.activityState);
        }
    }

    /**
     * A page load needs no page worker and no full fetch running, plus either the
     * serverurl_refresh interval since the page-state stamp or a later ringtoneRefresh or
     * userRefresh refresh. If the list is still marked running or complete, the running flag is
     * cleared instead so a later call can start.
     */
    public void loadMoreRingtones() {
        try {
            // The full fetch must be idle too, because it would replace the list this page appends
            // to.
            if (!loadMoreState.getRefreshState().isRunning() && !cacheState.isRunning() && (System.currentTimeMillis() - loadMoreState.getRefreshState().getTimestamp() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.ringtoneRefresh.getLastRefresh() > loadMoreState.getRefreshState().getTimestamp() || activity.userRefresh.getLastRefresh() > loadMoreState.getRefreshState().getTimestamp())) {
                // Once the list is complete no page loads again until a full fetch or
                // initializeSignIn creates a new LoadMoreState.
                if (!loadMoreState.isRunning() && !loadMoreState.isComplete()) {
                    ThreadHelper.stopThread(activity, refreshThread, refreshHandler, cacheState);
                    // Both workers are stopped before the page worker starts.
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreState.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                }
                else loadMoreState.setRunning(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "AuthorContentsTab3Ringtones", "loadmore_ringtones", e.getMessage(), 0, true, activity.activityState);
        }
    }
}
