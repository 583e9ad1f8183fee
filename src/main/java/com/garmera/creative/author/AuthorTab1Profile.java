/*
 * Shows an author's profile and keeps the viewer's follow counts and block and follow flags in
 * step with the server and a per-user preferences cache. onCreateView fills the fields from the
 * cache and draws them. onResume and swipe-to-refresh call resume_threads, which starts a
 * background load only for data older than its timeout or older than a change recorded in the
 * activity's userRefresh. Each load or tap action runs on its own thread and updates shared fields
 * and the cache. It then posts action 0 or 1 to a main-looper handler, which stamps its
 * RefreshState, may chain a dependent load, and redraws. A change of signed-in account rebuilds
 * all per-viewer state.
 */
package com.garmera.creative.author;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import app.core.ErrorLogger;
import app.core.ThousandsFormatter;
import app.core.TimestampedPreferences;
import app.request.RequestBuilder;
import app.http.RequestParam;
import threads.RefreshState;
import threads.ThreadHelper;
import app.session.User;
import app.session.UserCache;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for an author's profile tab: the author's fields, following and follower counts, and
 * the block and follow buttons. Each piece of remote state has its own Thread, a RefreshState,
 * a runnable that tries the request twice, and a main-looper Handler that applies the result and
 * redraws. Values cached in the user's shared preferences are loaded first, so the page can draw
 * before any request finishes.
 */
public class AuthorTab1Profile extends Fragment {

    /**
     * Host activity, set by the cast in onAttach. Nearly every method reads through it: the author
     * shown (user), the helpers, the request service, the per-user cache, and the userRefresh
     * change times that the due checks compare against.
     */
    private AuthorActivity authoractivity;

    private ImageView imageviewuser;
    private TextView textviewname;
    private TextView textviewnick;

    private LinearLayout linearlayoutfriends;
    private TextView textviewfriends;

    private LinearLayout linearlayoutfans;
    private TextView textviewfans;

    private TextView textviewbio;
    private TextView textviewcountry;
    private TextView textviewlink;

    private LinearLayout linearAuthorization;
    private TextView textCreativeUser;
    private TextView textModerator;

    private HorizontalScrollView horizontalscrollviewsocial;
    private TextView textviewfacebook;
    private TextView textviewinstagram;
    private TextView textviewtwitter;
    private TextView textviewplaystore;
    private TextView textviewyoutube;
    private TextView textviewtiktok;
    private TextView textviewtelegram;

    private ImageButton buttonblock;
    private ImageButton buttonfollow;

    private SwipeRefreshLayout swiperefreshlayout;

    /**
     * Id of the account that was signed in when the per-viewer state was last built, or an empty
     * string when nobody was signed in. check_lastsigninid compares it with the current account to
     * detect a sign-in or sign-out made elsewhere.
     */
    private String lastsigninid;

    /**
     * Whether the signed-in viewer has blocked this author. While it is true, the follow button is
     * hidden, the follow state is fixed to false, and neither the follow load nor a follow request
     * is sent.
     */
    private boolean userblocked;
    /**
     * Number of successful block and unblock requests. The value is cached and compared against
     * userblocked_limit, so a non-admin viewer who reaches the limit is refused with a toast until
     * the cached counter is older than userblocked_refresh.
     */
    private int insertremoveuserblocked;
    private Thread threadinitializeuserblocked;
    /**
     * Each RefreshState holds its thread's running flag and the time of its last successful
     * load; the due checks compare against that time.
     */
    private RefreshState threadstatusinitializeuserblocked;
    /**
     * Single slot shared by block and unblock, so at most one of the two runs at a time; its
     * RefreshState running flag is what insertremove_userblocked checks.
     */
    private Thread threadinsertremoveuserblocked;
    private RefreshState threadstatusinsertremoveuserblocked;

    /**
     * Counts shown in the fans and friends boxes. The follower count is also changed locally by
     * follow and unfollow, so it matches the server without a reload.
     */
    private int usercountfollowers;
    private int usercountfollowings;

    /**
     * Whether the viewer follows this author. When the follower count is 1 and this is true, the
     * only follower is the viewer, which saves a request in several places.
     */
    private boolean userfollower;
    /**
     * Follow and unfollow counterpart of insertremoveuserblocked. It is checked against
     * userfollower_limit and read from the cache only while the cached value is younger than
     * userfollower_refresh.
     */
    private int insertremoveuserfollower;
    private Thread threadinitializeusercountfollowers;
    private RefreshState threadstatusinitializeusercountfollowers;
    /**
     * The author's only follower, kept so that a tap on the fans box can open that profile
     * directly. It is null when the count is not 1, when the viewer is that follower, or after a
     * failed load.
     */
    private User userfollowersingle;
    private Thread threadinitializeuserfollowersingle;
    private RefreshState threadstatusinitializeuserfollowersingle;
    private Thread threadinitializeusercountfollowings;
    private RefreshState threadstatusinitializeusercountfollowings;
    /**
     * The author's only followed account, used in the same way by the friends box. It is cleared
     * when the count is not 1 and when its load fails.
     */
    private User userfollowingsingle;
    private Thread threadinitializeuserfollowingsingle;
    private RefreshState threadstatusinitializeuserfollowingsingle;
    private Thread threadinitializeuserfollower;
    private RefreshState threadstatusinitializeuserfollower;
    /**
     * Slot shared by follow and unfollow, so taps cannot overlap; stopThread is given both
     * handlers because either runnable may occupy it.
     */
    private Thread threadinsertremoveuserfollower;
    private RefreshState threadstatusinsertremoveuserfollower;

    /**
     * Root view inflated in onCreateView; initialize_var looks up every widget from it.
     */
    private View view;

