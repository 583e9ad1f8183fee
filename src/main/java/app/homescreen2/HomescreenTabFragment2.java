/*
 * Shows a swipe-refreshable list of homescreen cards for the signed-in user. The list is filled
 * first from a timestamped preferences cache and then from a server request run on a background
 * thread. Worker runnables fetch and parse JSON into the shared items list and write the cache,
 * then post an "action" code to a main-looper handler. That handler updates the refresh timestamps
 * and rebuilds the adapter through updateLayout. resumeThreads decides on each resume or swipe
 * whether the list is stale enough to refetch, the public loadMore pages further cards in using
 * the current item count, and a change of signed-in user found by checkSignIn resets all state
 * through reinitialize.
 */
package app.homescreen2;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;
import app.homescreen.HomescreenCard2;
import app.http.RequestParam;
import threads.LoadMoreState;
import threads.RefreshState;
import threads.ThreadHelper;
import app.request.RequestBuilder;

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
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomescreenTabFragment2 extends Fragment {

    /**
     * The hosting activity, set in onAttach by a cast; session, utilities, refresh trackers,
     * server requester and logging all go through it.
     */
    private HomescreenActivity activity;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * False until the first non-empty list is shown; while false, updateLayout scrolls to the top
     * instead of restoring the previous scroll position.
     */
    private boolean initialScrollDone;
    /**
     * Only cleared in this class; when true, the next resumeThreads reloads the cached list from
     * preferences before its staleness check.
     */
    public boolean cacheLoadPending;
    /**
     * Base request built by initRequest, holding the request name, sort order and cache location;
     * each fetch works on request.clone() and adds its limit parameters to the clone's list.
     */
    public RequestBuilder request;
    /**
     * Raw list of HomescreenCard2 objects, null until the first parse and again after a sign-in
     * reset; parseItems replaces it, appendItems grows it, and updateLayout hands it to a new
     * adapter.
     */
    private ArrayList items;

    private Thread initThread;
    /**
     * Full-list load state: its timestamp records when the shown list was last loaded from server
     * or cache, and its loading flag is held by the init runnable during a fetch.
     */
    public RefreshState cacheState;
    private Thread loadMoreThread;
    /**
     * Paging state with a busy flag, a duplicate flag and its own RefreshState; replaced after
     * each successful full load so paging starts over on the new list.
     */
    private LoadMoreState loadMoreController;
    /**
     * User id recorded at the last initSignInState, or an empty string when signed out;
     * checkSignIn compares the current session against it.
     */
    private String lastSignInId;

    // action 0: list loaded from server, action 1: loading failed
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message messaggio) {

            try {

                Bundle bundle = messaggio.getData();
                int action = bundle.getInt("action");

                switch (action) {

                    case 0:
                        // Marks the full load as fresh, so resumeThreads will not refetch until
                        // the interval passes or a tracker moves past this time. This timestamp
                        // also comes after the cache write, so a later loadCache skips the same
                        // data.
                        cacheState.setTimestamp(System.currentTimeMillis());
                        loadMoreController = new LoadMoreState();
                        break;

                    case 1:
                        // A failure is only logged here; updateLayout still runs below, so the
                        // spinner stops and whatever list or empty view is current gets shown.
                        new ErrorLogger().logError(activity, "HomescreenTab2", "handler_initializehomescreen", getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        break;
                }

                // Runs for both actions and for any other value, rebuilding the adapter on the
                // main thread.
                updateLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(activity, "HomescreenTab2", "handler_initializehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(messaggio);
        }
    };

    // action 0: more items appended, action 1: loading more failed
    private final Handler loadMoreHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message messaggio) {

            try {

                Bundle bundle = messaggio.getData();
                int action = bundle.getInt("action");
                // Busy is set on every message and cleared again only when the list is non-empty
                // after a success. A later loadMore call that finds busy set clears it without
                // starting, so the call after that can page again.
                loadMoreController.setBusy(true);

                switch (action) {

                    case 0:
                        if (items != null && !items.isEmpty()) {
                            int homescreenSizeBefore = bundle.getInt("homescreensizebefore");
                            // Compares growth against one page. With a scroll limit of 20, going
                            // from 40 to 55 items adds 15, which is below the limit, so the page
                            // timestamp is set and loadMore waits for the refresh interval. A full
                            // page of 20 leaves the timestamp alone, so the next scroll can page
                            // at once.
                            boolean belowScrollLimit = items.size() - homescreenSizeBefore < activity.getResources().getInteger(R.integer.serverurl_scrolllimit);
                            if (belowScrollLimit) loadMoreController.getRefreshState().setTimestamp(System.currentTimeMillis());
                            loadMoreController.setBusy(false);
                        }
                        break;

                    case 1:
                        // When isAllowed reports true after a failed page, no error is logged.
                        // Both workers are stopped and a forced full reload starts, which asks for
                        // as many cards as are loaded when that exceeds one page.
                        if (loadMoreController.isAllowed()) {
                            ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
                            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreController.getRefreshState());
                            initThread = new Thread(createInitRunnable(true));
                            initThread.start();
                        } else {
                            new ErrorLogger().logError(activity, "HomescreenTab2", "handler_loadmorehomescreen", activity.getResources().getString(R.string.handler_error), 1, true, activity.lifecycleState);
                        }
                        break;
                }

                updateLayout();

            } catch (Exception e) {

                new ErrorLogger().logError(activity, "HomescreenTab2", "handler_loadmorehomescreen", e.getMessage(), 1, true, activity.lifecycleState);
            }

            super.handleMessage(messaggio);
        }
    };

    private final Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message messaggio = Message.obtain();

            try {

                // Holding the page loading flag keeps loadMore from starting a second page; it is
                // cleared at the end even after an exception.
                loadMoreController.getRefreshState().setLoading(true);

                // With no list yet, no message is posted, so the handler does not run and busy
                // keeps its value.
                if (items != null) {

                    // Captured before fetching because appendItems grows items in place; the
                    // handler uses it to count how many cards the page added.
                    int homescreenSizeBefore = items.size();

                    boolean success = fetchMoreFromServer();

                    if (success) {
                        bundle.putInt("action", 0);
                        bundle.putInt("homescreensizebefore", homescreenSizeBefore);
                    } else if (!loadMoreController.isAllowed()) {
                        Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                        success = fetchMoreFromServer();
                        if (success) {
                            bundle.putInt("action", 0);
                            bundle.putInt("homescreensizebefore", homescreenSizeBefore);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    } else {
                        bundle.putInt("action", 1);
                    }

                    messaggio.setData(bundle);
                    loadMoreHandler.sendMessage(messaggio);
                }

            } catch (Exception e) {

                // Any exception, including an interrupt during the sleep, still posts action 1 so
                // the handler runs and the layout is refreshed.
                bundle.putInt("action", 1);
                messaggio.setData(bundle);
                loadMoreHandler.sendMessage(messaggio);
                new ErrorLogger().logError(activity, "HomescreenTab2", "runnable_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            loadMoreController.getRefreshState().setLoading(false);
        }
    };

    // Reinitializes the tab when the signed-in user changed since the last check
    private boolean checkSignIn(boolean forcerefresh) {

        boolean success = true;

        try {

            String signInId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";

            // Signed out maps to the empty string, so signing in, signing out or switching
            // accounts all differ from lastSignInId. reinitialize calls resumeThreads itself after
            // recording the new id, so returning false tells the caller to stop.
            if (!lastSignInId.equals(signInId)) {
                success = false;
                reinitialize(forcerefresh);
            }

        } catch (Exception e) {

            // On an exception success stays true, and the caller carries on as if the user had not
            // changed.
            new ErrorLogger().logError(activity, "HomescreenTab2", "check_lastsigninid", e.getMessage(), 0, true, activity.lifecycleState);
        }

        return success;
    }

    /**
     * Stops both workers with their handlers and loading states; it is used before a reset and on
     * destroy.
     */
    private void stopThreads() {

        try {

            ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
            ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreController.getRefreshState());

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "destroy_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void loadCache() {

        try {

            TimestampedPreferences cache = new TimestampedPreferences(activity, request.getPreferencesFile());
            String jsonResponse = cache.getString(request.getPreferencesKey());
            long timestamp = cache.getTimestamp(request.getPreferencesKey());

            // Parses only when the cache is newer than the shown list. For example, a cache
            // written at 1000 with cacheState at 0 after a reset is loaded, while a later call
            // with cacheState already at 1000 is skipped. The timestamp moves only if parsing
            // succeeded, but the layout is refreshed either way.
            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                if (timestamp > cacheState.getTimestamp()) {
                    if (parseItems(jsonResponse)) {
                        cacheState.setTimestamp(timestamp);
                    }
                    updateLayout();
                }
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void initListeners() {

        try {

            // A swipe runs this tab's staleness check with forcerefresh set and also asks the
            // activity to resume its own threads.
            swipeRefreshLayout.setOnRefreshListener(() -> {

                try {

                    resumeThreads(true);
                    activity.resumeThreads(true);

                } catch (Exception e) {

                    new ErrorLogger().logError(activity, "HomescreenTab2", "onRefresh", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            emptyView.setOnClickListener(v -> {

                try {

                    // The tap opens sign-in only when signed out; for a signed-in user it does
                    // nothing.
                    if (!activity.userSession.isSignedIn()) {
                        Intent signIn = new Intent(activity, SignInActivity.class);
                        startActivity(signIn);
                    }

                } catch (Exception e) {

                    new ErrorLogger().logError(activity, "HomescreenTab2", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private boolean parseItems(String jsonResponse) {

        try {

            if (jsonResponse != null && !jsonResponse.isEmpty()) {

                JSONArray jArray = new JSONArray(jsonResponse);
                // Replaces the list outright, so a full load drops paged-in cards. Null or empty
                // input returns false with items untouched, while a JSON error inside the loop
                // leaves items as a partly filled new list.
                items = new ArrayList();

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObject = jArray.getJSONObject(i);
                    // Every card is added without the isValid check that appendItems applies.
                    HomescreenCard2 homescreenCard = activity.homescreenUtility.fromJson(jObject, null);
                    items.add(homescreenCard);
                }

                return true;
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    private void initRequest() {

        try {

            request = new RequestBuilder(activity);
            request.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "homescreen/get_followinghomescreen"));
            request.addParam(new RequestParam("order", String.valueOf(activity.sortOrder)));
            request.setPreferencesFile(getResources().getString(R.string.sharedpreferences_homescreentab_file));
            // The sort order is appended to the key, so each ordering keeps its own cache entry;
            // sortOrder 2 reads and writes the key string followed by "2".
            request.setPreferencesKey(getResources().getString(R.string.sharedpreferences_homescreentab2_key) + activity.sortOrder);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_homescreenvars", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void updateLayout() {

        try {

            // The spinner is turned off first on every path, including after a failed load.
            swipeRefreshLayout.setRefreshing(false);

            if (items != null && !items.isEmpty()) {

                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                Parcelable savedState = null;
                // The position is saved only after the first scroll-to-top, because setAdapter
                // below swaps the adapter and would otherwise lose where the user was.
                if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                    savedState = recyclerView.getLayoutManager().onSaveInstanceState();
                }

                // A new adapter is built on each update instead of notifying the old one, which is
                // why the layout manager state is saved and restored around it.
                HomescreenTab2Adapter adapter = new HomescreenTab2Adapter(items, activity, HomescreenTabFragment2.this);

                recyclerView.setAdapter(adapter);
                if (!initialScrollDone) {
                    initialScrollDone = true;
                    // On first display the list scrolls to the top after 100 ms and the method
                    // returns before any restore, since there is no earlier position to keep.
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 100);
                    return;
                }

                if (savedState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
                }

            } else {

                // An empty adapter replaces the old one, so stale cards are not left behind the
                // hidden list.
                HomescreenTab2Adapter adapter = new HomescreenTab2Adapter(new ArrayList(), activity, HomescreenTabFragment2.this);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);

                // Signed-in users see the plain empty message; signed-out users see the sign-in
                // prompt that the empty view's click listener acts on.
                if (activity.userSession.isSignedIn()) {
                    emptyView.setText(getResources().getText(R.string.homescreen_empty));
                } else {
                    emptyView.setText(getResources().getText(R.string.homescreen_emptyfriends_signin));
                }
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initSignInState() {

        try {

            // Records the current user and drops all list, thread and paging state. The old
            // threads are not stopped here, so callers that may have running workers stop them
            // first, as reinitialize does.
            lastSignInId = activity.userSession.isSignedIn() ? activity.userSession.getUserId() : "";
            items = null;
            initThread = null;
            cacheState = new RefreshState();
            loadMoreThread = null;
            loadMoreController = new LoadMoreState();
            cacheLoadPending = false;

            // Only signed-in users get a request and a cached list; when signed out, the empty
            // view with the sign-in prompt is shown and no request is built.
            if (activity.userSession.isSignedIn()) {

                initRequest();
                loadCache();
            } else {

                updateLayout();
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_signinvar", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initViews() {

        try {

            swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout_homescreentab);
            // The spinner starts on and stays on until updateLayout runs or a swipe finds nothing
            // stale.
            swipeRefreshLayout.setRefreshing(true);
            recyclerView = rootView.findViewById(R.id.recyclerview_homescreentab);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(activity.homescreenUtility.createLayoutManager());
            // Reset so the first non-empty list shown in these new views scrolls to the top.
            initialScrollDone = false;
            emptyView = rootView.findViewById(R.id.textviewempty_homescreentab);
            initSignInState();

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    // Appends the new cards; stops and returns false as soon as a card already in the list shows up
    private boolean appendItems(String jsonResponse) {

        try {

            if (items != null && jsonResponse != null && !jsonResponse.isEmpty()) {

                JSONArray jArray = new JSONArray(jsonResponse);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jObject = jArray.getJSONObject(i);
                    HomescreenCard2 newCard = activity.homescreenUtility.fromJson(jObject, null);

                    // Invalid new cards are dropped without notice and take no part in the
                    // duplicate scan.
                    if (activity.homescreenUtility.isValid(newCard)) {

                        for (int h = 0; h < items.size(); h++) {

                            HomescreenCard2 existingCard = (HomescreenCard2) items.get(h);
                            // Cards are matched by getId(). Invalid cards on either side are
                            // skipped.
                            if (activity.homescreenUtility.isValid(existingCard) && existingCard.getId().equals(newCard.getId())) {
                                // The flag is set on each match, but the scan continues; it is
                                // read once after the inner loop.
                                loadMoreController.setDuplicateFound(true);
                            }
                        }

                        // When isAllowed reports true, the method returns false, so
                        // fetchMoreFromServer skips the cache update. For example, if that happens
                        // at the third card of five, the first two stay appended to items.
                        if (loadMoreController.isAllowed()) return false;
                        items.add(newCard);
                    }
                }

                // True even when every card was invalid and nothing was added.
                return true;
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "loadmore_homescreenjsonarray", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    private void resumeThreads(boolean forcerefresh) {

        try {

            if (checkSignIn(forcerefresh)) {

                if (activity.userSession.isSignedIn()) {

                    // Forced and normal refreshes use separate configured thresholds, in
                    // milliseconds, compared with the time since cacheState's timestamp.
                    int COMPARE_TIMER = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    if (cacheLoadPending) {
                        cacheLoadPending = false;
                        loadCache();
                    }

                    // A full reload starts when no load is running and the list is older than the
                    // threshold, or the activity's homescreen, wallpaper or user trackers report a
                    // time after the last load. For example, with a threshold of 60000, a last
                    // load at 100000 and now at 170000, the age is 70000 and it reloads.
                    if (!cacheState.isLoading() && (System.currentTimeMillis() - cacheState.getTimestamp() > COMPARE_TIMER || activity.homescreenRefresh.getLastEditRefresh() > cacheState.getTimestamp() || activity.wallpaperRefresh.getLastEditRefresh() > cacheState.getTimestamp() || activity.userRefresh.getLastCheckTime() > cacheState.getTimestamp() || activity.userRefresh.getLastUpdateTime() > cacheState.getTimestamp())) {

                        ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
                        ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreController.getRefreshState());
                        initThread = new Thread(createInitRunnable(false));
                        initThread.start();
                        // Returns with the spinner still on; the init handler turns it off through
                        // updateLayout when the load ends.
                        return;
                    }
                }

                // Nothing was reloaded, or the user is signed out, so the spinner started by a
                // swipe is turned off here; a plain resume leaves it as it is.
                if (forcerefresh) swipeRefreshLayout.setRefreshing(false);
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "resume_threads", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private boolean fetchHomescreen(boolean forcerefresh) {

        try {

            // Normally one page is requested. On a forced refresh with more than a page loaded,
            // the current count is asked for so paged-in cards remain: with a page of 20, 45 items
            // request 45, while 15 items request 20.
            int limit = items != null && items.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh ? items.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);
            RequestBuilder requestClone = request.clone();
            ArrayList requestParams = requestClone.getParams();
            requestParams.add(new RequestParam("limit", String.valueOf(limit)));

            String jsonResponse = activity.serverRequester.executeRequest(requestParams, true);

            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                boolean parsed = parseItems(jsonResponse);
                if (parsed) {
                    // The raw server text is cached only after it parsed, so a response that
                    // parseItems rejects is not written.
                    saveCache(jsonResponse);
                    return true;
                }
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "run_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    private boolean fetchMoreFromServer() {

        try {

            if (items != null && !items.isEmpty()) {

                RequestBuilder requestClone = request.clone();
                ArrayList requestParams = requestClone.getParams();
                // The number of cards already held is sent as lastlimit and one page as limit; for
                // example, 40 items send lastlimit 40 and limit 20 with a page of 20.
                requestParams.add(new RequestParam("lastlimit", String.valueOf(items.size())));
                requestParams.add(new RequestParam("limit", String.valueOf(activity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String jsonResponse = activity.serverRequester.executeRequest(requestParams, true);

                if (jsonResponse != null && !jsonResponse.isEmpty()) {
                    boolean parsed = appendItems(jsonResponse);
                    if (parsed) {
                        // The cache is rewritten from the whole in-memory list, because the
                        // response held only the new page.
                        updateCache();
                        return true;
                    }
                }
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "run_loadmorehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }

        return false;
    }

    private Runnable createInitRunnable(boolean forcerefresh) {

        return () -> {

            Bundle bundle = new Bundle();
            Message messaggio = Message.obtain();

            try {

                // The loading flag is held for the whole fetch and retry, so resumeThreads and
                // loadMore will not start another load; it is cleared after the message is posted,
                // even on failure.
                cacheState.setLoading(true);

                boolean success = fetchHomescreen(forcerefresh);

                if (success) {
                    bundle.putInt("action", 0);
                } else {
                    // Unlike the page runnable, the single retry after the sleep is unconditional.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    success = fetchHomescreen(forcerefresh);
                    if (success) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                messaggio.setData(bundle);
                initHandler.sendMessage(messaggio);

            } catch (Exception e) {

                // Any exception, including an interrupt during the sleep, still posts action 1 so
                // the handler stops the spinner.
                bundle.putInt("action", 1);
                messaggio.setData(bundle);
                initHandler.sendMessage(messaggio);
                new ErrorLogger().logError(activity, "HomescreenTab2", "runnable_initializehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
            }

            cacheState.setLoading(false);
        };
    }

    private void updateCache() {

        try {

            if (items != null) {

                // Each card is serialized back through toJson, so the cache holds the merged list
                // rather than the last page.
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    HomescreenCard2 homescreencard = (HomescreenCard2) items.get(i);
                    JSONObject jObject = activity.homescreenUtility.toJson(homescreencard);
                    jArray.put(jObject);
                }

                String jsonInput = jArray.toString();

                TimestampedPreferences cache = new TimestampedPreferences(activity, request.getPreferencesFile());
                // Written under the same file and key that loadCache reads from.
                cache.putString(request.getPreferencesKey(), jsonInput);
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    private void saveCache(String jsonInput) {

        try {

            // Null or empty input is skipped, so no empty entry is written over the cached list.
            if (jsonInput != null && !jsonInput.isEmpty()) {
                TimestampedPreferences cache = new TimestampedPreferences(activity, request.getPreferencesFile());
                cache.putString(request.getPreferencesKey(), jsonInput);
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "update_cachehomescreen", e.getMessage(), 1, false, activity.lifecycleState);
        }
    }

    @Override
    public void onPause() {

        try {

            activity.handleBannerViewHolders(recyclerView, 0);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "onPause", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try {

            // The staleness check runs before the banner holders are handled, so returning to the
            // tab may start a reload.
            resumeThreads(false);

            activity.handleBannerViewHolders(recyclerView, 2);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onResume();
    }

    public void loadMore() {

        try {

            // A page starts only when neither a page nor a full load is running. The page
            // timestamp must also be older than the normal refresh interval, or one of the
            // activity's trackers must report a later time.
            if (!loadMoreController.getRefreshState().isLoading() && !cacheState.isLoading() && (System.currentTimeMillis() - loadMoreController.getRefreshState().getTimestamp() > activity.getResources().getInteger(R.integer.serverurl_refresh) || activity.homescreenRefresh.getLastEditRefresh() > loadMoreController.getRefreshState().getTimestamp() || activity.wallpaperRefresh.getLastEditRefresh() > loadMoreController.getRefreshState().getTimestamp() || activity.userRefresh.getLastCheckTime() > loadMoreController.getRefreshState().getTimestamp() || activity.userRefresh.getLastUpdateTime() > loadMoreController.getRefreshState().getTimestamp())) {

                // A call that passes the timing check while busy, or while isAllowed reports true,
                // only clears busy. Any running worker is stopped before a new page thread starts.
                if (!loadMoreController.isBusy() && !loadMoreController.isAllowed()) {
                    ThreadHelper.stopThread(activity, initThread, initHandler, cacheState);
                    ThreadHelper.stopThread(activity, loadMoreThread, loadMoreHandler, loadMoreController.getRefreshState());
                    loadMoreThread = new Thread(loadMoreRunnable);
                    loadMoreThread.start();
                } else {
                    loadMoreController.setBusy(false);
                }
            }

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "loadmore_homescreen", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    public void reinitialize(boolean forcerefresh) {

        try {

            // Workers are stopped before initSignInState nulls their references; after that they
            // could no longer be reached to stop them.
            stopThreads();
            swipeRefreshLayout.setRefreshing(true);
            // A fresh layout manager and an empty adapter drop the old scroll position and cards
            // before the state reset and the resume that may start a new load.
            recyclerView.setLayoutManager(activity.homescreenUtility.createLayoutManager());
            HomescreenTab2Adapter adapter = new HomescreenTab2Adapter(new ArrayList(), activity, HomescreenTabFragment2.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
            initSignInState();
            resumeThreads(forcerefresh);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "reinitialize", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {

        try {

            // The cast requires the host to be a HomescreenActivity; any other host ends up in the
            // catch block.
            activity = (HomescreenActivity) context;

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            rootView = inflater.inflate(R.layout.homescreen_tab, container, false);

            initViews();
            initListeners();

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            // On failure no view is returned, so the fragment shows nothing.
            return null;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {

        try {

            // Workers are stopped before the banner holders are handled and the fragment is
            // destroyed.
            stopThreads();

            activity.handleBannerViewHolders(recyclerView, 1);

        } catch (Exception e) {

            new ErrorLogger().logError(activity, "HomescreenTab2", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }

        super.onDestroy();
    }
}
