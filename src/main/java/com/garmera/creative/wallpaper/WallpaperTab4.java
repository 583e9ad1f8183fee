/*
 * Shows the signed-in user's favorite wallpapers as a tab fragment, using a list cached in shared
 * preferences and pages fetched from the server by the "favorite/get_favoritewallpaper" request. A
 * cached JSON list is shown first. Then resume_threads starts a worker thread that fetches the
 * first page, and a main-looper handler receives the outcome and rebuilds the RecyclerView through
 * initialize_layout. Scrolling calls loadmore_wallpaper, which runs a second worker that appends
 * the next page; if that page repeats an id already shown, it falls back to a full reload. Worker
 * threads replace list_wallpaper while the main thread reads it. The two thread-status objects
 * hold the running flags and refresh timestamps that throttle both paths. A change of sign-in id
 * is caught on every resume and resets all of this state through reinitialize.
 */
package com.garmera.creative.wallpaper;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class WallpaperTab4 extends Fragment {

    /**
     * Host activity, set by the cast in onAttach. Resources, sign-in state, the HTTP helper, the
     * layout-manager factory and the edit, favorite and blocked refresh timestamps are all read
     * through it.
     */
    private WallpaperActivity wallpaperactivity;

    private View view;

    private SwipeRefreshLayout swiperefreshlayout;

    private TextView textviewempty;

    private RecyclerView recyclerview;

    /**
     * Request body function plus the shared-preferences file and key used by the cache methods. It
     * is built only by initialize_wallpapervars, which runs only while signed in.
     */
    public ClsInitializeContentVars initializewallpapervars;

    /**
     * Sign-in id captured by initialize_signinvar, or an empty string when signed out.
     * check_lastsigninid compares it with the current id to detect an account change.
     */
    private String lastsigninid;

    /**
     * False until the first non-empty list is shown. After that, each adapter swap restores the
     * saved scroll position instead of jumping to the top.
     */
    private boolean initializerecyclerviewstate;

    /**
     * Null means nothing loaded yet. The parse methods on worker threads assign a whole new list
     * instead of mutating the shown one, and the main thread reads the field when it builds
     * adapters.
     */
    private ArrayList<ClsWallpaper> list_wallpaper;

    /**
     * Running flag and last-refresh timestamp of the first-page load. The refresh value is
     * compared with the refresh intervals, with the activity's edit, favorite and blocked
     * timestamps, and with the cache timestamp.
     */
    public ClsThreadStatus threadstatusinitializewallpaper;

    private Thread threadinitializewallpaper;

    /**
     * Runs on the main thread. On action 0 it stamps the refresh time and creates a new load-more
     * status, so failed or duplicated flags from the old list no longer block pagination. Action 1
     * only reports an error. Both paths end in initialize_layout, which also stops the refresh
     * spinner.
     */
    private final Handler handler_initializewallpaper = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0: {

                        threadstatusinitializewallpaper.set_refresh(System.currentTimeMillis());
                        threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

                        break;
                    }
                    case 1: {
                        new ClsError().add_error(wallpaperactivity, "WallpaperTab4","handler_initializewallpaper", getResources().getString(R.string.handler_error),1, true, wallpaperactivity.activitystatus );
                        break;
                    }
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab4","handler_initializewallpaper", e.getMessage(),1, true, wallpaperactivity.activitystatus );
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries the first-page request once. On failure it sleeps serverurl_sleep milliseconds and
     * tries once more, then posts action 0 or 1 to the handler. forcescrolllimit is passed through
     * so that a pull-to-refresh can refetch as many items as are already shown.
     */
    private final Runnable runnable_initializewallpaper(boolean forcescrolllimit){
        return () -> {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusinitializewallpaper.set_running(true);

                    if(run_initializewallpaper(forcescrolllimit) == true) {
                        bundle.putInt("action",0);
                    } else {
                        // If this thread is interrupted during the pause, sleep throws
                        // InterruptedException and the catch below posts action 1.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if(run_initializewallpaper(forcescrolllimit) == true) {
                            bundle.putInt("action",0);
                        } else {
                            bundle.putInt("action",1);
                        }
                    }

                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

            } catch (Exception e) {

                bundle.putInt("action",1);
                message.setData(bundle);
                handler_initializewallpaper.sendMessage(message);

                new ClsError().add_error(wallpaperactivity, "WallpaperTab4","runnable_initializewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
            }

            // Reached on success and after an exception alike, so a failed attempt never leaves
            // the status reporting a load in progress.
            threadstatusinitializewallpaper.set_running(false);
        };
    }

    /**
     * Wraps a ClsThreadStatus with failed and duplicated flags. A fresh instance is created on
     * every successful first-page load and in initialize_signinvar.
     */
    private ClsThreadStatusLoadMore threadstatusloadmorewallpaper;

    private Thread threadloadmorewallpaper;

    /**
     * failed is set first and cleared only when the append succeeded with a non-empty list, so the
     * next loadmore_wallpaper call skips one attempt after a failure. On success, the refresh time
     * is stamped only when fewer than serverurl_scrolllimit items arrived, which marks the end of
     * the list. With a limit of 20, going from 40 to 52 items stamps it and further loads wait
     * serverurl_refresh. Going from 40 to 60 leaves it unstamped, so the next scroll can load
     * again at once.
     */
    private final Handler handler_loadmorewallpaper = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {

                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                threadstatusloadmorewallpaper.set_failed(true);

                switch (action) {
                    case 0: {

                        if(list_wallpaper != null && list_wallpaper.size() > 0) {

                            int wallpapersizebefore = bundle.getInt("wallpapersizebefore");
                            if((list_wallpaper.size() - wallpapersizebefore) < wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)) {
                                threadstatusloadmorewallpaper.get_threadstatus().set_refresh(System.currentTimeMillis());
                            }

                            threadstatusloadmorewallpaper.set_failed(false);
                        }

                        break;
                    }
                    case 1: {

                        // A duplicate id means the server list shifted under the paging offset.
                        // Both threads are stopped and a full reload starts with forcescrolllimit
                        // true, so the request limit covers the list size reached so far.
                        if(threadstatusloadmorewallpaper.is_duplicated() == true) {

                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(true));
                            threadinitializewallpaper.start();

                        } else {
                            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","handler_loadmorewallpaper", wallpaperactivity.getResources().getString(R.string.handler_error),1, true, wallpaperactivity.activitystatus );
                        }

                        break;
                    }
                }

                initialize_layout();

            } catch (Exception e) {
                new ClsError().add_error(wallpaperactivity, "WallpaperTab4","handler_loadmorewallpaper", e.getMessage(),1, true, wallpaperactivity.activitystatus );
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Records the list size before the fetch so the handler can count how many items were
     * appended. It retries once after the sleep unless a duplicate was found. If list_wallpaper is
     * null, no message is posted at all and the handler does not run.
     */
    private final Runnable runnable_loadmorewallpaper = new Runnable(){
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {

                threadstatusloadmorewallpaper.get_threadstatus().set_running(true);

                if(list_wallpaper != null) {

                    int wallpapersizebefore = list_wallpaper.size();

                    if(run_loadmorewallpaper() == true) {
                        bundle.putInt("action",0);
                        bundle.putInt("wallpapersizebefore",wallpapersizebefore);
                    } else if(threadstatusloadmorewallpaper.is_duplicated() == false) {
                        Thread.sleep(wallpaperactivity.getResources().getInteger(R.integer.serverurl_sleep));

                        if(run_loadmorewallpaper() == true) {
                            bundle.putInt("action",0);
                            bundle.putInt("wallpapersizebefore",wallpapersizebefore);
                        } else {
                            bundle.putInt("action",1);
                        }
                    } else {
                        bundle.putInt("action",1);
                    }

                    message.setData(bundle);
                    handler_loadmorewallpaper.sendMessage(message);

                }

            } catch (Exception e) {

                bundle.putInt("action",1);
                message.setData(bundle);
                handler_loadmorewallpaper.sendMessage(message);

                new ClsError().add_error(wallpaperactivity, "WallpaperTab4","runnable_loadmorewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
            }

            threadstatusloadmorewallpaper.get_threadstatus().set_running(false);
        }
    };

    /**
     * When it is true at resume time, resume_threads clears it and reloads the cached list before
     * deciding whether to refetch.
     */
    public boolean showingwallpapercard;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            wallpaperactivity = (WallpaperActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","onAttach", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","onDestroy", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
        super.onDestroy();
    }

    /**
     * Stops both workers through ClsThreadUtility, passing each thread with its handler and
     * status. Used on destroy and before a reinitialize.
     */
    private void destroy_threads() {
        try {

            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","destroy_threads", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    @Override
    public void onResume() {
        try {
            resume_threads(false);
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","onResume", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }

        super.onResume();
    }

    /**
     * The sign-in check runs first. If the account changed, reinitialize has already reset state
     * and called this method again, so this call stops. The second call passes because
     * initialize_signinvar stored the new id, so there is no loop. Otherwise, while signed in and
     * with no first-page load running, a reload starts when its interval has elapsed or any
     * activity timestamp is newer than the last refresh. On a forced call that starts nothing,
     * every branch turns the spinner off.
     */
    private void resume_threads(boolean forcescrolllimit) {
        try {

            if (check_lastsigninid(forcescrolllimit) == true) {

                if (wallpaperactivity.signin.is_signedin() == true) {

                    // A pull-to-refresh uses the serverurl_force_refresh interval; ordinary
                    // resumes use serverurl_refresh.
                    int serverurlrefresh = forcescrolllimit == true ? getResources().getInteger(R.integer.serverurl_force_refresh) : getResources().getInteger(R.integer.serverurl_refresh);

                    if(showingwallpapercard == true) {
                        showingwallpapercard = false;
                        initialize_cachewallpaper();
                    }

                    if (threadstatusinitializewallpaper.is_running() == false) {
                        // For example, if the last refresh was stamped at time 1000 and a favorite
                        // changed at time 1500, the reload starts even though the interval has not
                        // elapsed.
                        if ((System.currentTimeMillis() - threadstatusinitializewallpaper.get_refresh() > serverurlrefresh) || wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusinitializewallpaper.get_refresh() || wallpaperactivity.wallpaperrefresh.get_lastfavoriterefresh() > threadstatusinitializewallpaper.get_refresh() || wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusinitializewallpaper.get_refresh()) {

                            // Both workers are stopped before the new thread starts, so only one
                            // of them writes list_wallpaper.
                            ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                            ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                            threadinitializewallpaper = new Thread(runnable_initializewallpaper(forcescrolllimit));
                            threadinitializewallpaper.start();

                        } else {
                            if (forcescrolllimit == true) {
                                swiperefreshlayout.setRefreshing(false);
                            }
                        }
                    } else {
                        if (forcescrolllimit == true) {
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }

                } else {
                    if (forcescrolllimit == true) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","resume_threads", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Inflates the tab layout, then initialize_var finds the views and resets the sign-in state,
     * which may already show the cached list, then listeners are attached. Returns null if any
     * step throws.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.wallpaper_tab,container,false);

            initialize_var();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","onCreateView", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
        return null;
    }

    /**
     * Public entry for a full reset. It stops both workers, shows the spinner, replaces the
     * adapter with an empty one and hides the list, rebuilds the per-account state, and finally
     * runs resume_threads with the given flag.
     */
    public void reinitialize(boolean forcescrolllimit) {
        try {

            destroy_threads();

            swiperefreshlayout.setRefreshing(true);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            WallpaperTab4Adapter wallpapertab4adapter = new WallpaperTab4Adapter(new ArrayList<>(), wallpaperactivity, this);
            recyclerview.setAdapter(wallpapertab4adapter);
            recyclerview.setVisibility(View.INVISIBLE);
            textviewempty.setVisibility(View.GONE);

            initialize_signinvar();

            resume_threads(forcescrolllimit);

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","reinitialize", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    /**
     * With no item animator, the whole-adapter swaps in initialize_layout redraw without change
     * animations.
     */
    private void initialize_var() {
        try {

            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_wallpapertab);
            swiperefreshlayout.setRefreshing(true);

            recyclerview = view.findViewById(R.id.recyclerview_wallpapertab);
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(wallpaperactivity.wallpaperutility.get_layoutmanager());
            // Set false so that the first non-empty list shown scrolls to position 0.
            initializerecyclerviewstate = false;

            textviewempty = view.findViewById(R.id.textviewempty_wallpapertab);

            initialize_signinvar();

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_var", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    private void initialize_click() {
        try {

            // A pull-to-refresh forces a resume of this tab and of the host activity's own
            // threads.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {

                    resume_threads(true);
                    wallpaperactivity.resume_threads(true);

                } catch (Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab4","onRefresh", e.getMessage(), 2, true, wallpaperactivity.activitystatus );
                }
            });

            // Opens the sign-in screen only while signed out. When signed in, the tap does
            // nothing.
            textviewempty.setOnClickListener(view -> {
                try {

                    if (wallpaperactivity.signin.is_signedin() == false) {

                        Intent intent = new Intent(wallpaperactivity, SignInActivity.class);
                        startActivity(intent);

                    }

                } catch (Exception e) {
                    new ClsError().add_error(wallpaperactivity, "WallpaperTab4","onClick", e.getMessage(), 2, true, wallpaperactivity.activitystatus );
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_click", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Resets all state tied to one account: the stored id, the list, both thread references and
     * fresh status objects. Old threads are not interrupted here; reinitialize calls
     * destroy_threads before this. When signed in, the request variables are built before the
     * cache is read, because the cache methods use their file and key. When signed out, only the
     * empty layout with the sign-in prompt is shown.
     */
    private void initialize_signinvar() {
        try {

            if (wallpaperactivity.signin.is_signedin() == true) {
                lastsigninid = wallpaperactivity.signin.get_id();
            } else {
                lastsigninid = "";
            }

            list_wallpaper = null;

            threadinitializewallpaper = null;
            // A new status means the next refresh and cache comparisons start from its initial
            // refresh value, not from the previous account's.
            threadstatusinitializewallpaper = new ClsThreadStatus();

            threadloadmorewallpaper = null;
            threadstatusloadmorewallpaper = new ClsThreadStatusLoadMore();

            showingwallpapercard = false;

            if (wallpaperactivity.signin.is_signedin() == true) {
                initialize_wallpapervars();
                initialize_cachewallpaper();
            } else {
                initialize_layout();
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_signinvar", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Returns true when the sign-in id is unchanged. On a change it runs reinitialize and returns
     * false so the caller does not go on with stale state. If the comparison throws, it returns
     * true.
     */
    private boolean check_lastsigninid(boolean forcescrolllimit) {
        boolean check = true;
        try {

            String signinid = wallpaperactivity.signin.is_signedin() ? wallpaperactivity.signin.get_id() : "";

            if (lastsigninid.equals(signinid) == false) {

                reinitialize(forcescrolllimit);

                check = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","check_lastsigninid", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
        return check;
    }

    /**
     * The request body holds the request key from resources and the favorite-list function. Each
     * request later takes clone() of these variables and appends its own limit parameters. The
     * file and key are shared by cache reads and writes.
     */
    private void initialize_wallpapervars() {
        try {

            initializewallpapervars = new ClsInitializeContentVars(wallpaperactivity);

            ClsHttpBody httpbodyfunction = new ClsHttpBody(getResources().getString(R.string.httpbody_request),"favorite/get_favoritewallpaper");
            initializewallpapervars.add_httpbody(httpbodyfunction);

            initializewallpapervars.set_file(getResources().getString(R.string.sharedpreferences_wallpapertab_file));
            initializewallpapervars.set_key(getResources().getString(R.string.sharedpreferences_wallpapertab4_key));

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_wallpapervars", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Always stops the spinner. A non-empty list gets a new adapter over it. Scrolling to the top
     * is posted with a 100 ms delay on the first display only. On later displays, the layout
     * manager's state is read before setAdapter and restored after it, which keeps the scroll
     * position across reloads. An empty or null list shows the message, which differs by sign-in
     * state.
     */
    private void initialize_layout() {
        try {

            swiperefreshlayout.setRefreshing(false);

            if(list_wallpaper != null && list_wallpaper.size() > 0) {

                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                Parcelable recyclerviewstate = null;

                if(recyclerview.getLayoutManager() != null) {
                    if(initializerecyclerviewstate == true) {
                        recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
                    }
                }

                WallpaperTab4Adapter wallpapertab4adapter = new WallpaperTab4Adapter(list_wallpaper, wallpaperactivity, this);
                recyclerview.setAdapter(wallpapertab4adapter);

                if(initializerecyclerviewstate == false) {
                    initializerecyclerviewstate = true;
                    recyclerview.postDelayed(() -> recyclerview.scrollToPosition(0), 100);
                } else {
                    if(recyclerviewstate != null) {
                        recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
                    }
                }

            } else {
                WallpaperTab4Adapter wallpapertab4adapter = new WallpaperTab4Adapter(new ArrayList<>(), wallpaperactivity, this);
                recyclerview.setAdapter(wallpapertab4adapter);

                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);

                if (wallpaperactivity.signin.is_signedin() == true) {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty));
                } else {
                    textviewempty.setText(getResources().getText(R.string.favorite_empty_signin));
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_layout", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    private void initialize_cachewallpaper() {
        try {

            // The cache file and key come from initializewallpapervars, so this must run after
            // initialize_wallpapervars.
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
            String value = sharedpreferences.get_value(initializewallpapervars.get_key());
            long valuedatetime = sharedpreferences.get_valuedatetime(initializewallpapervars.get_key());

            if(value != null && value.isEmpty() == false) {
                // The cache is applied only when it is newer than the last refresh, so an older
                // cache never replaces a newer list. If the cache was written at 5000 and the last
                // refresh is earlier, it is parsed and the refresh moves to 5000, which makes
                // resume_threads treat the list as fresh for another refresh interval.
                if(valuedatetime > threadstatusinitializewallpaper.get_refresh()) {

                    if(initialize_wallpaperjsonarray(value) == true) {
                        threadstatusinitializewallpaper.set_refresh(valuedatetime);
                    }

                    initialize_layout();
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Stores the raw first-page server response as the cache. A null or empty value leaves the
     * existing cache alone.
     */
    private void update_cachewallpaper(String value) {
        try {

            if(value != null && value.isEmpty() == false) {
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(),value);
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","update_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
    }

    /**
     * After a load-more, the whole current list, all pages included, is serialized back to JSON
     * and cached, so a later cache load shows every page fetched so far.
     */
    private void update_cachewallpaper() {
        try {

            if(list_wallpaper != null) {

                JSONArray jsonarray = new JSONArray();

                for(int index = 0; index < list_wallpaper.size(); index++) {

                    ClsWallpaper wallpaper = list_wallpaper.get(index);

                    JSONObject jsonwallpaper = wallpaperactivity.wallpaperutility.set_wallpaperjson(wallpaper);

                    jsonarray.put(jsonwallpaper);
                }

                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(wallpaperactivity, initializewallpapervars.get_file());
                sharedpreferences.set_value(initializewallpapervars.get_key(), jsonarray.toString());
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","update_cachewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Builds the first-page request. The limit is the current list size only when forced and the
     * list is already longer than serverurl_scrolllimit. With a limit of 20 and 45 items shown, a
     * forced call asks for 45 and a normal call asks for 20; with 10 items shown it asks for 20
     * either way. A result counts only if the response is non-empty and parses; then the raw
     * response is cached.
     */
    private boolean run_initializewallpaper(boolean forcescrolllimit) {
        try {
            int limit = list_wallpaper != null && list_wallpaper.size() > getResources().getInteger(R.integer.serverurl_scrolllimit) && forcescrolllimit == true ? list_wallpaper.size() : getResources().getInteger(R.integer.serverurl_scrolllimit);

            ArrayList<ClsHttpBody> list_httpbody = initializewallpapervars.clone().get_httpbody();

            ClsHttpBody limitvalue = new ClsHttpBody("limit",String.valueOf(limit));
            list_httpbody.add(limitvalue);

            String value = wallpaperactivity.httputility.execute_request(list_httpbody, true);
            if(value != null && value.isEmpty() == false) {
                if(initialize_wallpaperjsonarray(value) == true) {
                    update_cachewallpaper(value);
                    return true;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","run_initializewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
        return false;
    }

    /**
     * Replaces list_wallpaper with a new list built from the JSON array. An empty array gives an
     * empty list and returns true, so the layout shows the empty message. Text that is not an
     * array throws and returns false.
     */
    private boolean initialize_wallpaperjsonarray(String json) {
        try {
            if(json != null && json.isEmpty() == false) {
                JSONArray jsonarray = new JSONArray(json);

                list_wallpaper = new ArrayList<>();

                for(int index = 0; index < jsonarray.length(); index++) {
                    JSONObject jsonwallpaper = jsonarray.getJSONObject(index);

                    ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(jsonwallpaper, null);
                    list_wallpaper.add(wallpaper);
                }

                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","initialize_wallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
        return false;
    }

    /**
     * Starts a page append only when neither worker is running and the same
     * interval-or-newer-timestamp test as resume_threads passes against the load-more status.
     * After a failure, this call only clears failed, so the fetch happens on the next call. The
     * duplicated flag is never cleared here, so after a duplicate every call returns early until a
     * successful first-page load replaces the status.
     */
    public void loadmore_wallpaper() {
        try {

            if (threadstatusloadmorewallpaper.get_threadstatus().is_running() == false && threadstatusinitializewallpaper.is_running() == false) {

                if ((System.currentTimeMillis() - threadstatusloadmorewallpaper.get_threadstatus().get_refresh() > wallpaperactivity.getResources().getInteger(R.integer.serverurl_refresh)) || wallpaperactivity.wallpaperrefresh.get_lasteditrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || wallpaperactivity.wallpaperrefresh.get_lastfavoriterefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh() || wallpaperactivity.userrefresh.get_lastblockedrefresh() > threadstatusloadmorewallpaper.get_threadstatus().get_refresh()) {

                    if (threadstatusloadmorewallpaper.is_failed() == true || threadstatusloadmorewallpaper.is_duplicated() == true) {
                        threadstatusloadmorewallpaper.set_failed(false);
                    } else {

                        ClsThreadUtility.interrupt(wallpaperactivity, threadinitializewallpaper, handler_initializewallpaper, threadstatusinitializewallpaper);
                        ClsThreadUtility.interrupt(wallpaperactivity, threadloadmorewallpaper, handler_loadmorewallpaper, threadstatusloadmorewallpaper.get_threadstatus());

                        threadloadmorewallpaper = new Thread(runnable_loadmorewallpaper);
                        threadloadmorewallpaper.start();

                    }
                }

            }

        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","loadmore_wallpaper", e.getMessage(), 0, true, wallpaperactivity.activitystatus );
        }
    }

    /**
     * Pages by offset. lastlimit is the number of items already held and limit is
     * serverurl_scrolllimit, so 40 items with a limit of 20 asks for items from offset 40, up to
     * 20 of them. It needs a non-empty list. On success, the merged list is written back to the
     * cache.
     */
    private boolean run_loadmorewallpaper() {
        try {
            if(list_wallpaper != null && list_wallpaper.size() > 0) {

                ArrayList<ClsHttpBody> list_httpbody = initializewallpapervars.clone().get_httpbody();

                ClsHttpBody lastlimit = new ClsHttpBody("lastlimit",String.valueOf(list_wallpaper.size()));
                list_httpbody.add(lastlimit);

                ClsHttpBody limit = new ClsHttpBody("limit",String.valueOf(wallpaperactivity.getResources().getInteger(R.integer.serverurl_scrolllimit)));
                list_httpbody.add(limit);

                String value = wallpaperactivity.httputility.execute_request(list_httpbody, true);
                if(value != null && value.isEmpty() == false) {
                    if(loadmore_wallpaperjsonarray(value) == true) {
                        update_cachewallpaper();
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","run_loadmorewallpaper", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
        return false;
    }

    /**
     * Appends to a copy of the list. Items whose id fails check_wallpaperid are skipped. Each
     * remaining item is compared against every item in the copy, including ones appended from this
     * response. With ids A,B shown, a response C,D gives A,B,C,D and true; a response B,C sets
     * duplicated and returns false with the list unchanged.
     */
    private boolean loadmore_wallpaperjsonarray(String json) {
        try {
            if(list_wallpaper != null && json != null && json.isEmpty() == false) {
                JSONArray jsonarray = new JSONArray(json);

                ArrayList<ClsWallpaper> list_wallpaperloadmore = new ArrayList<>(list_wallpaper);

                for(int index = 0; index < jsonarray.length(); index++) {
                    JSONObject jsonwallpaper = jsonarray.getJSONObject(index);

                    ClsWallpaper wallpaper = wallpaperactivity.wallpaperutility.get_wallpaperjson(jsonwallpaper, null);

                    if(wallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper) == true) {

                        for(int wallpaperindex = 0; wallpaperindex < list_wallpaperloadmore.size(); wallpaperindex++) {
                            ClsWallpaper wallpaper_check = list_wallpaperloadmore.get(wallpaperindex);

                            if(wallpaperactivity.wallpaperutility.check_wallpaperid(wallpaper_check) == true) {
                                boolean duplicated = wallpaper_check.get_id().equals(wallpaper.get_id());
                                if(duplicated == true) {
                                    threadstatusloadmorewallpaper.set_duplicated(true);
                                }
                            }

                        }

                        if(threadstatusloadmorewallpaper.is_duplicated() == false) {
                            list_wallpaperloadmore.add(wallpaper);
                        } else {
                            // Items appended before the duplicate are kept. With A,B shown and a
                            // response C,A, the list becomes A,B,C and the method returns false,
                            // which triggers the full reload in the handler.
                            list_wallpaper = list_wallpaperloadmore;
                            return false;
                        }

                    }

                }

                // The list is published only after the whole response is merged, so the main
                // thread never sees the copy while it is being filled.
                list_wallpaper = list_wallpaperloadmore;
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(wallpaperactivity, "WallpaperTab4","loadmore_wallpaperjsonarray", e.getMessage(), 1, false, wallpaperactivity.activitystatus );
        }
        return false;
    }

}