    /**
     * The host must be an AuthorActivity; any other context fails the cast and is only logged,
     * leaving authoractivity unset. super.onAttach runs after the cast in either case.
     */
    @Override
    public void onAttach(Context context) {
        try {
            authoractivity = (AuthorActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onAttach", e.getMessage(), 0, true, authoractivity.activityState);
        }
        super.onAttach(context);
    }

    /**
     * Runs destroy_threads before the base class so that none of the eight thread slots is left
     * running for a fragment that is going away.
     */
    @Override
    public void onDestroy() {
        try {
            destroy_threads();
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onDestroy", e.getMessage(), 0, true, authoractivity.activityState);
        }
        super.onDestroy();
    }

    /**
     * Hands each of the eight thread slots, with its handler or handlers and its RefreshState, to
     * ThreadHelper.stopThread. The two action slots pass both insert and remove handlers because
     * either runnable may be in them. reinitialize calls this as well.
     */
    private void destroy_threads() {
        try {
            ThreadHelper.stopThread(authoractivity, threadinitializeuserblocked, handler_initializeuserblocked, threadstatusinitializeuserblocked);
            ThreadHelper.stopThread(authoractivity, threadinsertremoveuserblocked, new ArrayList<>(Arrays.asList(handler_insertuserblocked, handler_removeuserblocked)), threadstatusinsertremoveuserblocked);
            ThreadHelper.stopThread(authoractivity, threadinitializeusercountfollowers, handler_initializeusercountfollowers, threadstatusinitializeusercountfollowers);
            ThreadHelper.stopThread(authoractivity, threadinitializeuserfollowersingle, handler_initializeuserfollowersingle, threadstatusinitializeuserfollowersingle);
            ThreadHelper.stopThread(authoractivity, threadinitializeusercountfollowings, handler_initializeusercountfollowings, threadstatusinitializeusercountfollowings);
            ThreadHelper.stopThread(authoractivity, threadinitializeuserfollowingsingle, handler_initializeuserfollowingsingle, threadstatusinitializeuserfollowingsingle);
            ThreadHelper.stopThread(authoractivity, threadinitializeuserfollower, handler_initializeuserfollower, threadstatusinitializeuserfollower);
            ThreadHelper.stopThread(authoractivity, threadinsertremoveuserfollower, new ArrayList<>(Arrays.asList(handler_insertuserfollower, handler_removeuserfollower)), threadstatusinsertremoveuserfollower);

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "destroy_threads", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Uses the normal timeout, so values loaded or cached within serverurl_refresh are kept and
     * nothing is requested for them.
     */
    @Override
    public void onResume() {
        try {
            resume_threads(false);

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onResume", e.getMessage(), 0, true, authoractivity.activityState);
        }
        super.onResume();
    }

    /**
     * Starts each stale load in a fixed order: followings first, then followers, block, and
     * follow. A slot is due when it is not running and either its last success is older than the
     * timeout or userRefresh holds an edit, follower or block change newer than that success.
     * Example: with a timeout of 60000 ms and a last load at time 1000, a resume at 50000 starts
     * nothing unless a change was recorded after 1000; a resume at 62000 reloads.
     */
    private void resume_threads(boolean forcerefresh) {
        try {
            // A false result means the signed-in account changed and reinitialize has already
            // rebuilt the state and re-entered this method, so this outer call must do nothing
            // more.
            if (check_lastsigninid(forcerefresh)) {
                // A banned author, an intent not yet loaded or an author without an id gets no
                // loads; control falls through to the spinner reset below.
                if (authoractivity.intentLoaded && authoractivity.userHelper.hasId(authoractivity.user) && !authoractivity.user.isBanned()) {
                    int refreshtimeout;
                    // Swipe-to-refresh passes true, which selects the shorter
                    // serverurl_force_refresh window; onResume uses serverurl_refresh.
                    if (forcerefresh) {
                        refreshtimeout = getResources().getInteger(R.integer.serverurl_force_refresh);

                    } else {
                        refreshtimeout = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // Records whether any load was started. If one was, the method returns before
                    // the spinner reset below, so the swipe indicator is left as it is while work
                    // is in flight.
                    boolean started = false;

                    // The followings count is loaded for every author that reaches here, official
                    // accounts included, and it depends on all three userRefresh change times.
                    if (!threadstatusinitializeusercountfollowings.isRunning() && (System.currentTimeMillis() - threadstatusinitializeusercountfollowings.getRefresh() > refreshtimeout ||
                            authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeusercountfollowings.getRefresh() ||
                            authoractivity.userRefresh.getLastFollowerRefresh() > threadstatusinitializeusercountfollowings.getRefresh() ||
                            authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeusercountfollowings.getRefresh())) {

                        ThreadHelper.stopThread(authoractivity, threadinitializeusercountfollowings, handler_initializeusercountfollowings, threadstatusinitializeusercountfollowings);

                        threadinitializeusercountfollowings = new Thread(runnable_initializeusercountfollowings(forcerefresh));
                        threadinitializeusercountfollowings.start();
                        started = true;
                    }

                    // A garmera author never has followers counted, and block and follow do not
                    // apply to it, so all those loads are inside this branch.
                    if (!authoractivity.user.isOfficialAccount()) {
                        if (!threadstatusinitializeusercountfollowers.isRunning() && (System.currentTimeMillis() - threadstatusinitializeusercountfollowers.getRefresh() > refreshtimeout ||
                                authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeusercountfollowers.getRefresh() ||
                                authoractivity.userRefresh.getLastFollowerRefresh() > threadstatusinitializeusercountfollowers.getRefresh() ||
                                authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeusercountfollowers.getRefresh())) {

                            ThreadHelper.stopThread(authoractivity, threadinitializeusercountfollowers, handler_initializeusercountfollowers, threadstatusinitializeusercountfollowers);

                            threadinitializeusercountfollowers = new Thread(runnable_initializeusercountfollowers(forcerefresh));
                            threadinitializeusercountfollowers.start();
                            started = true;
                        }

                        // Block and follow describe the viewer's relationship, so they are loaded
                        // only when someone is signed in and the page belongs to another author.
                        if (!authoractivity.user.isSignedInUser() && authoractivity.accountManager.isSignedIn()) {
                            // Unlike the other due checks, this one ignores the follower change
                            // time; only the edit and block times, or the age, make the block
                            // state due.
                            if (!threadstatusinitializeuserblocked.isRunning() && (System.currentTimeMillis() - threadstatusinitializeuserblocked.getRefresh() > refreshtimeout ||
                                    authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeuserblocked.getRefresh() ||
                                    authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeuserblocked.getRefresh())) {

                                ThreadHelper.stopThread(authoractivity, threadinitializeuserblocked, handler_initializeuserblocked, threadstatusinitializeuserblocked);

                                threadinitializeuserblocked = new Thread(runnable_initializeuserblocked(forcerefresh));
                                threadinitializeuserblocked.start();
                                started = true;
                            }

                            // The follow state is requested only when the block state known so far
                            // is false. If it is blocked now but the block load finds otherwise,
                            // handler_initializeuserblocked starts the follow load itself.
                            if (!userblocked) {
                                if (!threadstatusinitializeuserfollower.isRunning() && (System.currentTimeMillis() - threadstatusinitializeuserfollower.getRefresh() > refreshtimeout ||
                                        authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeuserfollower.getRefresh() ||
                                        authoractivity.userRefresh.getLastFollowerRefresh() > threadstatusinitializeuserfollower.getRefresh() ||
                                        authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeuserfollower.getRefresh())) {

                                    ThreadHelper.stopThread(authoractivity, threadinitializeuserfollower, handler_initializeuserfollower, threadstatusinitializeuserfollower);

                                    threadinitializeuserfollower = new Thread(runnable_initializeuserfollower);
                                    threadinitializeuserfollower.start();

                                    // Returns straight away after starting the follow load. The
                                    // started flag and the spinner reset below are skipped, with
                                    // the same effect as a started load.
                                    return;
                                }
                            }
                        }
                    }

                    if (started) return;
                }

                // Reached only when nothing was started or the page has nothing to load; a forced
                // refresh turns its swipe indicator off here, since no handler will follow.
                if (forcerefresh) swiperefreshlayout.setRefreshing(false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "resume_threads", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * The order matters. initialize_var finds the views and fills the fields from the cache,
     * initialize_layout draws those fields, and initialize_click attaches listeners that read
     * both. Any failure is logged and null is returned, so the fragment has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.author_tab1_profile, container, false);
            initialize_var();
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onCreateView", e.getMessage(), 0, true, authoractivity.activityState);
            return null;
        }
    }

    /**
     * Used when the signed-in account has changed. Threads are stopped first because
     * initialize_signinvar then replaces every thread reference and RefreshState; stopping
     * afterwards would lose the old ones. The spinner is turned on before resume_threads runs with
     * the new account.
     */
    private void reinitialize(boolean forcerefresh) {
        try {
            destroy_threads();
            swiperefreshlayout.setRefreshing(true);
            initialize_signinvar();
            resume_threads(forcerefresh);

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "reinitialize", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Looks up every widget and then loads the per-viewer state. The spinner turned on here stays
     * on until initialize_userlayout draws the author or resume_threads finds nothing to start.
     */
    private void initialize_var() {
        try {
            //swiperefreshlayout
            swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout_account);
            swiperefreshlayout.setRefreshing(true);

            //imageviewuser
            imageviewuser = view.findViewById(R.id.imageviewuser_account);

            //textviewname
            textviewname = view.findViewById(R.id.textviewname_account);

            //textviewnick
            textviewnick = view.findViewById(R.id.textviewnick_account);

            //linearlayoutfriends
            linearlayoutfriends = view.findViewById(R.id.layout_friends_account);

            //textviewfriends
            textviewfriends = view.findViewById(R.id.textview_friends_account);

            //linearlayoutfans
            linearlayoutfans = view.findViewById(R.id.layout_fans_account);

            //textviewfans
            textviewfans = view.findViewById(R.id.textview_fans_account);

            //textviewbio
            textviewbio = view.findViewById(R.id.textviewbio_account);

            //textviewcountry
            textviewcountry = view.findViewById(R.id.textviewcountry_account);

            //textviewlink
            textviewlink = view.findViewById(R.id.textview_link);

            linearAuthorization = view.findViewById(R.id.linear_authorization);

            textCreativeUser = view.findViewById(R.id.text_creativeuser);

            textModerator = view.findViewById(R.id.text_moderator);

            //horizontalscrollviewsocial
            horizontalscrollviewsocial = view.findViewById(R.id.linear_social);

            //textviewfacebook
            textviewfacebook = view.findViewById(R.id.text_facebook);

            //textviewinstagram
            textviewinstagram = view.findViewById(R.id.text_instagram);

            //textviewtwitter
            textviewtwitter = view.findViewById(R.id.text_twitter);

            //textviewplaystore
            textviewplaystore = view.findViewById(R.id.text_playstore);

            //textviewyoutube
            textviewyoutube = view.findViewById(R.id.text_youtube);

            //textviewtiktok
            textviewtiktok = view.findViewById(R.id.text_tiktok);

            //textviewtelegram
            textviewtelegram = view.findViewById(R.id.text_telegram);

            //buttonblock
            buttonblock = view.findViewById(R.id.button_userBlock);

            //buttonfollow
            buttonfollow = view.findViewById(R.id.button_addremovefollow);

            // Per-viewer state, including lastsigninid, is built only once the author is known;
            // before that, check_lastsigninid has nothing set to compare with.
            if (authoractivity.intentLoaded && authoractivity.userHelper.hasId(authoractivity.user)) {
                initialize_signinvar();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_var", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Public so that the host can redraw once the author arrives. It draws only when the author is
     * loaded with an id. initialize_userlayout also draws the block, follow and follower views, so
     * this call adds the followings count.
     */
    public void initialize_layout() {
        try {
            if (authoractivity.intentLoaded && authoractivity.userHelper.hasId(authoractivity.user)) {
                initialize_userlayout();
                initialize_usercountfollowingslayout();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_layout", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    private void initialize_click() {
        try {
            // Pulling to refresh forces this tab's loads and the activity's own loads, both with
            // the shorter force window.
            swiperefreshlayout.setOnRefreshListener(() -> {
                try {
                    resume_threads(true);
                    authoractivity.resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onRefresh", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //linearlayoutfriends
            linearlayoutfriends.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && usercountfollowings > 0) {
                        Bundle userbundle = null;

                        if (usercountfollowings == 1) {
                            if (authoractivity.userHelper.hasId(userfollowingsingle)) {
                                userbundle = authoractivity.userHelper.putUserBundle(userfollowingsingle, null, false);
                                userbundle.putLong("refresh", threadstatusinitializeuserfollowingsingle.getRefresh());

                                UserCache usercache = new UserCache(authoractivity, authoractivity.accountManager, userfollowingsingle.getId(), userfollowingsingle.getCreativeNickname());
                                usercache.updateCache(userfollowingsingle, threadstatusinitializeuserfollowingsingle.getRefresh(), false);
                            }
                        }

                        if (userbundle != null) {
                            authoractivity.pendingIntent = new Intent(authoractivity, AuthorActivity.class);
                            authoractivity.pendingIntent.putExtras(userbundle);
                            // The new author page is opened through the activity's pendingIntent
                            // and openIntent rather than startActivity, unlike the list activities
                            // below.
                            authoractivity.openIntent();
                        } else {
                            Bundle authorbundle = authoractivity.userHelper.putUserBundle(authoractivity.user, null, false);

                            Intent authorfriendsintent = new Intent(authoractivity, AuthorFriendsActivity.class);
                            authorfriendsintent.putExtras(authorbundle);

                            startActivity(authorfriendsintent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //linearlayoutfans
            linearlayoutfans.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && usercountfollowers > 0) {
                        Bundle userbundle = null;

                        if (usercountfollowers == 1) {
                            if (userfollower) {
                                User signinuser = authoractivity.userHelper.getSignInUser();
                                userbundle = authoractivity.userHelper.putUserBundle(signinuser, null, false);
                                userbundle.putLong("refresh", System.currentTimeMillis());
                            } else if (authoractivity.userHelper.hasId(userfollowersingle)) {
                                userbundle = authoractivity.userHelper.putUserBundle(userfollowersingle, null, false);
                                userbundle.putLong("refresh", threadstatusinitializeuserfollowersingle.getRefresh());

                                UserCache usercache = new UserCache(authoractivity, authoractivity.accountManager, userfollowersingle.getId(), userfollowersingle.getCreativeNickname());
                                usercache.updateCache(userfollowersingle, threadstatusinitializeuserfollowersingle.getRefresh(), false);
                            }
                        }

                        if (userbundle != null) {
                            authoractivity.pendingIntent = new Intent(authoractivity, AuthorActivity.class);
                            authoractivity.pendingIntent.putExtras(userbundle);
                            authoractivity.openIntent();
                        } else {
                            Bundle authorbundle = authoractivity.userHelper.putUserBundle(authoractivity.user, null, false);

                            Intent authorfansintent = new Intent(authoractivity, AuthorFansActivity.class);
                            authorfansintent.putExtras(authorbundle);

                            startActivity(authorfansintent);
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewlink
            textviewlink.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getWeb() != null && !authoractivity.user.getWeb().isEmpty()) {
                        open_url(authoractivity.user.getWeb());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewfacebook
            textviewfacebook.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getFacebook() != null && !authoractivity.user.getFacebook().isEmpty()) {
                        open_url("https://facebook.com/" + authoractivity.user.getFacebook());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewinstagram
            textviewinstagram.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getInstagram() != null && !authoractivity.user.getInstagram().isEmpty()) {
                        open_url("https://instagram.com/" + authoractivity.user.getInstagram());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewtwitter
            textviewtwitter.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getTwitter() != null && !authoractivity.user.getTwitter().isEmpty()) {
                        open_url("https://twitter.com/" + authoractivity.user.getTwitter());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewplaystore
            textviewplaystore.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getPlayStore() != null && !authoractivity.user.getPlayStore().isEmpty()) {
                        open_url("https://play.google.com/store/apps/dev?id=" + authoractivity.user.getPlayStore());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewyoutube
            textviewyoutube.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getYoutube() != null && !authoractivity.user.getYoutube().isEmpty()) {
                        open_url("https://youtube.com/" + authoractivity.user.getYoutube());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewtiktok
            textviewtiktok.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getTiktok() != null && !authoractivity.user.getTiktok().isEmpty()) {
                        open_url("https://tiktok.com/" + authoractivity.user.getTiktok());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //textviewtelegram
            textviewtelegram.setOnClickListener(view -> {
                try {
                    if (authoractivity.userHelper.hasId(authoractivity.user) && authoractivity.user.getTelegram() != null && !authoractivity.user.getTelegram().isEmpty()) {
                        open_url("https://t.me/" + authoractivity.user.getTelegram());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //buttonblock
            buttonblock.setOnClickListener(view -> {
                try {
                    // Signed-out users are sent to sign in. Blocking is never offered for one's
                    // own page, a garmera author or a banned author.
                    if (authoractivity.accountManager.isSignedIn()) {

                        if (authoractivity.userHelper.hasId(authoractivity.user) && !authoractivity.user.isSignedInUser() && !authoractivity.user.isOfficialAccount() && !authoractivity.user.isBanned()) {
                            initialize_insertremoveuserblocked();
                        }

                    } else {
                        Intent signinintent = new Intent(authoractivity, SignInActivity.class);
                        startActivity(signinintent);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

            //buttonfollow
            buttonfollow.setOnClickListener(view -> {
                try {
                    if (authoractivity.accountManager.isSignedIn()) {

                        // Follow is offered only for another author who is not garmera, banned or
                        // blocked. Signed-out users are sent to sign in instead.
                        if (authoractivity.userHelper.hasId(authoractivity.user) &&!authoractivity.user.isSignedInUser() && !authoractivity.user.isOfficialAccount() && !authoractivity.user.isBanned() && !userblocked) {
                            if (insertremoveuserfollower >= getResources().getInteger(R.integer.userfollower_limit) && !authoractivity.accountManager.isAdmin()) {
                                if (ClsActivityStatus.is_running(authoractivity.activityState)) {
                                    Toast.makeText(authoractivity, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                                }
                            } else if (!threadstatusinsertremoveuserfollower.isRunning()) {
                                // Reached only when the slot's running flag is false, so the old
                                // thread has finished; handing it to stopThread clears the slot
                                // before a new thread takes it.
                                ThreadHelper.stopThread(authoractivity, threadinsertremoveuserfollower, new ArrayList<>(Arrays.asList(handler_insertuserfollower, handler_removeuserfollower)), threadstatusinsertremoveuserfollower);

                                // The current flag decides the request: following sends remove,
                                // otherwise insert. The fields keep their old values until the run
                                // method succeeds, and the handler then redraws from them, undoing
                                // this display if the request failed.
                                if (userfollower) {
                                    buttonfollow.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_add));

                                    int newusercountfollowers = usercountfollowers - 1; //Value will be updated if the request was successful
                                    if (newusercountfollowers < 0) newusercountfollowers = 0; //If the value is corrupted, converts it to zero

                                    textviewfans.setText(ThousandsFormatter.formatThousands(authoractivity, newusercountfollowers));

                                    threadinsertremoveuserfollower = new Thread(runnable_removeuserfollower);

                                } else {
                                    buttonfollow.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_remove));

                                    int newusercountfollowers = usercountfollowers + 1; //Value will be updated if the request was successful

                                    textviewfans.setText(ThousandsFormatter.formatThousands(authoractivity, newusercountfollowers));

                                    threadinsertremoveuserfollower = new Thread(runnable_insertuserfollower);
                                }

                                // The thread is built in either branch above, so starting it here
                                // covers both follow and unfollow.
                                threadinsertremoveuserfollower.start();

                            } else if (ClsActivityStatus.is_running(authoractivity.activityState)) {
                                Toast.makeText(authoractivity, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Intent signinintent = new Intent(authoractivity, SignInActivity.class);
                        startActivity(signinintent);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", e.getMessage(), 2, true, authoractivity.activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_click", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Resets all per-viewer state, then fills it from the user's shared-preference cache before
     * any request runs. The early returns follow the same rules as resume_threads. Action counters
     * are read only for another author. A banned author gets nothing more. A garmera author gets no
     * followers. Block and follow state is read only for another author when someone is signed in.
     */
    private void initialize_signinvar() {
        try {
            // An empty string stands for signed out, so check_lastsigninid can compare with equals
            // and see sign-in and sign-out as changes.
            if (authoractivity.accountManager.isSignedIn()) {
                lastsigninid = authoractivity.accountManager.getId();

            } else {
                lastsigninid = "";
            }

            // Every flag, count, counter, thread reference and RefreshState is replaced, so
            // nothing loaded for the previous account or author survives into the new state.
            userblocked = false;
            insertremoveuserblocked = 0;
            threadinitializeuserblocked = null;
            threadstatusinitializeuserblocked = new RefreshState();
            threadinsertremoveuserblocked = null;
            threadstatusinsertremoveuserblocked = new RefreshState();

            usercountfollowers= 0;
            usercountfollowings = 0;
            userfollower = false;
            insertremoveuserfollower = 0;
            threadinitializeusercountfollowers = null;
            threadstatusinitializeusercountfollowers = new RefreshState();
            userfollowersingle = null;
            threadinitializeuserfollowersingle = null;
            threadstatusinitializeuserfollowersingle = new RefreshState();
            threadinitializeusercountfollowings = null;
            threadstatusinitializeusercountfollowings = new RefreshState();
            userfollowingsingle = null;
            threadinitializeuserfollowingsingle = null;
            threadstatusinitializeuserfollowingsingle = new RefreshState();
            threadinitializeuserfollower = null;
            threadstatusinitializeuserfollower = new RefreshState();
            threadinsertremoveuserfollower = null;
            threadstatusinsertremoveuserfollower = new RefreshState();

            if (authoractivity.intentLoaded && authoractivity.userHelper.hasId(authoractivity.user)) {

                // The action counters are read even for a banned author, before the return below,
                // so the limits still hold if the page is reopened.
                if (!authoractivity.user.isSignedInUser()) {
                    initialize_cacheinsertremoveuserblocked();
                    initialize_cacheinsertremoveuserfollower();
                }

                if (authoractivity.user.isBanned()) {
                    return;
                }

                initialize_cacheusercountfollowings();
                initialize_cacheuserfollowingsingle();

                if (authoractivity.user.isOfficialAccount()) return;

                initialize_cacheusercountfollowers();
                initialize_cacheuserfollowersingle();

                if (authoractivity.user.isSignedInUser() || !authoractivity.accountManager.isSignedIn()) return;

                initialize_cacheuserblocked();

                // The follow state is read from the cache only when the cached block state is
                // false; otherwise it keeps the false set above.
                if (!userblocked) {
                    initialize_cacheuserfollower();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_signinvar", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Returns true when the signed-in account is unchanged. Otherwise it rebuilds everything
     * through reinitialize and returns false. Example: the viewer signs out on another screen; on
     * the next resume the current id is empty, unlike the stored id, so the page rebuilds for a
     * signed-out viewer.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {
        boolean lastsigninidok = true;

        try {
            String currentsigninid;
            if (authoractivity.accountManager.isSignedIn()) {
                currentsigninid = authoractivity.accountManager.getId();
            } else {
                currentsigninid = "";
            }

            if (!lastsigninid.equals(currentsigninid)) {
                reinitialize(forcerefresh);
                lastsigninidok = false;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "check_lastsigninid", e.getMessage(), 0, true, authoractivity.activityState);
        }

        return lastsigninidok;
    }

    /**
     * Fills the profile from the author object, hiding each empty field. It then draws the block,
     * follow and follower-count views; the follow button is drawn from inside
     * initialize_userblockedlayout.
     */
    public void initialize_userlayout() {
        try {
            int visiblesocialcount = 0;
            int variableundefined = 0;

            // The spinner stops once the author itself is drawn, whether or not background counts
            // are still loading.
            swiperefreshlayout.setRefreshing(false);

            //imageviewuser
            authoractivity.userHelper.loadPhoto(authoractivity.user, imageviewuser);

            //textviewname
            textviewname.setText(authoractivity.userHelper.getPublicName(authoractivity.user));

            //textviewnick
            String nickname = authoractivity.userHelper.getPublicNickname(authoractivity.user);
            if (!nickname.isEmpty()) {
                textviewnick.setText(nickname);
                textviewnick.setVisibility(View.VISIBLE);
            } else {
                textviewnick.setVisibility(View.GONE);
            }

            //textviewbio
            if (authoractivity.user.getBio() != null && !authoractivity.user.getBio().isEmpty()) {
                textviewbio.setText(authoractivity.user.getBio());
                textviewbio.setVisibility(View.VISIBLE);
            } else {
                textviewbio.setVisibility(View.GONE);
            }

            if (authoractivity.user.getCountry() != null && !authoractivity.user.getCountry().isEmpty()) {
                textviewcountry.setText(authoractivity.user.getCountry());
                textviewcountry.setVisibility(View.VISIBLE);
            } else {
                textviewcountry.setVisibility(View.GONE);
            }

            // Moderators and admins show both the creative and the moderator tag. Creative users
            // show only the creative tag, and anyone else hides the whole row.
            if (authoractivity.user.isModerator() || authoractivity.user.isAdmin()) {
                linearAuthorization.setVisibility(View.VISIBLE);

                textCreativeUser.setVisibility(View.VISIBLE);

                textModerator.setVisibility(View.VISIBLE);

            } else if (authoractivity.user.isCreative()) {
                linearAuthorization.setVisibility(View.VISIBLE);

                textCreativeUser.setVisibility(View.VISIBLE);

                textModerator.setVisibility(View.GONE);

            } else {
                linearAuthorization.setVisibility(View.GONE);

                textCreativeUser.setVisibility(View.GONE);

                textModerator.setVisibility(View.GONE);
            }

            if (authoractivity.user.getWeb() != null && !authoractivity.user.getWeb().isEmpty()) {
                textviewlink.setText(authoractivity.user.getWeb());
                textviewlink.setVisibility(View.VISIBLE);

            } else {
                textviewlink.setVisibility(View.GONE);
            }

            if (authoractivity.user.getFacebook() != null && !authoractivity.user.getFacebook().isEmpty()) {
                textviewfacebook.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewfacebook.setVisibility(View.GONE);
            }

            if (authoractivity.user.getInstagram() != null && !authoractivity.user.getInstagram().isEmpty()) {
                textviewinstagram.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewinstagram.setVisibility(View.GONE);
            }

            if (authoractivity.user.getTwitter() != null && !authoractivity.user.getTwitter().isEmpty()) {
                textviewtwitter.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewtwitter.setVisibility(View.GONE);
            }

            if (authoractivity.user.getPlayStore() != null && !authoractivity.user.getPlayStore().isEmpty()) {
                textviewplaystore.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewplaystore.setVisibility(View.GONE);
            }

            if (authoractivity.user.getYoutube() != null && !authoractivity.user.getYoutube().isEmpty()) {
                textviewyoutube.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewyoutube.setVisibility(View.GONE);
            }

            if (authoractivity.user.getTiktok() != null && !authoractivity.user.getTiktok().isEmpty()) {
                textviewtiktok.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewtiktok.setVisibility(View.GONE);
            }

            if (authoractivity.user.getTelegram() != null && !authoractivity.user.getTelegram().isEmpty()) {
                textviewtelegram.setVisibility(View.VISIBLE);
                ++visiblesocialcount;

            } else {
                textviewtelegram.setVisibility(View.GONE);
            }

            // variableundefined stays 0, so the social row shows when at least one of the seven
            // links is set and is hidden when none is.
            if (visiblesocialcount > variableundefined) {
                horizontalscrollviewsocial.setVisibility(View.VISIBLE);

            } else {
                horizontalscrollviewsocial.setVisibility(View.GONE);
            }

            // Draws the block views, which in turn draws the follow views, before the follower
            // count.
            initialize_userblockedlayout();
            initialize_usercountfollowerslayout();

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userlayout", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Hidden on the signed-in user's own page and for garmera and banned authors. The icon shows
     * what a tap will do, so a blocked author shows unban.
     */
    private void initialize_userblockedlayout() {
        try {
            if (authoractivity.user.isSignedInUser() || authoractivity.user.isOfficialAccount() || authoractivity.user.isBanned()) {
                buttonblock.setVisibility(View.GONE);
            } else {
                if (userblocked) {
                    buttonblock.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_unban));
                } else {
                    buttonblock.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_ban));
                }

                buttonblock.setVisibility(View.VISIBLE);
            }

            initialize_userfollowerlayout();
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userblockedlayout", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    private void initialize_usercountfollowerslayout() {
        try {
            // A garmera author's follower count is shown as a dash.
            if (authoractivity.user.isOfficialAccount()) {
                // The dash replaces the zero that the cache and run paths keep for an official
                // account.
                textviewfans.setText("-");
            } else {
                textviewfans.setText(ThousandsFormatter.formatThousands(authoractivity, usercountfollowers));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_usercountfollowerslayout", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    private void initialize_usercountfollowingslayout() {
        try {
            // Formatted with ThousandsFormatter, as the follower count is, so both boxes read
            // alike.
            textviewfriends.setText(ThousandsFormatter.formatThousands(authoractivity, usercountfollowings));
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_usercountfollowingslayout", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Hidden in the same cases as the block button, plus while blocked. Otherwise the icon shows
     * what a tap will do: remove when already following, add when not.
     */
    private void initialize_userfollowerlayout() {
        try {
            if (authoractivity.user.isSignedInUser() || authoractivity.user.isOfficialAccount() || authoractivity.user.isBanned() || userblocked) {
                buttonfollow.setVisibility(View.GONE);
            } else {
                if (userfollower) {
                    buttonfollow.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_remove));
                } else {
                    buttonfollow.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_add));
                }

                buttonfollow.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userfollowerlayout", e.getMessage(), 0, true, authoractivity.activityState);
        }
    }

    /**
     * Restores the block action counter only while its cache stamp is younger than
     * userblocked_refresh. Example: a counter written 10 minutes ago with a 60-minute window is
     * restored; after the window it is ignored and the counter stays at the 0 set by
     * initialize_signinvar, which lifts the limit.
     */
    private void initialize_cacheinsertremoveuserblocked() {
        try {
            TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();
            if (sharedpreferencesuser != null) {
                String cacheinsertremoveuserblocked = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_userinsertremoveuserblocked_key));
                long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_userinsertremoveuserblocked_key));

                if (cacheinsertremoveuserblocked != null && !cacheinsertremoveuserblocked.isEmpty() && cacherefresh > System.currentTimeMillis() - getResources().getInteger(R.integer.userblocked_refresh)) {
                    initialize_insertremoveuserblockedint(cacheinsertremoveuserblocked);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheinsertremoveuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Saves the counter as text in the author's cache. Writing it renews the stamp, which restarts
     * the window checked in initialize_cacheinsertremoveuserblocked.
     */
    private void update_cacheinsertremoveuserblocked() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();
                if (sharedpreferencesuser != null) {
                    sharedpreferencesuser.setValue(getResources().getString(R.string.sharedpreferences_userinsertremoveuserblocked_key), String.valueOf(insertremoveuserblocked));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheinsertremoveuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * A value that is not a number throws inside parseInt; the error is logged and the counter
     * keeps its earlier value.
     */
    private void initialize_insertremoveuserblockedint(String userinsertremoveuserblocked) {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user) && userinsertremoveuserblocked != null && !userinsertremoveuserblocked.isEmpty()) {
                insertremoveuserblocked = Integer.parseInt(userinsertremoveuserblocked);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_insertremoveuserblockedint", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Turns the flag into the booleantype resource integers and writes it as text, in the form
     * that initialize_userblockedint reads back.
     */
    private int get_userblockedint() {
        int userblockedint = getResources().getInteger(R.integer.booleantype_false);

        try {
            if (userblocked) userblockedint = getResources().getInteger(R.integer.booleantype_true);
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "get_userblockedint", e.getMessage(), 0, true, authoractivity.activityState);
        }

        return userblockedint;
    }

    /**
     * For the signed-in user, a garmera author or a banned one, the state is fixed to false and
     * stamped as fresh, so resume_threads finds nothing to load for it.
     */
    private void initialize_cacheuserblocked() {
        try {
            if (authoractivity.user.isSignedInUser() || authoractivity.user.isOfficialAccount() || authoractivity.user.isBanned()) {
                userblocked = false;
                update_cacheuserblocked();
                threadstatusinitializeuserblocked.setRefresh(System.currentTimeMillis());
                initialize_userblockedlayout();

            } else {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

                if (sharedpreferencesuser != null) {
                    String cacheuserblocked = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_userblocked_key));
                    long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_userblocked_key));

                    // The cache is used only if it was written after this slot's last known load.
                    // The slot is then stamped with the cache's own time, so the age that
                    // resume_threads sees counts from when the value was saved.
                    if (cacheuserblocked != null && !cacheuserblocked.isEmpty() && cacherefresh > threadstatusinitializeuserblocked.getRefresh()) {
                        boolean userblockedinitialize = initialize_userblockedint(cacheuserblocked);

                        if (userblockedinitialize) {
                            threadstatusinitializeuserblocked.setRefresh(cacherefresh);
                        }

                        // Redraws even when parsing failed, so the buttons reflect whatever flag
                        // is now held.
                        initialize_userblockedlayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Stores the server's reply unchanged, in the same form the cache reader and
     * initialize_userblockedint parse.
     */
    private void update_cacheuserblocked(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_userblocked_key), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    private void update_cacheuserblocked() {
        try {
            authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_userblocked_key), String.valueOf(get_userblockedint()));
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Runs on a background thread. It sets the running flag, tries the check twice with
     * serverurl_sleep between the tries, and posts action 0 or 1 with the force flag to the
     * main-looper handler, which may start the follow load with the matching timeout. The running
     * flag is cleared after any outcome.
     */
    private Runnable runnable_initializeuserblocked(boolean forcereload) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializeuserblocked.setRunning(true);

                if (run_initializeuserblocked()) {
                    bundle.putInt("action", 0);

                } else {
                    // A single pause before the second and last try. If the fragment is detached,
                    // getResources throws and the catch below still posts a failure.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeuserblocked()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putBoolean("force", forcereload);
                message.setData(bundle);

                handler_initializeuserblocked.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", forcereload);
                message.setData(bundle);
                handler_initializeuserblocked.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_initializeuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
            }

            threadstatusinitializeuserblocked.setRunning(false);
        };
    }

    /**
     * Returns true once the block state is known. For the signed-in user, a garmera author or a
     * banned one, the state is false by rule and no request is sent.
     */
    private boolean run_initializeuserblocked() {

        try {
            // These cases need no request: the state is false by rule and is cached, so the cache
            // matches what the buttons show.
            if (authoractivity.user.isSignedInUser() || authoractivity.user.isOfficialAccount() || authoractivity.user.isBanned()) {
                userblocked = false;
                update_cacheuserblocked();

                return true;
            }

            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/check_blockeduser"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String json = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if (json != null && !json.isEmpty()) {
                    // The reply is cached only when it parses as a number; a reply that does not
                    // parse counts as a failed try.
                    boolean userblockedinitialize = initialize_userblockedint(json);

                    if (userblockedinitialize) {
                        update_cacheuserblocked(json);

                        // A blocked author cannot be followed, so the follow flag and its cache
                        // are cleared at once rather than waiting for a follow load.
                        if (userblocked) {
                            userfollower = false;
                            update_cacheuserfollower();
                        }

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_initializeuserblocked", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Any parsed value greater than the booleantype_false resource counts as blocked. Null or
     * empty input returns false without touching the flag, and a value that is not a number is
     * logged and also returns false.
     */
    private boolean initialize_userblockedint(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                userblocked = Integer.parseInt(json) > getResources().getInteger(R.integer.booleantype_false);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userblockedint", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Only shown while the activity is running. The dialog style follows night mode, the title
     * names the action a tap would take, and only the OK button goes on to
     * insertremove_userblocked.
     */
    private void initialize_insertremoveuserblocked() {
        try {
            if (ClsActivityStatus.is_running(authoractivity.activityState)) {
                AlertDialog.Builder alertdialog;
                if (authoractivity.themeManager.get_nightmode()) {
                    alertdialog = new AlertDialog.Builder(authoractivity, R.style.AppTheme_Dialog_Dark);
                } else {
                    alertdialog = new AlertDialog.Builder(authoractivity, R.style.AppTheme_Dialog);
                }

                if (userblocked) {
                    alertdialog.setTitle(getResources().getString(R.string.unblock));
                } else {
                    alertdialog.setTitle(getResources().getString(R.string.block));
                }

                alertdialog.setMessage(getResources().getString(R.string.approve_message));

                alertdialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, int2) -> {
                    try {
                        insertremove_userblocked();
                        dialog.dismiss();

                    } catch (Exception exc) {
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", exc.getMessage(), 2, true, authoractivity.activityState);
                    }
                });

                alertdialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, int2) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception exc) {
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "onClick", exc.getMessage(), 2, true, authoractivity.activityState);
                    }
                });

                alertdialog.show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_insertremoveuserblocked", e.getMessage(), 2, true, authoractivity.activityState);
        }
    }

    /**
     * A non-admin at userblocked_limit gets a toast, and a tap while a block action runs gets
     * another. Otherwise the icons change at once and the request starts. The follow icon is reset
     * to add because blocking clears the follow state and unblocking starts from not following.
     */
    private void insertremove_userblocked() {
        try {
            if (insertremoveuserblocked >= getResources().getInteger(R.integer.userblocked_limit) && !authoractivity.accountManager.isAdmin()) {
                if (ClsActivityStatus.is_running(authoractivity.activityState)) {
                    Toast.makeText(authoractivity, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                }
            } else if (!threadstatusinsertremoveuserblocked.isRunning()) {
                ThreadHelper.stopThread(authoractivity, threadinsertremoveuserblocked, new ArrayList<>(Arrays.asList(handler_insertuserblocked, handler_removeuserblocked)), threadstatusinsertremoveuserblocked);
                buttonfollow.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_add));

                if (userblocked) {
                    buttonblock.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_ban));
                    // After unblocking, the follow button shows again with the add icon, matching
                    // the follow flag that blocking cleared.
                    buttonfollow.setVisibility(View.VISIBLE);

                    threadinsertremoveuserblocked = new Thread(runnable_removeuserblocked);

                } else {
                    buttonblock.setImageDrawable(ContextCompat.getDrawable(authoractivity, R.drawable.account_unban));
                    buttonfollow.setVisibility(View.GONE);

                    threadinsertremoveuserblocked = new Thread(runnable_insertuserblocked);
                }
                threadinsertremoveuserblocked.start();

            } else if (ClsActivityStatus.is_running(authoractivity.activityState)) {
                Toast.makeText(authoractivity, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "insertremove_userblocked", e.getMessage(), 2, true, authoractivity.activityState);
        }
    }

    /**
     * On success the block slot is stamped. If the author is not blocked, the follow load is
     * chained using the same force window and the same due rules as resume_threads. If blocked,
     * the follow slot is stamped as fresh because its state is known to be false. Both outcomes
     * redraw.
     */
    private final Handler handler_initializeuserblocked = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean forcereload = bundle.getBoolean("force");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserblocked.setRefresh(System.currentTimeMillis());

                        if (!userblocked) {
                            int serverrefresh;
                            if (forcereload) {
                                serverrefresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                            } else {
                                serverrefresh = getResources().getInteger(R.integer.serverurl_refresh);
                            }

                            // Repeats the conditions resume_threads applies before loading follow
                            // state, since this chain can start that load.
                            if (!authoractivity.user.isSignedInUser() && authoractivity.accountManager.isSignedIn() && !authoractivity.user.isOfficialAccount()) {

                                if (!threadstatusinitializeuserfollower.isRunning() && (System.currentTimeMillis() - threadstatusinitializeuserfollower.getRefresh() > serverrefresh ||
                                        authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeuserfollower.getRefresh() ||
                                        authoractivity.userRefresh.getLastFollowerRefresh() > threadstatusinitializeuserfollower.getRefresh() ||
                                        authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeuserfollower.getRefresh())) {

                                    ThreadHelper.stopThread(authoractivity, threadinitializeuserfollower, handler_initializeuserfollower, threadstatusinitializeuserfollower);

                                    threadinitializeuserfollower = new Thread(runnable_initializeuserfollower);
                                    threadinitializeuserfollower.start();
                                }
                            }
                        } else {
                            threadstatusinitializeuserfollower.setRefresh(System.currentTimeMillis());
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserblocked", getResources().getString(R.string.handler_error), 1, true, authoractivity.activityState);
                }

                initialize_userblockedlayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserblocked", e.getMessage(), 1, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On success both the block and follow slots are stamped, because run_insertuserblocked set
     * both flags. The follower count is then reloaded with the force window, since the viewer's
     * follow may just have been removed, unless that load is already running.
     */
    private final Handler handler_insertuserblocked = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserblocked.setRefresh(System.currentTimeMillis());
                        threadstatusinitializeuserfollower.setRefresh(System.currentTimeMillis());

                        if (!authoractivity.user.isOfficialAccount()) { //If User is Garmera, there is no need to get the count followers

                            if (!threadstatusinitializeusercountfollowers.isRunning()) {
                                ThreadHelper.stopThread(authoractivity, threadinitializeusercountfollowers, handler_initializeusercountfollowers, threadstatusinitializeusercountfollowers);

                                threadinitializeusercountfollowers = new Thread(runnable_initializeusercountfollowers(true));
                                threadinitializeusercountfollowers.start();
                            }
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_insertuserblocked", getResources().getString(R.string.handler_error), 2, true, authoractivity.activityState);
                }

                initialize_userblockedlayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_insertuserblocked", e.getMessage(), 2, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same two-try shape as the load runnables. It shares the running flag of the block action
     * slot, so insertremove_userblocked refuses a second tap while it runs.
     */
    private final Runnable runnable_insertuserblocked = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinsertremoveuserblocked.setRunning(true);

                if (run_insertuserblocked()) {
                    bundle.putInt("action", 0);

                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_insertuserblocked()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_insertuserblocked.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_insertuserblocked.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_insertuserblocked", e.getMessage(), 2, false, authoractivity.activityState);
            }

            threadstatusinsertremoveuserblocked.setRunning(false);
        }
    };

    /**
     * Sends the block request. On success it updates the flag, the block cache, userrefresh, the
     * follow state and the action counter. No request is sent for an invalid id, the signed-in
     * user, or a garmera or banned author.
     */
    private boolean run_insertuserblocked() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user) && !authoractivity.user.isSignedInUser() && !authoractivity.user.isOfficialAccount() && !authoractivity.user.isBanned()) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/insert_blockeduser"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String response = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if ( response != null && !response.isEmpty()) {
                    if (authoractivity.requestService.isSuccessResponse(response)) {

                        userblocked = true;
                        update_cacheuserblocked();

                        // The block cache stamp that was just renewed becomes userRefresh's block
                        // change time. Loads in this fragment whose last success is older then
                        // become due at the next resume.
                        long datetime = authoractivity.userCache.getUserCache().getTimestamp(getResources().getString(R.string.sharedpreferences_userblocked_key));
                        authoractivity.userRefresh.setLastBlockedRefresh(datetime);

                        userfollower = false;
                        update_cacheuserfollower();

                        // Only successful requests count towards the limit; the counter and its
                        // cache are updated together.
                        ++insertremoveuserblocked;
                        update_cacheinsertremoveuserblocked();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_insertuserblocked", e.getMessage(), 2, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Counterpart of runnable_insertuserblocked for unblocking; it posts to
     * handler_removeuserblocked and clears the same shared running flag.
     */
    private final Runnable runnable_removeuserblocked = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinsertremoveuserblocked.setRunning(true);

                if (run_removeuserblocked()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removeuserblocked()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_removeuserblocked.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_removeuserblocked.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_removeuserblocked", e.getMessage(), 2, false, authoractivity.activityState);
            }

            threadstatusinsertremoveuserblocked.setRunning(false);
        }
    };

    /**
     * Only the block slot is stamped here. The follow flag stays false from the block, and the
     * newer block change time makes the follow load due at the next resume.
     */
    private final Handler handler_removeuserblocked = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserblocked.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_removeuserblocked", getResources().getString(R.string.handler_error), 2, true, authoractivity.activityState);
                }

                initialize_userblockedlayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_removeuserblocked", e.getMessage(), 2, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Unblocking does not touch the follow state, which stays false as blocking left it.
     */
    private boolean run_removeuserblocked() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user) && !authoractivity.user.isSignedInUser() && !authoractivity.user.isOfficialAccount() && !authoractivity.user.isBanned()) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/remove_blockeduser"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String response = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if ( response != null && !response.isEmpty()) {
                    if (authoractivity.requestService.isSuccessResponse(response)) {
                        userblocked = false;
                        update_cacheuserblocked();

                        long datetime = authoractivity.userCache.getUserCache().getTimestamp(getResources().getString(R.string.sharedpreferences_userblocked_key));
                        authoractivity.userRefresh.setLastBlockedRefresh(datetime);

                        ++insertremoveuserblocked;
                        update_cacheinsertremoveuserblocked();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_removeuserblocked", e.getMessage(), 2, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * A garmera author always shows zero followers; the zero is cached and stamped fresh without a
     * request.
     */
    private void initialize_cacheusercountfollowers() {
        try {
            if (authoractivity.user.isOfficialAccount()) {
                usercountfollowers = 0;
                update_cacheusercountfollowers();
                threadstatusinitializeusercountfollowers.setRefresh(System.currentTimeMillis());
                initialize_usercountfollowerslayout();

            } else {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

                if (sharedpreferencesuser != null) {
                    String cacheusercountfollowers = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_usercountfollowers_key));
                    long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_usercountfollowers_key));

                    // As with the block cache, the cached count is used only if it is newer than
                    // the slot's last success, and the slot is stamped with the cache time.
                    if (cacheusercountfollowers != null && !cacheusercountfollowers.isEmpty() && cacherefresh > threadstatusinitializeusercountfollowers.getRefresh()) {
                        boolean usercountfollowersinitialize = initialize_usercountfollowersint(cacheusercountfollowers);

                        if (usercountfollowersinitialize) {
                            threadstatusinitializeusercountfollowers.setRefresh(cacherefresh);
                        }

                        initialize_usercountfollowerslayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheusercountfollowers", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Stores the count reply unchanged; update_cacheusercountfollowers with no argument writes the
     * current field instead, after local changes.
     */
    private void update_cacheusercountfollowers(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_usercountfollowers_key), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheusercountfollowers", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    private void update_cacheusercountfollowers() {
        try {
            authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_usercountfollowers_key), String.valueOf(usercountfollowers));
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheusercountfollowers", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Same two-try pattern. The force flag travels in the message so that
     * handler_initializeusercountfollowers can load the single follower with the matching timeout.
     */
    private Runnable runnable_initializeusercountfollowers(boolean forcereload) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializeusercountfollowers.setRunning(true);

                if (run_initializeusercountfollowers()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeusercountfollowers()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putBoolean("force", forcereload);
                message.setData(bundle);

                handler_initializeusercountfollowers.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", forcereload);
                message.setData(bundle);
                handler_initializeusercountfollowers.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_initializeusercountfollowers", e.getMessage(), 1, false, authoractivity.activityState);
            }

            threadstatusinitializeusercountfollowers.setRunning(false);
        };
    }

    /**
     * Returns true without a request for a garmera author, with the count fixed at zero.
     */
    private boolean run_initializeusercountfollowers() {
        try {
            if (authoractivity.user.isOfficialAccount()) {
                usercountfollowers = 0;
                update_cacheusercountfollowers();

                return true;
            }

            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "follower/check_countfollower"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String json = authoractivity.requestService.executeRequest(requestbuilder.build(), true);

                if (json != null && !json.isEmpty()) {
                    boolean usercountfollowersinitilialize = initialize_usercountfollowersint(json);

                    if (usercountfollowersinitilialize) {
                        update_cacheusercountfollowers(json);

                        // With one follower who is the viewer, the single follower is filled from
                        // the signed-in user and cached, with no request needed.
                        if (usercountfollowers == 1 && userfollower) {
                            userfollowersingle = authoractivity.userHelper.getSignInUser();
                            update_cacheuserfollowersingle();
                        }

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_initializeusercountfollowers", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * The reply must pass isSuccessCode before it is parsed, so an error code is not shown as a
     * count. Text that is not a number is logged and returns false.
     */
    private boolean initialize_usercountfollowersint(String json) {
        try {
            if (json != null && !json.isEmpty() && authoractivity.requestService.isSuccessCode(json)) {
                usercountfollowers = Integer.parseInt(json);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_usercountfollowersint", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * On success with exactly one follower: if the viewer follows, that follower is the viewer, so
     * its slot is only stamped; otherwise the single follower is loaded if due. Other counts start
     * nothing. The count box is redrawn after either outcome.
     */
    private final Handler handler_initializeusercountfollowers = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean forcereload = bundle.getBoolean("force");

                switch (action) {
                    case 0:
                        threadstatusinitializeusercountfollowers.setRefresh(System.currentTimeMillis());

                        if (usercountfollowers == 1) { //If usercountfollowers == 1 it downloads user

                            if (userfollower) { //If userfollower is true (and usercountfollowers == 1), then the single follower is the signinuser
                                threadstatusinitializeuserfollowersingle.setRefresh(System.currentTimeMillis());

                            } else {

                                int serverrefresh;
                                if (forcereload) {
                                    serverrefresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                                } else {
                                    serverrefresh = getResources().getInteger(R.integer.serverurl_refresh);
                                }

                                if (!threadstatusinitializeuserfollowersingle.isRunning() && (System.currentTimeMillis() - threadstatusinitializeuserfollowersingle.getRefresh() > serverrefresh ||
                                        authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeuserfollowersingle.getRefresh() ||
                                        authoractivity.userRefresh.getLastFollowerRefresh() > threadstatusinitializeuserfollowersingle.getRefresh() ||
                                        authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeuserfollowersingle.getRefresh())) {

                                    ThreadHelper.stopThread(authoractivity, threadinitializeuserfollowersingle, handler_initializeuserfollowersingle, threadstatusinitializeuserfollowersingle);

                                    threadinitializeuserfollowersingle = new Thread(runnable_initializeuserfollowersingle);
                                    threadinitializeuserfollowersingle.start();
                                }
                            }
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeusercountfollowers", getResources().getString(R.string.handler_error), 1, true, authoractivity.activityState);
                }

                initialize_usercountfollowerslayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeusercountfollowers", e.getMessage(), 1, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    private void initialize_cacheuserfollowersingle() {
        try {
            TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

            if (sharedpreferencesuser != null) {
                String cacheuserfollowersingle = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_userfollowersingle_key));
                long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_userfollowersingle_key));

                // The cached text is a JSON array whose first element is the user; a newer stamp
                // than the slot's last success is required, as for the counts.
                if (cacheuserfollowersingle != null && !cacheuserfollowersingle.isEmpty() && cacherefresh > threadstatusinitializeuserfollowersingle.getRefresh()) {
                    boolean userfollowersingleinitialize = initialize_userfollowersinglejsonarray(cacheuserfollowersingle);

                    if (userfollowersingleinitialize) {
                        threadstatusinitializeuserfollowersingle.setRefresh(cacherefresh);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheuserfollowersingle", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Stores the server's array reply unchanged. The no-argument version below builds an array of
     * the same shape from the field.
     */
    private void update_cacheuserfollowersingle(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();
                if (sharedpreferencesuser != null) {
                    sharedpreferencesuser.setValue(getResources().getString(R.string.sharedpreferences_userfollowersingle_key), json);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserfollowersingle", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Wraps the user in a one-element array so that initialize_userfollowersinglejsonarray can
     * read this cache entry the same way as a server reply.
     */
    private void update_cacheuserfollowersingle() {
        try {
            if (authoractivity.userHelper.hasId(userfollowersingle)) {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

                if (sharedpreferencesuser != null) {
                    JSONArray json = new JSONArray();
                    json.put(authoractivity.userHelper.toUserJson(userfollowersingle));

                    sharedpreferencesuser.setValue(getResources().getString(R.string.sharedpreferences_userfollowersingle_key), json.toString());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserfollowersingle", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Same two-try pattern; no force flag is passed because its handler starts no further loads.
     */
    private final Runnable runnable_initializeuserfollowersingle = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializeuserfollowersingle.setRunning(true);

                if (run_initializeuserfollowersingle()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeuserfollowersingle()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_initializeuserfollowersingle.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeuserfollowersingle.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_initializeuserfollowersingle", e.getMessage(), 1, false, authoractivity.activityState);
            }

            threadstatusinitializeuserfollowersingle.setRunning(false);
        }
    };

    /**
     * A failure clears the single follower, so the fans box falls back to the list activity.
     * Nothing on screen shows this user, so no redraw follows.
     */
    private final Handler handler_initializeuserfollowersingle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserfollowersingle.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        userfollowersingle = null;
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserfollowersingle", getResources().getString(R.string.handler_error), 1, true, authoractivity.activityState);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserfollowersingle", e.getMessage(), 1, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    private boolean run_initializeuserfollowersingle() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                // Counts other than 1 need no user, and a single follower who is the viewer is
                // already known; both return true without a request and clear the field.
                if (usercountfollowers != 1 || userfollower) { //No single follower to download, or the single follower is the signinuser
                    userfollowersingle = null;
                    return true;
                }

                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_followersuser"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));
                // Asks for just one user, since only the sole follower is wanted.
                requestbuilder.addParam(new RequestParam("limit", String.valueOf(1)));

                String json = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if (json != null && !json.isEmpty()) {
                    boolean userfollowersingleinitialize = initialize_userfollowersinglejsonarray(json);

                    if (userfollowersingleinitialize) {
                        update_cacheuserfollowersingle(json);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_initializeuserfollowersingle", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Parses the array and takes element 0. An empty array or malformed text throws, is logged and
     * returns false, leaving the field as it was.
     */
    private boolean initialize_userfollowersinglejsonarray(String jsonarray) {
        try {
            if (jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray jArray = new JSONArray(jsonarray);
                JSONObject json = jArray.getJSONObject(0);
                userfollowersingle = authoractivity.userHelper.getUserFromJson(json);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userfollowersinglejsonarray", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Unlike followers, followings are loaded for every author, garmera included.
     */
    private void initialize_cacheusercountfollowings() {
        try {
            TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

            if (sharedpreferencesuser != null) {
                String cacheusercountfollowings = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_usercountfollowings_key));
                long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_usercountfollowings_key));

                if (cacheusercountfollowings != null && !cacheusercountfollowings.isEmpty() && cacherefresh > threadstatusinitializeusercountfollowings.getRefresh()) {
                    boolean usercountfollowingsinitialize = initialize_usercountfollowingsint(cacheusercountfollowings);

                    if (usercountfollowingsinitialize) {
                        threadstatusinitializeusercountfollowings.setRefresh(cacherefresh);
                    }

                    initialize_usercountfollowingslayout();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheusercountfollowings", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Stores the followings reply unchanged under its own cache key.
     */
    private void update_cacheusercountfollowings(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_usercountfollowings_key), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheusercountfollowings", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Same two-try pattern as the follower count; the force flag is passed on for the
     * single-following load in the handler.
     */
    private Runnable runnable_initializeusercountfollowings(boolean forcereload) {
        return () -> {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializeusercountfollowings.setRunning(true);

                if (run_initializeusercountfollowings()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeusercountfollowings()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                bundle.putBoolean("force", forcereload);
                message.setData(bundle);

                handler_initializeusercountfollowings.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                bundle.putBoolean("force", forcereload);
                message.setData(bundle);
                handler_initializeusercountfollowings.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_initializeusercountfollowings", e.getMessage(), 1, false, authoractivity.activityState);
            }

            threadstatusinitializeusercountfollowings.setRunning(false);
        };
    }

    /**
     * No official-account case here, unlike the follower count: every author with an id is asked.
     */
    private boolean run_initializeusercountfollowings() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "follower/check_countfollowings"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String json = authoractivity.requestService.executeRequest(requestbuilder.build(), true);

                if (json != null && !json.isEmpty()) {
                    boolean usercountfollowingsinitilialize = initialize_usercountfollowingsint(json);

                    if (usercountfollowingsinitilialize) {
                        update_cacheusercountfollowings(json);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_initializeusercountfollowings", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Same guard and parse as initialize_usercountfollowersint, applied to the followings count.
     */
    private boolean initialize_usercountfollowingsint(String json) {
        try {
            if (json != null && !json.isEmpty() && authoractivity.requestService.isSuccessCode(json)) {
                usercountfollowings = Integer.parseInt(json);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_usercountfollowingsint", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * On success with exactly one followed account, that account is loaded if due, using the force
     * window from the message. The friends box is redrawn after either outcome.
     */
    private final Handler handler_initializeusercountfollowings = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");
                boolean forcereload = bundle.getBoolean("force");

                switch (action) {
                    case 0:
                        threadstatusinitializeusercountfollowings.setRefresh(System.currentTimeMillis());

                        if (usercountfollowings == 1) { //If usercountfollowings == 1 it downloads user

                            int serverrefresh;
                            if (forcereload) {
                                serverrefresh = getResources().getInteger(R.integer.serverurl_force_refresh);
                            } else {
                                serverrefresh = getResources().getInteger(R.integer.serverurl_refresh);
                            }

                            if (!threadstatusinitializeuserfollowingsingle.isRunning() && (System.currentTimeMillis() - threadstatusinitializeuserfollowingsingle.getRefresh() > serverrefresh ||
                                    authoractivity.userRefresh.getLastEditRefresh() > threadstatusinitializeuserfollowingsingle.getRefresh() ||
                                    authoractivity.userRefresh.getLastFollowerRefresh() > threadstatusinitializeuserfollowingsingle.getRefresh() ||
                                    authoractivity.userRefresh.getLastBlockedRefresh() > threadstatusinitializeuserfollowingsingle.getRefresh())) {

                                ThreadHelper.stopThread(authoractivity, threadinitializeuserfollowingsingle, handler_initializeuserfollowingsingle, threadstatusinitializeuserfollowingsingle);

                                threadinitializeuserfollowingsingle = new Thread(runnable_initializeuserfollowingsingle);
                                threadinitializeuserfollowingsingle.start();
                            }
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeusercountfollowings", getResources().getString(R.string.handler_error), 1, true, authoractivity.activityState);
                }

                initialize_usercountfollowingslayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeusercountfollowings", e.getMessage(), 1, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the single-following cache with the same newer-than-last-success rule and array form
     * as the single follower.
     */
    private void initialize_cacheuserfollowingsingle() {
        try {
            TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

            if (sharedpreferencesuser != null) {
                String cacheuserfollowingsingle = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_userfollowingsingle_key));
                long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_userfollowingsingle_key));

                if (cacheuserfollowingsingle != null && !cacheuserfollowingsingle.isEmpty() && cacherefresh > threadstatusinitializeuserfollowingsingle.getRefresh()) {
                    boolean userfollowingsingleinitialize = initialize_userfollowingsinglejsonarray(cacheuserfollowingsingle);

                    if (userfollowingsingleinitialize) {
                        threadstatusinitializeuserfollowingsingle.setRefresh(cacherefresh);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheuserfollowingsingle", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Stores the server's array reply unchanged for initialize_cacheuserfollowingsingle.
     */
    private void update_cacheuserfollowingsingle(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();
                if (sharedpreferencesuser != null) {
                    sharedpreferencesuser.setValue(getResources().getString(R.string.sharedpreferences_userfollowingsingle_key), json);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserfollowingsingle", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Same two-try pattern; its handler only stamps the slot or clears the field.
     */
    private final Runnable runnable_initializeuserfollowingsingle = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializeuserfollowingsingle.setRunning(true);

                if (run_initializeuserfollowingsingle()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeuserfollowingsingle()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);

                handler_initializeuserfollowingsingle.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeuserfollowingsingle.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_initializeuserfollowingsingle", e.getMessage(), 1, false, authoractivity.activityState);
            }

            threadstatusinitializeuserfollowingsingle.setRunning(false);
        }
    };

    /**
     * A failure clears the followed account, so the friends box opens the list instead of a single
     * profile.
     */
    private final Handler handler_initializeuserfollowingsingle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserfollowingsingle.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        userfollowingsingle = null;
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserfollowingsingle", getResources().getString(R.string.handler_error), 1, true, authoractivity.activityState);
                }

            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserfollowingsingle", e.getMessage(), 1, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    private boolean run_initializeuserfollowingsingle() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                // Unlike the single follower, there is no viewer shortcut here; any count other
                // than 1 clears the field and succeeds without a request.
                if (usercountfollowings != 1) { //If usercountfollowings != 1 then there is no need to do download user
                    userfollowingsingle = null;
                    return true;
                }

                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_followingsuser"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));
                requestbuilder.addParam(new RequestParam("limit", String.valueOf(1)));

                String json = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if (json != null && !json.isEmpty()) {
                    boolean userfollowingsingleinitialize = initialize_userfollowingsinglejsonarray(json);

                    if (userfollowingsingleinitialize) {
                        update_cacheuserfollowingsingle(json);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_initializeuserfollowingsingle", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Same parsing as the single follower: element 0 of the array. An empty or malformed array is
     * logged and leaves the field unchanged.
     */
    private boolean initialize_userfollowingsinglejsonarray(String jsonarray) {
        try {
            if (jsonarray != null && !jsonarray.isEmpty()) {
                JSONArray jArray = new JSONArray(jsonarray);
                JSONObject json = jArray.getJSONObject(0);
                userfollowingsingle = authoractivity.userHelper.getUserFromJson(json);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userfollowingsinglejsonarray", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Restores the follow action counter only while its cache stamp is younger than
     * userfollower_refresh; after that the counter stays at 0 and the limit is lifted.
     */
    private void initialize_cacheinsertremoveuserfollower() {
        try {
            TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();
            if (sharedpreferencesuser != null) {
                String cacheinsertremoveuserfollower = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_userinsertremoveuserfollower_key));
                long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_userinsertremoveuserfollower_key));

                if (cacheinsertremoveuserfollower != null && !cacheinsertremoveuserfollower.isEmpty() && cacherefresh > System.currentTimeMillis() - getResources().getInteger(R.integer.userfollower_refresh)) {
                    initialize_insertremoveuserfollowerint(cacheinsertremoveuserfollower);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheinsertremoveuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Writing the counter renews its cache stamp and so restarts the window checked in
     * initialize_cacheinsertremoveuserfollower.
     */
    private void update_cacheinsertremoveuserfollower() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();
                if (sharedpreferencesuser != null) {
                    sharedpreferencesuser.setValue(getResources().getString(R.string.sharedpreferences_userinsertremoveuserfollower_key), String.valueOf(insertremoveuserfollower));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheinsertremoveuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    private void initialize_insertremoveuserfollowerint(String userinsertremoveuserfollower) {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user) && userinsertremoveuserfollower != null && !userinsertremoveuserfollower.isEmpty()) {
                insertremoveuserfollower = Integer.parseInt(userinsertremoveuserfollower);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_insertremoveuserfollowerint", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Same conversion as get_userblockedint, for the follow flag.
     */
    private int get_userfollowerint() {
        int userfollowerint = getResources().getInteger(R.integer.booleantype_false);

        try {
            if (userfollower) userfollowerint = getResources().getInteger(R.integer.booleantype_true);
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "get_userfollowerint", e.getMessage(), 0, true, authoractivity.activityState);
        }

        return userfollowerint;
    }

    private void initialize_cacheuserfollower() {
        try {
            // Fixed to false and stamped fresh for the signed-in user, a garmera or banned author,
            // or a blocked one, so nothing is loaded.
            if (authoractivity.user.isSignedInUser() || authoractivity.user.isOfficialAccount() || authoractivity.user.isBanned() || userblocked) {
                userfollower = false;
                update_cacheuserfollower();
                threadstatusinitializeuserfollower.setRefresh(System.currentTimeMillis());
                initialize_userfollowerlayout();

            } else {
                TimestampedPreferences sharedpreferencesuser = authoractivity.userCache.getUserCache();

                if (sharedpreferencesuser != null) {
                    String cacheuserfollower = sharedpreferencesuser.getString(getResources().getString(R.string.sharedpreferences_userfollower_key));
                    long cacherefresh = sharedpreferencesuser.getTimestamp(getResources().getString(R.string.sharedpreferences_userfollower_key));

                    // Cached follow state replaces the field only when it is newer than the slot's
                    // last success, and the button is redrawn either way.
                    if (cacheuserfollower != null && !cacheuserfollower.isEmpty() && cacherefresh > threadstatusinitializeuserfollower.getRefresh()) {
                        boolean userfollowerinitialize = initialize_userfollowerint(cacheuserfollower);

                        if (userfollowerinitialize) {
                            threadstatusinitializeuserfollower.setRefresh(cacherefresh);
                        }

                        initialize_userfollowerlayout();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_cacheuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Stores the check_follower reply unchanged, in the form initialize_userfollowerint parses.
     */
    private void update_cacheuserfollower(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_userfollower_key), json);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    private void update_cacheuserfollower() {
        try {
            authoractivity.userCache.getUserCache().setValue(getResources().getString(R.string.sharedpreferences_userfollower_key), String.valueOf(get_userfollowerint()));
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "update_cacheuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
        }
    }

    /**
     * Same two-try pattern as the other loads, without a force flag; its handler only stamps and
     * redraws.
     */
    private final Runnable runnable_initializeuserfollower = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinitializeuserfollower.setRunning(true);

                if (run_initializeuserfollower()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializeuserfollower()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);

                handler_initializeuserfollower.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_initializeuserfollower.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_initializeuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
            }

            threadstatusinitializeuserfollower.setRunning(false);
        }
    };

    /**
     * The slot is stamped on success only, and the follow button is redrawn after either outcome
     * from whatever flag is held.
     */
    private final Handler handler_initializeuserfollower = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserfollower.setRefresh(System.currentTimeMillis());
                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserfollower", getResources().getString(R.string.handler_error), 1, true, authoractivity.activityState);
                }

                initialize_userfollowerlayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_initializeuserfollower", e.getMessage(), 1, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    private boolean run_initializeuserfollower() {
        try {
            // The same no-request cases as initialize_cacheuserfollower; the flag is fixed to
            // false and cached.
            if (authoractivity.user.isSignedInUser() || authoractivity.user.isOfficialAccount() || authoractivity.user.isBanned() || userblocked) {
                userfollower = false;
                update_cacheuserfollower();

                return true;
            }

            if (authoractivity.userHelper.hasId(authoractivity.user)) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "follower/check_follower"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String json = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if (json != null && !json.isEmpty()) {
                    boolean userfollowerinitialize = initialize_userfollowerint(json);

                    if (userfollowerinitialize) {
                        update_cacheuserfollower(json);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_initializeuserfollower", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Any parsed value greater than booleantype_false means following; empty input or text that is
     * not a number returns false and leaves the flag unchanged.
     */
    private boolean initialize_userfollowerint(String json) {
        try {
            if (json != null && !json.isEmpty()) {
                userfollower = Integer.parseInt(json) > getResources().getInteger(R.integer.booleantype_false);
                return true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "initialize_userfollowerint", e.getMessage(), 1, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Started by the follow tap after the optimistic redraw. Its running flag is shared with
     * unfollow, so overlapping taps are refused.
     */
    private final Runnable runnable_insertuserfollower = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinsertremoveuserfollower.setRunning(true);

                if (run_insertuserfollower()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_insertuserfollower()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_insertuserfollower.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_insertuserfollower.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_insertuserfollower", e.getMessage(), 2, false, authoractivity.activityState);
            }

            threadstatusinsertremoveuserfollower.setRunning(false);
        }
    };


    /**
     * On success the follow and follower-count slots are stamped, since run_insertuserfollower
     * updated both locally. With one follower, that follower is the viewer, so the single slot is
     * stamped too. The redraw replaces the optimistic icon and count; after a failure it restores
     * the old values.
     */
    private final Handler handler_insertuserfollower = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserfollower.setRefresh(System.currentTimeMillis());

                        threadstatusinitializeusercountfollowers.setRefresh(System.currentTimeMillis());

                        if (usercountfollowers == 1) { //If usercountfollowers == 1 the single follower is the signinuser
                            threadstatusinitializeuserfollowersingle.setRefresh(System.currentTimeMillis());
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_insertuserfollower", getResources().getString(R.string.handler_error), 2, true, authoractivity.activityState);
                }

                initialize_userfollowerlayout();
                initialize_usercountfollowerslayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_insertuserfollower", e.getMessage(), 2, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    private boolean run_insertuserfollower() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user) && !authoractivity.user.isSignedInUser() && !authoractivity.user.isOfficialAccount() && !authoractivity.user.isBanned() && !userblocked) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "follower/insert_follower"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String response = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if ( response != null && !response.isEmpty()) {
                    if (authoractivity.requestService.isSuccessResponse(response)) {
                        // After success the fields are updated locally rather than reloaded.
                        // Example: a count of 0 becomes 1, and the viewer becomes the cached
                        // single follower.
                        userfollower = true;
                        update_cacheuserfollower();

                        // The follow cache stamp that was just renewed becomes userRefresh's
                        // follower change time. Every load here that checks that time then becomes
                        // due.
                        long datetime = authoractivity.userCache.getUserCache().getTimestamp(getResources().getString(R.string.sharedpreferences_userfollower_key));
                        authoractivity.userRefresh.setLastFollowerRefresh(datetime);

                        ++usercountfollowers;
                        update_cacheusercountfollowers();

                        if (usercountfollowers == 1) {
                            userfollowersingle = authoractivity.userHelper.getSignInUser();
                            update_cacheuserfollowersingle();
                        }

                        // Only successful follows count towards userfollower_limit.
                        ++insertremoveuserfollower;
                        update_cacheinsertremoveuserfollower();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_insertuserfollower", e.getMessage(), 2, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Unfollow counterpart of runnable_insertuserfollower, posting to handler_removeuserfollower.
     */
    private final Runnable runnable_removeuserfollower = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                threadstatusinsertremoveuserfollower.setRunning(true);

                if (run_removeuserfollower()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_removeuserfollower()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                message.setData(bundle);
                handler_removeuserfollower.sendMessage(message);

            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_removeuserfollower.sendMessage(message);

                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "runnable_removeuserfollower", e.getMessage(), 2, false, authoractivity.activityState);
            }

            threadstatusinsertremoveuserfollower.setRunning(false);
        }
    };

    /**
     * On success both slots are stamped. If one follower remains, it is someone other than the
     * viewer, so that follower is loaded at once unless a load is running. The redraw replaces or
     * undoes the optimistic change.
     */
    private final Handler handler_removeuserfollower = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializeuserfollower.setRefresh(System.currentTimeMillis());

                        threadstatusinitializeusercountfollowers.setRefresh(System.currentTimeMillis());

                        if (usercountfollowers == 1 && !threadstatusinitializeuserfollowersingle.isRunning()) { //If usercountfollowers == 1 it downloads user

                            ThreadHelper.stopThread(authoractivity, threadinitializeuserfollowersingle, handler_initializeuserfollowersingle, threadstatusinitializeuserfollowersingle);

                            threadinitializeuserfollowersingle = new Thread(runnable_initializeuserfollowersingle);
                            threadinitializeuserfollowersingle.start();
                        }

                        break;

                    case 1:
                        new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_removeuserfollower", getResources().getString(R.string.handler_error), 2, true, authoractivity.activityState);
                }

                initialize_userfollowerlayout();
                initialize_usercountfollowerslayout();
            } catch (Exception e) {
                new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "handler_removeuserfollower", e.getMessage(), 2, true, authoractivity.activityState);
            }
            super.handleMessage(msg);
        }
    };

    private boolean run_removeuserfollower() {
        try {
            if (authoractivity.userHelper.hasId(authoractivity.user) && !authoractivity.user.isSignedInUser() && !authoractivity.user.isOfficialAccount() && !authoractivity.user.isBanned() && !userblocked) {
                RequestBuilder requestbuilder = new RequestBuilder(authoractivity);

                requestbuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "follower/remove_follower"));
                requestbuilder.addParam(new RequestParam("user", authoractivity.user.getId()));

                String response = authoractivity.requestService.executeRequest(requestbuilder.build(), true);
                if ( response != null && !response.isEmpty()) {
                    if (authoractivity.requestService.isSuccessResponse(response)) {
                        userfollower = false;
                        update_cacheuserfollower();

                        long datetime = authoractivity.userCache.getUserCache().getTimestamp(getResources().getString(R.string.sharedpreferences_userfollower_key));
                        authoractivity.userRefresh.setLastFollowerRefresh(datetime);

                        // The local count drops by one and is clamped at zero, mirroring the
                        // optimistic display in the follow tap.
                        --usercountfollowers;
                        if (usercountfollowers < 0) usercountfollowers = 0; //If the value is corrupted, converts it to zero
                        update_cacheusercountfollowers();

                        ++insertremoveuserfollower;
                        update_cacheinsertremoveuserfollower();

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "run_removeuserfollower", e.getMessage(), 2, false, authoractivity.activityState);
        }

        return false;
    }

    /**
     * Builds a view intent for the address; normalizeScheme lowercases the scheme. The new-task
     * flag is added, and an address no app can open is logged rather than thrown.
     */
    private void open_url(String url) {
        try {
            Intent intentopenurl = new Intent();
            intentopenurl.setData(Uri.parse(url).normalizeScheme());
            intentopenurl.setAction(Intent.ACTION_VIEW);
            intentopenurl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentopenurl);

        } catch (Exception e) {
            new ErrorLogger().logError(authoractivity,"AuthorTab1Profile", "open_url", e.getMessage(), 2, true, authoractivity.activityState);
        }
    }
}
