/*
 * Shows one author's wallpapers in a swipe-to-refresh RecyclerView. The list is filled first from
 * a SharedPreferences cache and then from the server. Two background threads do the fetching: one
 * loads the first page, and the other appends later pages as the list is scrolled. Each thread
 * reports to its own main-looper Handler, which updates refresh timestamps and rebuilds the
 * adapter through initialize_layout. list_wallpaper is shared by both threads and the UI thread,
 * and the two status objects decide when a new fetch may start. onCreateView must run before
 * onResume, because resume_threads uses the views and status objects that initialize_var creates.
 */
package com.garmera.creative.author;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.cls.wallpaper.ClsWallpaperUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter receives this fragment, and the public fields here can be reached from outside.
 */
public class AuthorContentsTab2Wallpaper extends Fragment {

    /**
     * Host activity, cast in onAttach. It supplies the sign-in, the author, the HTTP helper and
     * the edit/block timestamps used by every refresh check.
     */
    private AuthorActivity authoractivity;
    private View view;
    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    public ClsWallpaperUtility wallpaperutility;
    /**
     * Stays false until the first non-empty list has been shown. After that, initialize_layout
     * keeps the scroll position across adapter swaps instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;
    /**
     * Sign-in id captured when state was last built, or "" when signed out. Each resume compares
     * it with the current one to detect an account change.
     */
    private String lastsigninid;
    /**
     * Current wallpapers, or null until cache or server data has been parsed. Each successful
     * parse or load-more assigns a new list object.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;
    /**
     * Request body plus cache file and key for this author. It is built only when the author is
     * initialized, valid and not banned, and the cache and fetch methods depend on it.
     */
    public ClsInitializeContentVars initializewallpapervars;
    private Thread threadinitializewallpaper;
    public ClsThreadStatus threadstatusinitializewallpaper;
    private Thread threadloadmorewallpaper;
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;
    /**
     * Public flag. When resume finds it true, it is cleared and the cache is reread before the
     * refresh check.
     */
    public boolean showingwallpapercard;

    @Override
    public void onAttach(Context context) {
        try {
            // Throws ClassCastException when the host is not an AuthorActivity.
            authoractivity = (AuthorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "onAttach", e.getMessage(),0,true, authoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "onDestroy", e.getMessage(),0,true, authoractivity.activitystatus);
        }
        super.onDestroy();
    }

