/*
 * Shows the signed-in user's own wallpapers in a pull-to-refresh list, first from a JSON array
 * cached in shared preferences and then from the server. Two background threads do the network
 * work: one reloads the first page and one appends the next page when loadmore_wallpaper is
 * called. Each thread posts an "action" of 0 (success) or 1 (failure) to a main-looper Handler,
 * which stamps refresh times and rebuilds the adapter through initialize_layout. The workers and
 * handlers share list_wallpaper and two status objects whose running, refresh-time, failed and
 * duplicated flags decide when a new fetch may start. On every resume or swipe the current sign-in
 * id is compared with the recorded one, and a change resets the whole tab through reinitialize.
 */
package com.garmera.creative.wallpaper_browser;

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
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadStatusLoadMore;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.wallpaper.ClsWallpaper;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseWallpaperTab5 extends Fragment {

    /**
     * Host activity, set by the cast in onAttach; it supplies sign-in state, the HTTP and
     * wallpaper helpers, the last-edit time and the activitystatus passed to every error report.
     */
    private BrowseWallpaperActivity browsewallpaperactivity;
    private View view;
    private RecyclerView recyclerview;
    private SwipeRefreshLayout swiperefreshlayout;
    private TextView textviewempty;
    /**
     * False until the first non-empty layout. On that first layout the list is scrolled to the
     * top; on later layouts the scroll position is saved and restored around the adapter swap.
     */
    private boolean initializerecyclerviewstate;
    /**
     * Sign-in id captured by initialize_signinvar, or an empty string when signed out;
     * check_lastsigninid compares it with the live id to detect a sign-in, sign-out or account
     * switch.
     */
    private String lastsigninid;
    /**
     * Running flag and time of the last accepted initial load. A cache load can also set this
     * time, so it gates both resume_threads and loadmore_wallpaper.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;
    /**
     * Load-more state with failed and duplicated flags. A successful initial load replaces it with
     * a fresh object, which is the only place the duplicated flag is reset.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;
    /**
     * Request template (HTTP body fields plus the cache file and key) for the current user; null
     * when signed out.
     */
    public ClsInitializeContentVars initializewallpapervars;
    /**
     * Null until the cache or a server response has been parsed. An initial load replaces it
     * wholesale, and load-more appends to it.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;
    private Thread threadinitializewallpaper;
    private Thread threadloadmorewallpaper;

    public BrowseWallpaperTab5() {
    }

    @Override
    public void onAttach(Context context) {

        try {

            // The cast fails unless the host is a BrowseWallpaperActivity, and nearly every other
            // method dereferences this field.
            browsewallpaperactivity = (BrowseWallpaperActivity) context;

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "onAttach", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

        super.onAttach(context);

    }

    @Override
    public void onDestroy() {

        try {

            destroy_threads();

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "onDestroy", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

        super.onDestroy();

    }

    private void destroy_threads() {

        try {

            // Both workers, with their handlers and status objects, are handed to
            // ClsThreadUtility.interrupt. This runs on destroy and before every reinitialize, so a
            // fetch started under the old state is not left running.
            ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "destroy_threads", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    @Override
    public void onResume() {

        try {

            resume_threads(false);

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "onResume", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

        super.onResume();

    }

    /**
     * Starts an initial-load thread only when it is due. If check_lastsigninid sees a changed id,
     * it has already run reinitialize, which calls this method itself, so this call stops there.
     */
    private void resume_threads(boolean forcerefresh) {

        try {

            if (check_lastsigninid(forcerefresh)) {

                if (browsewallpaperactivity.signin.is_signedin()) {

                    // forcerefresh only chooses which interval resource to compare against; the
                    // thread below is always built with isforcerefresh false, so it requests the
                    // default page size.
                    int refresh = forcerefresh ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    // A fetch is due when no initial load is running and either the interval has
                    // passed since the last refresh or the activity reports an edit newer than
                    // that refresh. For example, with a 60000 ms interval, 70000 ms since the last
                    // refresh starts a fetch, but 30000 ms with no newer edit does not.
                    if (!threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh()) > refresh || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh())) {

                        ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                        threadinitializewallpaper = new Thread(runnable_initializewallpaper(false));
                        threadinitializewallpaper.start();

                        // Returning here leaves the swipe spinner on; the handler turns it off
                        // through initialize_layout when the fetch ends.
                        return;

                    }

                }

                // A swipe that starts no fetch (not due, or signed out) must clear the spinner
                // here, because no handler will run.
                if (forcerefresh) {

                    swiperefreshlayout.setRefreshing(false);

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "resume_threads", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate) {

        try {

            // initialize_var must run before initialize_click, because the listeners are attached
            // to the views it looks up. On any failure the error is logged and null is returned as
            // the view.
            view = layoutinflater.inflate(R.layout.wallpaper_browse_tab, viewgroup, false);

            initialize_var();
            initialize_click();

            return view;

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "onCreateView", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

            return null;

        }

    }

    /**
     * Full reset after the sign-in id changes. Workers are stopped and an empty adapter is
     * installed so the previous user's items disappear. The views are hidden, the per-user state
     * is rebuilt (possibly showing cached items), and a fetch is attempted.
     */
    private void reinitialize(boolean isswiperefresh) {

        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);

            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());

            BrowseWallpaperTab5Adapter browsewallpapertab5adapter = new BrowseWallpaperTab5Adapter(new ArrayList<>(), browsewallpaperactivity, this);
            recyclerview.setAdapter(browsewallpapertab5adapter);

            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();
            // By now initialize_signinvar has stored the current id, so the check_lastsigninid
            // inside resume_threads matches and does not call reinitialize again.
            resume_threads(isswiperefresh);

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "reinitialize", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    private void initialize_var() {

        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_browsewallpapertab);
            // The spinner stays on from creation until the first initialize_layout, which is
            // reached from the cache, from a handler, or at once when signed out.
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_browsewallpapertab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);

            recyclerview.setLayoutManager(browsewallpaperactivity.wallpaperutility.get_layoutmanager());

            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_browsewallpapertab);

            initialize_signinvar();

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_var", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    private void initialize_click() {

        try {

            swiperefreshlayout.setOnRefreshListener(() -> {

                try {

                    // A swipe checks the sign-in id again and uses the force-refresh interval when
                    // deciding whether to fetch.
                    resume_threads(true);

                } catch (Exception e) {

                    new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "onRefresh", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);

                }

            });

            textviewempty.setOnClickListener(view -> {

                try {

                    // The empty-state text also serves as the sign-in prompt; a tap opens
                    // SignInActivity only while signed out.
                    if (!browsewallpaperactivity.signin.is_signedin()) {

                        startActivity(new Intent(browsewallpaperactivity, SignInActivity.class));

                    }

                } catch (Exception e) {

                    new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "onClick", e.getMessage(), 2, true, browsewallpaperactivity.activitystatus);

                }

            });

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_click", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    private void initialize_signinvar() {

        try {

            // Every call resets the list and both thread statuses, so data and timestamps from a
            // previous account are discarded.
            lastsigninid = browsewallpaperactivity.signin.is_signedin() ? browsewallpaperactivity.signin.get_id() : "";

            list_wallpaper = null;

            threadinitializewallpaper = null;
            threadstatusinitializewallpaper = new ClsThreadStatus();

            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            // Signed in: build the request template, then show any cached list; if no cache is
            // used, the spinner keeps running until the fetch ends. Signed out: lay out at once,
            // which shows the sign-in message.
            if (browsewallpaperactivity.signin.is_signedin()) {

                initialize_wallpapervars();

                initialize_cachewallpaper();

            } else {

                initialize_layout();

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_signinvar", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    /**
     * Returns true when the id is unchanged. Returns false after triggering reinitialize. If an
     * exception is thrown, it also returns true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {

        boolean samesigninid = true;

        try {

            String signinid = browsewallpaperactivity.signin.is_signedin() ? browsewallpaperactivity.signin.get_id() : "";

            if (!lastsigninid.equals(signinid)) {

                reinitialize(forcerefresh);

                samesigninid = false;

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "check_lastsigninid", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

        return samesigninid;

    }

    private void initialize_wallpapervars() {

        try {

            if (browsewallpaperactivity.signin.is_signedin()) {

                initializewallpapervars = new ClsInitializeContentVars(browsewallpaperactivity);
                // The request names the server action and the user id. The cache file name has the
                // user id appended, so each account reads and writes its own cache.
                initializewallpapervars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "wallpaper/get_userwallpaper"));
                initializewallpapervars.add_httpbody(new ClsHttpBody("user", browsewallpaperactivity.signin.get_id()));
                initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_usertab_file) + browsewallpaperactivity.signin.get_id());
                initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_usertab2_key));

            } else {

                initializewallpapervars = null;

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_wallpapervars", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    private void initialize_layout() {

        try {

            // Every call stops the spinner, so it also ends a swipe or initial-load wait, whatever
            // the outcome.
            swiperefreshlayout.setRefreshing(false);

            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                //initialize recyclerview state
                Parcelable recyclerviewstate = null;
                // The current scroll state is captured before setAdapter replaces the adapter,
                // then restored below. The first layout skips this and scrolls to the top after a
                // 100 ms delay instead.
                if (recyclerview.getLayoutManager() != null && initializerecyclerviewstate) {

                    recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();

                }

                BrowseWallpaperTab5Adapter browsewallpaperadapter = new BrowseWallpaperTab5Adapter(list_wallpaper, browsewallpaperactivity, this);
                recyclerview.setAdapter(browsewallpaperadapter);

                if (!initializerecyclerviewstate) {

                    initializerecyclerviewstate = true;

                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);

                } else if (recyclerviewstate != null) {

                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);

                }

            } else {

                // With a null or empty list, an empty adapter is installed and the message is
                // chosen by sign-in state: an empty-list text when signed in, a sign-in prompt
                // when signed out.
                BrowseWallpaperTab5Adapter browsewallpaperadapter = new BrowseWallpaperTab5Adapter(new ArrayList<>(), browsewallpaperactivity, this);
                recyclerview.setAdapter(browsewallpaperadapter);

                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (browsewallpaperactivity.signin.is_signedin()) {

                    textviewempty.setText(getResources().getText(R.string.wallpaper_empty));

                } else {

                    textviewempty.setText(getResources().getText(R.string.wallpaper_emptyupload_signin));

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_layout", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    private void initialize_cachewallpaper() {

        try {

            ClsSharedPreferences cachesharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());

            String wallpaperjsonarraystring = cachesharedpreferences.get_value(initializewallpapervars.get_key());
            long lastcacherefresh = cachesharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            // The cache is used only if it is non-empty and its save time is newer than the
            // current refresh time. On a successful parse that save time becomes the refresh time,
            // so resume_threads measures its interval from when the cache was written, and a
            // recent cache can delay the network fetch.
            if (wallpaperjsonarraystring != null && !wallpaperjsonarraystring.isEmpty() && lastcacherefresh > threadstatusinitializewallpaper.get_refresh()) {

                if (initialize_wallpaperjsonarray(wallpaperjsonarraystring)) {

                    threadstatusinitializewallpaper.set_refresh(lastcacherefresh);

                }

                // Layout runs even when parsing failed, showing whatever list_wallpaper holds at
                // that point.
                initialize_layout();

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

    }

    private void update_cachewallpaper(String wallpaperjsonarraystring) {

        try {

            // Stores the raw response of an initial load under the per-user file and key; a null
            // or empty response leaves the existing cache untouched.
            if (wallpaperjsonarraystring != null && !wallpaperjsonarraystring.isEmpty()) {

                ClsSharedPreferences cachesharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());
                cachesharedpreferences.set_value(initializewallpapervars.get_key(), wallpaperjsonarraystring);

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "update_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

    }

    /**
     * After a load-more, the whole list is serialised back to JSON. This way the cache holds every
     * page loaded so far, not only the first.
     */
    private void update_cachewallpaper() {

        try {

            if (list_wallpaper != null) {

                JSONArray jsonarraywallpaper = new JSONArray();
                for (int i = 0; i < list_wallpaper.size(); i++) {

                    JSONObject jsonobjectwallpaper = browsewallpaperactivity.wallpaperutility.set_wallpaperjson(list_wallpaper.get(i));
                    jsonarraywallpaper.put(jsonobjectwallpaper);

                }

                ClsSharedPreferences cachesharedpreferences = new ClsSharedPreferences(browsewallpaperactivity, initializewallpapervars.get_file());

                cachesharedpreferences.set_value(initializewallpapervars.get_key(), jsonarraywallpaper.toString());

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "update_cachewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

    }

    /**
     * Makes up to two attempts with a sleep between them, then posts action 0 or 1. The running
     * flag is set before the first attempt and cleared after the message is sent, so
     * resume_threads and loadmore_wallpaper do not start another fetch in the meantime.
     */
    private Runnable runnable_initializewallpaper(boolean isforcerefresh) {

        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializewallpaper.set_running(true);

                if (run_initializewallpaper(isforcerefresh)) {

                    bundle.putInt("action", 0);

                } else {

                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializewallpaper(isforcerefresh)) {

                        bundle.putInt("action", 0);

                    } else {

                        bundle.putInt("action", 1);

                    }

                }

                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

            } catch (Exception e) {

                // Any exception, including an interrupted sleep, is reported to the handler as a
                // failure.
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "runnable_initializewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

            }

            threadstatusinitializewallpaper.set_running(false);

        };

    }

    private boolean run_initializewallpaper(boolean isforcerefreshthread) {

        try {

            int limit = 0;

            // A forced reload of a list longer than one page asks for the current length, so items
            // already scrolled in are kept. For example, with a scroll limit of 20 and 45 items
            // loaded, a forced run requests 45; otherwise it requests 20.
            if (list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && isforcerefreshthread) {

                limit = list_wallpaper.size();

            } else {

                limit = getResources().getInteger(R.integer.serverurl_scrolllimit);

            }

            ArrayList<ClsHttpBody> wallpaperhttpbody = initializewallpapervars.clone().get_httpbody();
            wallpaperhttpbody.add(new ClsHttpBody("limit", String.valueOf(limit)));

            String response = browsewallpaperactivity.httputility.execute_request(wallpaperhttpbody, true);

            if (response != null && !response.isEmpty()) {

                // The response is cached only after it parses, so a malformed reply does not
                // overwrite a good cache.
                if (initialize_wallpaperjsonarray(response)) {

                    update_cachewallpaper(response);

                    return true;

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "run_initializewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

        return false;

    }

    /**
     * Replaces list_wallpaper with a new list and converts each element through the wallpaper
     * helper. An empty JSON array returns true with an empty list. If an element fails, false is
     * returned and the list keeps the elements converted before it.
     */
    private boolean initialize_wallpaperjsonarray(String wallpaperjsonarraystring) {

        try {

            if (wallpaperjsonarraystring != null && !wallpaperjsonarraystring.isEmpty()) {

                JSONArray jsonarraywallpaper = new JSONArray(wallpaperjsonarraystring);

                list_wallpaper = new ArrayList<>();

                for (int i = 0; i < jsonarraywallpaper.length(); i++) {

                    JSONObject jsonobjectwallpaper = jsonarraywallpaper.getJSONObject(i);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobjectwallpaper, null);

                    list_wallpaper.add(wallpaper);

                }

                return true;

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "initialize_wallpaperjsonarray", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

        return false;

    }

    /**
     * Public entry point for fetching the next page. It runs only when neither thread is running
     * and either the load-more interval has passed or a newer edit exists. The load-more refresh
     * time is stamped only when a short last page arrives, so it throttles retries past the end of
     * the list.
     */
    public void loadmore_wallpaper() {

        try {

            if (!threadstatusloadmorewallpaper.get_threadstatus().is_running() && !threadstatusinitializewallpaper.is_running() && ((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) > browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh) || browsewallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh())) {

                // A failed or duplicated status blocks the start. The else branch clears only
                // failed, so one failure skips exactly one call and the call after it may retry.
                // Duplicated stays set until a successful initial load replaces the status object.
                if (!threadstatusloadmorewallpaper.is_failed() && !threadstatusloadmorewallpaper.is_duplicated()) {

                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                    ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                    threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                    threadloadmorewallpaper.start();

                } else {

                    threadstatusloadmorewallpaper.set_failed(false);

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "loadmore_wallpaper", e.getMessage(), 0, true, browsewallpaperactivity.activitystatus);

        }

    }

    private final Runnable runnable_loadmorewallpaper = new Runnable() {

        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                // With no list yet, no message is posted and only the running flag is cleared.
                if (list_wallpaper != null) {

                    // The size before the request is passed to the handler so it can count how
                    // many items this page added.
                    int wallpaperpositionstart = list_wallpaper.size();

                    if (run_loadmorewallpaper()) {

                        bundle.putInt("action", 0);
                        bundle.putInt("wallpapersizebefore", wallpaperpositionstart);

                    } else {

                        // A duplicate is not retried; it goes straight to action 1 so the handler
                        // can switch to a full reload.
                        if (!threadstatusloadmorewallpaper.is_duplicated()) {

                            Thread.sleep(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));

                            if (run_loadmorewallpaper()) {

                                bundle.putInt("action", 0);
                                bundle.putInt("wallpapersizebefore", wallpaperpositionstart);

                            } else {

                                bundle.putInt("action", 1);

                            }

                        } else {

                            bundle.putInt("action", 1);

                        }

                    }

                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);

                }

            } catch (Exception e) {

                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);

                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "runnable_loadmorewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

            }

            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);

        }

    };

    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int msg = bundle.getInt("action");

                // failed is set first and cleared only on success with a non-empty list; any other
                // outcome makes the next loadmore_wallpaper call skip.
                threadstatusloadmorewallpaper.set_failed(true);

                switch (msg) {

                    case 0:
                        if (list_wallpaper != null && list_wallpaper.size() > 0) {

                            int wallpaperpositionstart = bundle.getInt("wallpapersizebefore");

                            // Fewer new items than one page means the end was reached, so the
                            // refresh time is stamped and further load-more waits the interval.
                            // For example, with a limit of 20, going from 40 to 52 items adds 12
                            // and stamps the time; an empty page adds 0 and stamps it too.
                            if (list_wallpaper.size() - wallpaperpositionstart < browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {

                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());

                            }

                            threadstatusloadmorewallpaper.set_failed(false);

                        }

                        break;

                    case 1:
                        // A duplicate id means the server's ordering shifted, so both workers are
                        // stopped and a forced initial load is started. That load requests the
                        // current list length when it exceeds one page.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {

                            ClsThreadUtility.interrupt(browsewallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(browsewallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();

                        } else {

                            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "handler_loadmorewallpaper", browsewallpaperactivity.getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);

                        }

                        break;

                }

                // The list is redrawn after either outcome, which also stops any spinner.
                initialize_layout();

            } catch (Exception e) {

                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "handler_loadmorewallpaper", e.getMessage(), 1, true, browsewallpaperactivity.activitystatus);

            }

            super.handleMessage(message);

        }
    };

    private boolean run_loadmorewallpaper() {

        try {

            // An empty or null list sends no request and returns false.
            if (list_wallpaper != null && list_wallpaper.size() > 0) {

                ArrayList<ClsHttpBody> wallpaperhttpbody = initializewallpapervars.clone().get_httpbody();
                // lastlimit is the count already held and acts as the offset for the next page;
                // limit is the page size. For example, with 40 items and a scroll limit of 20, the
                // request sends lastlimit 40 and limit 20.
                wallpaperhttpbody.add(new ClsHttpBody("lastlimit", String.valueOf(list_wallpaper.size())));
                wallpaperhttpbody.add(new ClsHttpBody("limit", String.valueOf(browsewallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit))));

                String response = browsewallpaperactivity.httputility.execute_request(wallpaperhttpbody, true);
                if (response != null && !response.isEmpty()) {

                    if (loadmore_wallpaperjsonarray(response)) {

                        // The cache is rewritten only after the new items were appended without a
                        // duplicate.
                        update_cachewallpaper();

                        return true;

                    }

                }

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "run_loadmorewallpaper", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

        return false;

    }

    private boolean loadmore_wallpaperjsonarray(String wallpaperjsonarraystring) {

        try {

            if (list_wallpaper != null && wallpaperjsonarraystring != null && !wallpaperjsonarraystring.isEmpty()) {

                JSONArray jsonarraywallpaper = new JSONArray(wallpaperjsonarraystring);

                for (int i = 0; i < jsonarraywallpaper.length(); i++) {

                    JSONObject jsonobjectwallpaper = jsonarraywallpaper.getJSONObject(i);
                    ClsWallpaper wallpaper = browsewallpaperactivity.wallpaperutility.get_wallpaperjson(jsonobjectwallpaper, null);

                    // Items that fail the id check are skipped without being appended. Each valid
                    // item is compared with every item in the list, including those appended
                    // earlier from this same page.
                    if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper)) {

                        for (int i2 = 0; i2 < list_wallpaper.size(); i2++) {

                            ClsWallpaper listwallpaper = list_wallpaper.get(i2);

                            if (browsewallpaperactivity.wallpaperutility.check_wallpaperid(listwallpaper)) {

                                if (listwallpaper.get_id().equals(wallpaper.get_id())) {

                                    threadstatusloadmorewallpaper.set_duplicated(true);

                                }

                            }

                        }

                        // On the first duplicate the method returns false at once, and any items
                        // appended from this page before it stay in the list.
                        if (threadstatusloadmorewallpaper.is_duplicated()) {

                            return false;

                        }

                        list_wallpaper.add(wallpaper);

                    }

                }

                // Returns true when no duplicate was found, including for an empty array that
                // appends nothing.
                return true;

            }

        } catch (Exception e) {

            new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "loadmore_wallpaperjsonarray", e.getMessage(), 1, false, browsewallpaperactivity.activitystatus);

        }

        return false;

    }

    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {

            try {

                Bundle bundle = message.getData();
                int msg = bundle.getInt("action");
                switch (msg) {

                    case 0:
                        // On success the refresh time is stamped and the load-more status is
                        // replaced. This clears its failed and duplicated flags and its refresh
                        // time, so scrolling can load pages again after a reload.
                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();
                        break;

                    case 1:
                        // On failure the error is reported with the handler_error string, and the
                        // list keeps whatever it held before.
                        new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "handler_initializewallpaper", getResources().getString(R.string.handler_error), 1, true, browsewallpaperactivity.activitystatus);
                        break;

                }

                // The list is redrawn after either outcome, which also ends the swipe or
                // first-load spinner.
                initialize_layout();

            } catch (Exception e) {

                new ClsError().add_error(browsewallpaperactivity, "BrowseWallpaperTab5", "handler_initializewallpaper", e.getMessage(), 1, true, browsewallpaperactivity.activitystatus);

            }

            super.handleMessage(message);

        }
    };

}