    private void destroy_threads(){
        try {
            ClsThreadUtility.interrupt(authoractivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            // The load-more status wraps a ClsThreadStatus, and that inner status is what gets
            // passed.
            ClsThreadUtility.interrupt(authoractivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "destroy_threads", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    @Override
    public void onResume() {
        try {
            // Not forced, so the normal serverurl_refresh interval applies.
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "onResume", e.getMessage(),0,true, authoractivity.activitystatus);
        }
        super.onResume();
    }

    private void resume_threads(boolean forcerefresh){
        try {

            // check_lastsigninid returns false once it has rebuilt everything for a new account.
            // reinitialize already calls resume_threads, so nothing more happens on this call.
            if (check_lastsigninid(forcerefresh)) {
                // Fetches only for an initialized, valid, non-banned author. Otherwise
                // initialize_signinvar has already shown the empty state.
                if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user) && !authoractivity.user.is_banned()) {
                    // A swipe uses serverurl_force_refresh as its interval, and a plain resume
                    // uses serverurl_refresh.
                    int serverurlrefresh = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);
                    if (showingwallpapercard) {
                        showingwallpapercard = false;
                        initialize_cachewallpaper();
                    }
                    // A fetch starts only when none is running and one of three things holds: the
                    // interval has passed since the last refresh, a wallpaper edit is newer than
                    // it, or a block is newer than it. Example with an interval of 60000: last
                    // refresh at 10000 and now 50000 gives 40000, so only a later edit or block
                    // stamp starts a fetch.
                    if (!threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh() > serverurlrefresh) || authoractivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh() || authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh())) {
                        // Both workers are handed to interrupt, so a pending load-more does not
                        // run alongside the fresh first page.
                        ClsThreadUtility.interrupt(authoractivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(authoractivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                        threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcerefresh));
                        threadinitializewallpaper.start();
                        // Returns with the spinner still on. The handler's initialize_layout turns
                        // it off when the fetch ends.
                        return;
                    }
                }
                // No fetch was started, so the swipe spinner is stopped here. A plain resume
                // leaves the spinner as initialize_layout set it.
                if (forcerefresh)
                    swiperefreshlayout.setRefreshing(false);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "resume_threads", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Uses the shared author-tab layout; the empty text is set to the wallpaper string in
            // initialize_var.
            view = inflater.inflate(R.layout.account_uploads_tab, container, false);
            initialize_var();
            initialize_click();
            return view;
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "onCreateView", e.getMessage(),0,true, authoractivity.activitystatus);
            // The fragment gets no view when setup throws.
            return null;
        }
    }

    /**
     * Rebuilds everything after an account change. It interrupts the workers, shows an empty
     * hidden list with the spinner on, resets state for the new sign-in, then resumes with the
     * caller's forcerefresh.
     */
    private void reinitialize(boolean forcerefresh){
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(wallpaperutility.get_layoutmanager());
            AuthorContentsTab2WallpaperAdapter authorcontentstab2wallpaperadapter = new AuthorContentsTab2WallpaperAdapter(new ArrayList<ClsWallpaper>(),authoractivity, AuthorContentsTab2Wallpaper.this);
            recyclerview.setAdapter(authorcontentstab2wallpaperadapter);
            // Both the list and the empty text are hidden while loading, so neither old content
            // nor the empty message shows.
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);
            initialize_signinvar();
            resume_threads(forcerefresh);
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "reinitialize", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    private void initialize_var(){
        try {
            wallpaperutility = new ClsWallpaperUtility(authoractivity);
            swiperefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout_authortab);
            // The spinner is on from the start, and initialize_layout turns it off once data or
            // the empty state is shown.
            swiperefreshlayout.setRefreshing(true);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_authortab);
            recyclerview.setHasFixedSize(true);
            // A null animator means adapter swaps are drawn without item animations.
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(wallpaperutility.get_layoutmanager());
            // Reset so the first non-empty list is scrolled to the top.
            initializerecyclerviewstate = false;
            textviewempty = (TextView) view.findViewById(R.id.textviewempty_authortab);
            textviewempty.setText(getResources().getText(R.string.wallpaper_empty));
            initialize_signinvar();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_var", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    private void initialize_click(){
        try {
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    // A swipe forces a refresh. It still passes the sign-in and author checks and
                    // the running check.
                    resume_threads(true);
                } catch (Exception e) {
                    new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "onRefresh", e.getMessage(),2,true, authoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_click", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    private void initialize_signinvar(){
        try {
            // "" marks signed out, so the later equals comparison never meets null.
            lastsigninid = authoractivity.signin.is_signedin() ? authoractivity.signin.get_id() : "";
            list_wallpaper = null;
            threadinitializewallpaper = null;
            // Fresh status objects drop any refresh times and flags left from the previous
            // account.
            threadstatusinitializewallpaper = new ClsThreadStatus();
            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
            showingwallpapercard = false;
            // The request vars must be built before the cache read, because
            // initialize_cachewallpaper takes its file and key from them.
            if (authoractivity.intentuserinitialized && authoractivity.userutility.check_userid(authoractivity.user) && !authoractivity.user.is_banned()) {
                initialize_wallpapervars();
                initialize_cachewallpaper();
            } else
                initialize_layout();
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_signinvar", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    /**
     * Returns true when the sign-in is unchanged, and also when the check throws. It returns false
     * after a mismatch has triggered reinitialize.
     */
    private boolean check_lastsigninid(boolean forcerefresh){
        boolean check = true;
        try {
            String currentsignedinid = authoractivity.signin.is_signedin() ? authoractivity.signin.get_id() : "";
            // Example: lastsigninid is "" from a signed-out start and the user is now signed in,
            // so the ids differ and the whole tab is rebuilt.
            if (!lastsigninid.equals(currentsignedinid)) {
                reinitialize(forcerefresh);
                check = false;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "check_lastsigninid", e.getMessage(),0,true, authoractivity.activitystatus);
        }
        return check;
    }

    private void initialize_wallpapervars(){
        try {
            initializewallpapervars = new ClsInitializeContentVars(authoractivity);
            // The body names the request endpoint and the author's id. Fetches add limit, and
            // load-more also adds lastlimit.
            initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request),"wallpaper/get_userwallpaper"));
            initializewallpapervars.add_httpbody(new ClsHttpBody("user",authoractivity.user.get_id()));
            // The cache file is per author, made from the file name plus the user id, and the key
            // is fixed for this tab.
            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_usertab_file) + authoractivity.user.get_id());
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_usertab2_key));
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_wallpapervars", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    private void initialize_layout(){
        try {
            swiperefreshlayout.setRefreshing(false);
            // A non-empty list shows the RecyclerView. A null or empty list falls through to the
            // empty-state branch.
            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);
                Parcelable recyclerviewstate = null;
                // Captures the scroll state before the adapter is replaced, but only after the
                // first display.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate)
                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                AuthorContentsTab2WallpaperAdapter authorcontentstab2wallpaperadapter = new AuthorContentsTab2WallpaperAdapter(list_wallpaper, authoractivity, AuthorContentsTab2Wallpaper.this);
                recyclerview.setAdapter(authorcontentstab2wallpaperadapter);
                if (!initializerecyclerviewstate) {
                    initializerecyclerviewstate = true;
                    // The first display scrolls to the top 100 ms later, after the adapter swap
                    // has been posted.
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else if (recyclerviewstate != null)
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
            } else {
                AuthorContentsTab2WallpaperAdapter authorcontentstab2wallpaperadapter = new AuthorContentsTab2WallpaperAdapter(new ArrayList<ClsWallpaper>(), authoractivity, AuthorContentsTab2Wallpaper.this);
                recyclerview.setAdapter(authorcontentstab2wallpaperadapter);
                // INVISIBLE keeps the list's space in the layout while the empty text is shown.
                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_layout", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    private void initialize_cachewallpaper() {
        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity, initializewallpapervars.get_file());
            String wallpapers = sharedpreferences.get_value(initializewallpapervars.get_key());
            long wallpapersdatetime = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());
            // The cache is used only when it holds text and its saved time is newer than the last
            // refresh. Example: saved at 5000 with refresh at 3000 means it is parsed, and refresh
            // becomes 5000. That stops the same cache being parsed again and makes the refresh
            // interval count from the cache's time.
            if (wallpapers != null && !wallpapers.isEmpty() && wallpapersdatetime > threadstatusinitializewallpaper.get_refresh()) {
                if (initialize_wallpaperjsonarray(wallpapers))
                    threadstatusinitializewallpaper.set_refresh(wallpapersdatetime);
                // Runs even if parsing failed, so the layout shows whatever list_wallpaper now
                // holds.
                initialize_layout();
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_cachewallpaper", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    /**
     * Stores the raw server response unchanged, so the cache matches what a first-page fetch
     * returned.
     */
    private void update_cachewallpaper(String wallpapers) {
        try {
            if (wallpapers != null && !wallpapers.isEmpty()) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), wallpapers);
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_cachewallpaper", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    /**
     * After load-more, the cache is rebuilt from the whole merged list, because the server
     * response held only the new page. An empty list is written as an empty JSON array.
     */
    private void update_cachewallpaper() {
        try {
            if (list_wallpaper != null) {
                JSONArray wallpapersjsonarray = new JSONArray();
                for (int i = 0; i < list_wallpaper.size(); i++) {
                    ClsWallpaper wallpaper = list_wallpaper.get(i);
                    JSONObject wallpaperjson = wallpaperutility.set_wallpaperjson(wallpaper);
                    wallpapersjsonarray.put(wallpaperjson);
                }
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(authoractivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), wallpapersjsonarray.toString());
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_cachewallpaper", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    /**
     * Tries the fetch and, on failure, sleeps serverurl_sleep ms and tries once more. It posts
     * action 0 on success and 1 on failure or exception, and the running flag is set on this
     * worker thread.
     */
    private Runnable runnable_initializewallpaper(final boolean forcerefresh){
        return () -> {
            Bundle b = new Bundle();
            Message m = Message.obtain();
            try {
                threadstatusinitializewallpaper.set_running(true);
                if (run_initializewallpaper(forcerefresh)) {
                    b.putInt("action",0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializewallpaper(forcerefresh)) {
                        b.putInt("action",0);
                    } else
                        b.putInt("action",1);
                }
                m.setData(b);
                handler_initializewallpaper.sendMessage(m);
            } catch (Exception e) {
                b.putInt("action",1);
                m.setData(b);
                handler_initializewallpaper.sendMessage(m);
                new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "runnable_initializewallpaper", e.getMessage(),1,false, authoractivity.activitystatus);
            }
            threadstatusinitializewallpaper.set_running(false);
        };
    }

    /**
     * Runs on the main looper, so the view updates it triggers happen on the UI thread.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                switch (b.getInt("action")) {
                    case 0:
                        // Success stamps the refresh time. A new load-more status resets failed,
                        // duplicated and its refresh time for the new first page.
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;
                    case 1:
                        new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "handler_initializewallpaper", getResources().getString(R.string.handler_error),1,true,authoractivity.activitystatus);
                        break;
                }
                // Runs on both outcomes. After a failure it shows the cached list or the empty
                // state.
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "handler_initializewallpaper", e.getMessage(),1,true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A forced refresh with more than one page loaded asks for the whole current size, so scrolled
     * items are kept. Example with scrolllimit 20: 45 items and forced gives limit 45, while not
     * forced or 15 items gives 20.
     */
    private boolean run_initializewallpaper(boolean forcerefresh) {
        try {
            int limit;
            if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcerefresh) {
                limit = list_wallpaper.size();
            } else
                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);
            // The limit entry is added to the body list taken from a clone of
            // initializewallpapervars.
            ArrayList<ClsHttpBody> wallpaperbody = initializewallpapervars.clone().get_httpbody();
            wallpaperbody.add(new ClsHttpBody("limit",String.valueOf(limit)));
            String wallpapers = authoractivity.httputility.execute_request(wallpaperbody,true);
            if (wallpapers != null && !wallpapers.isEmpty()) {
                // The cache is written only after the response parses, so a bad response never
                // replaces good cached data.
                if (initialize_wallpaperjsonarray(wallpapers)) {
                    update_cachewallpaper(wallpapers);
                    return true;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "run_initializewallpaper", e.getMessage(),1,false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Replaces list_wallpaper with the parsed array and returns true. It returns false for null,
     * empty or malformed input.
     */
    private boolean initialize_wallpaperjsonarray(String wallpapers){
        try {
            if (wallpapers != null && !wallpapers.isEmpty()) {
                JSONArray wallpapersjsonarray = new JSONArray(wallpapers);
                list_wallpaper = new ArrayList<>();
                for (int i = 0; i < wallpapersjsonarray.length(); i++) {
                    JSONObject wallpaperjson = wallpapersjsonarray.getJSONObject(i);
                    ClsWallpaper wallpaper = wallpaperutility.get_wallpaperjson(wallpaperjson, null);
                    list_wallpaper.add(wallpaper);
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "initialize_wallpaperjsonarray", e.getMessage(),1,false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Called from outside this file. It starts a load-more only when neither worker is running and
     * the load-more interval has passed or an edit or block is newer. If the last attempt failed
     * or was a duplicate, this call only clears the failed flag, so a later call is the one that
     * can start a thread.
     */
    public void loadmore_wallpaper(){
        try {
            // Example with an interval of 60000: the last end-of-list stamp at 100000 and now
            // 130000 gives 30000, so nothing starts unless an edit or block is newer.
            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh() > authoractivity.getResources().getInteger(R.integer.serverurl_refresh)) || authoractivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || authoractivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {
                if (threadstatusloadmorewallpaper.is_failed() || threadstatusloadmorewallpaper.is_duplicated()) {
                    threadstatusloadmorewallpaper.set_failed(false);
                } else {
                    ClsThreadUtility.interrupt(authoractivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    ClsThreadUtility.interrupt(authoractivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());
                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                    threadloadmorewallpaper.start();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "loadmore_wallpaper", e.getMessage(),0,true, authoractivity.activitystatus);
        }
    }

    /**
     * Loads the next page on a worker thread. A duplicate is not retried, because the handler
     * answers it with a full reload.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable() {
        @Override
        public void run() {
            Bundle b = new Bundle();
            Message m = Message.obtain();
            try {
                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);
                // With no list, no message is sent and only the running flag is reset.
                if (list_wallpaper != null) {
                    int lastlimit = list_wallpaper.size();
                    if (run_loadmorewallpaper()) {
                        b.putInt("action", 0);
                        // The size before loading lets the handler count how many items the page
                        // added.
                        b.putInt("wallpapersizebefore",lastlimit);

                    } else if (!threadstatusloadmorewallpaper.is_duplicated()) {
                        Thread.sleep(authoractivity.getResources().getInteger(R.integer.serverurl_sleep));
                        if (run_loadmorewallpaper()) {
                            b.putInt("action", 0);
                            b.putInt("wallpapersizebefore",lastlimit);
                        } else
                            b.putInt("action", 1);
                    } else
                        b.putInt("action", 1);
                    m.setData(b);
                    handler_loadmorewallpaper.sendMessage(m);
                }
            } catch (Exception e) {
                b.putInt("action", 1);
                m.setData(b);
                handler_loadmorewallpaper.sendMessage(m);
                new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "runnable_loadmorewallpaper", e.getMessage(), 1, false, authoractivity.activitystatus);
            }
            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                // Marked failed until a successful load with content clears it
                threadstatusloadmorewallpaper.set_failed(true);
                switch (b.getInt("action")) {
                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {
                            int wallpaperbefore = b.getInt("wallpapersizebefore");
                            // Fewer new items than a page means the end was reached, so the
                            // refresh is stamped and loadmore_wallpaper waits the interval.
                            // Example with scrolllimit 20: 40 before and 52 after gives 12 < 20,
                            // so it stamps; 40 before and 60 after does not.
                            if ((list_wallpaper.size()-wallpaperbefore)<authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            threadstatusloadmorewallpaper.set_failed(false);
                        }
                        break;
                    case 1:
                        // A duplicate means the server list has shifted. A forced full reload
                        // replaces the list, and its success gives a new load-more status that
                        // clears the flags.
                        if (threadstatusloadmorewallpaper.is_duplicated()){
                            ClsThreadUtility.interrupt(authoractivity, threadinitializewallpaper, handler_initializewallpaper,threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(authoractivity, threadloadmorewallpaper, handler_loadmorewallpaper,threadstatusloadmorewallpaper.get_threadstatus());
                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();
                        } else
                            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "handler_loadmorewallpaper", authoractivity.getResources().getString(R.string.handler_error), 1, true, authoractivity.activitystatus);
                        break;
                }
                initialize_layout();
            } catch (Exception e) {
                new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "handler_loadmorewallpaper", e.getMessage(),1,true, authoractivity.activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Requests the next page with lastlimit set to the current count as the offset and limit set
     * to the page size. It does nothing for a null or empty list.
     */
    private boolean run_loadmorewallpaper() {
        try {
            if (list_wallpaper != null && list_wallpaper.size() > 0) {
                ArrayList<ClsHttpBody> wallpaperbody = initializewallpapervars.clone().get_httpbody();
                wallpaperbody.add(new ClsHttpBody("lastlimit",String.valueOf(list_wallpaper.size())));
                wallpaperbody.add(new ClsHttpBody("limit",String.valueOf(authoractivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String wallpapers = authoractivity.httputility.execute_request(wallpaperbody, true);
                if (wallpapers != null && !wallpapers.isEmpty()) {
                    if (loadmore_wallpaperjsonarray(wallpapers)) {
                        update_cachewallpaper();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "run_loadmorewallpaper", e.getMessage(),1,false, authoractivity.activitystatus);
        }
        return false;
    }

    /**
     * Adds each entry with a valid id to a copy of the list, comparing its id with every entry
     * already held. Entries without a valid id are skipped, and an id match rejects the page.
     */
    private boolean loadmore_wallpaperjsonarray(String wallpapers){
        try {
            if (list_wallpaper != null && wallpapers != null && !wallpapers.isEmpty()) {
                JSONArray wallpapersjsonarray = new JSONArray(wallpapers);
                // The working copy leaves list_wallpaper untouched until the whole page is
                // accepted.
                ArrayList<ClsWallpaper> list_loadmore = new ArrayList<>(list_wallpaper);
                for (int i = 0; i < wallpapersjsonarray.length(); i++) {
                    JSONObject wallpaperjson = wallpapersjsonarray.getJSONObject(i);
                    ClsWallpaper wallpaper = wallpaperutility.get_wallpaperjson(wallpaperjson, null);
                    if (wallpaperutility.check_wallpaperid(wallpaper)) {
                        int j = 0;
                        while (j < list_loadmore.size()) {
                            ClsWallpaper originalwallpaper = list_loadmore.get(j);
                            if (wallpaperutility.check_wallpaperid(originalwallpaper)) {
                                // Any id match sets the duplicated flag and rejects the page.
                                // Entries earlier in the same page stay in the working copy only,
                                // and the full reload started by the handler replaces the list.
                                if (originalwallpaper.get_id().equals(wallpaper.get_id())) {
                                    threadstatusloadmorewallpaper.set_duplicated(true);
                                }
                            }
                            j = j + 1;
                        }
                        if (threadstatusloadmorewallpaper.is_duplicated())
                            return false;
                        list_loadmore.add(wallpaper);
                    }
                }
                // Swaps in the merged list with one assignment after every entry has been checked.
                list_wallpaper = list_loadmore;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(authoractivity, "AuthorContentsTab2Wallpaper", "loadmore_wallpaperjsonarray", e.getMessage(),1,false, authoractivity.activitystatus);
        }
        return false;
    }
}
