/*
 * Drives a host activity's navigation drawer. It fills the header with the signed-in user's photo
 * and name or a sign-in prompt, marks the current page in the menu, and swaps the inbox icon when
 * unread notifications exist. Menu taps are routed to other activities, for users without silver
 * premium sometimes behind an interstitial rewarded ad. The host builds it with its toolbar and
 * page id, then forwards resume, pause and destroy from its own lifecycle. On resume it refreshes
 * sign-in data and, when the notification list is stale, fetches it on a worker thread that
 * reports through a main-looper handler, which redraws the drawer; all notification state is keyed
 * to the signed-in account id and reset when that id changes.
 */
package com.garmera.creative.cls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.garmera.creative.R;
import com.garmera.creative.author.AuthorActivity;
import com.garmera.creative.cls.ads.ClsAds;
import com.garmera.creative.cls.ads.ClsInterstitialRewardedCounter;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.notification.ClsMessageServiceUtility;
import com.garmera.creative.cls.notification.ClsNotification;
import com.garmera.creative.cls.notification.ClsNotificationListUtility;
import com.garmera.creative.cls.notification.ClsNotificationRefresh;
import com.garmera.creative.cls.notification.ClsNotificationUtility;
import com.garmera.creative.cls.premium.ClsInAppBilling;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.rate_dialog.ClsRateDialog;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.server.ClsMaintenance;
import com.garmera.creative.cls.server.ClsSignature;
import com.garmera.creative.cls.server.ClsVersion;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.user.ClsBanned;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserCache;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.frame.FrameActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.mockup.MockupHomeActivity;
import com.garmera.creative.notification.NotificationActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.search.SearchActivity;
import com.garmera.creative.settings.SettingsActivity;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.util.ArrayList;

public class ClsNavigationDrawer {

    /**
     * Host activity; every view below is looked up in its layout, and it is started from, finished
     * and used as context by all helpers.
     */
    final Activity activity;
    /**
     * Menu item id of the page hosting this drawer. Tapping that item only closes the drawer, and
     * the notification broadcast is not registered when this is the inbox page.
     */
    final int checkeditem;
    private ClsSignIn signin;
    private ClsPremium premium;
    private ClsInAppBilling inappbilling;
    private ClsHttpUtility httputility;

    private ClsNotificationUtility notificationutility;

    private ClsUserUtility userutility;
    private ClsMaintenance maintenance;
    private ClsVersion version;
    private ClsSignature signature;
    private ClsBanned banned;
    private ClsAds ads;
    private DrawerLayout drawerlayout;
    private NavigationView navigationview;
    private LinearLayout linearlayout;
    private ImageView imageviewuser;
    private TextView textviewuser;
    private LocalBroadcastManager localbroadcastmanager;
    /**
     * Destination chosen by the last menu tap, consumed by open_intent either at once or after the
     * rewarded ad finishes; null means there is nothing to open and the drawer just closes.
     */
    private Intent intentclick;
    /**
     * Whether open_intent finishes the host after starting intentclick; false keeps the host on
     * the back stack so the user returns to it.
     */
    private boolean finishclick;
    private ClsInterstitialRewardedCounter interstitialrewardedcounter;
    private ClsIntentCounter intentcounter;
    /**
     * Account id seen at the last reset of notification state, or an empty string when signed out;
     * check_lastsigninid compares it with the current id to spot an account change.
     */
    private String lastsigninid;
    /**
     * Drives the inbox icon choice in initialize_layout; set from parsed notifications or by the
     * host through set_notificationnewtoread.
     */
    private boolean notificationnewtoread;
    private ClsInitializeContentVars initializenotificationvars;
    private Thread threadinitializenotification;
    /**
     * Running flag and time of the last good refresh for the notification fetch. A new object is
     * made per account, so comparing references tells a worker whether the account changed during
     * its request.
     */
    private ClsThreadStatus threadstatusinitializenotification;
    /**
     * Profile shown by the host, supplied through set_user and checked by execute_profileclick; it
     * may stay null.
     */
    private ClsUser user;
    private ClsUserRefresh userrefresh;
    private ClsNotificationRefresh notificationrefresh;
    private ClsNotificationListUtility notificationlistutility;
    private static final int HEADERVIEW_INDEX = 0;

    /**
     * Order matters: initialize_var creates the helpers and finds the views that initialize_layout
     * and initialize_click use. All three share one try, so a failure in an earlier step skips the
     * later ones and is only logged.
     */
    public ClsNavigationDrawer(Activity act, Toolbar toolbar, int checkeditm){
        activity = act;
        checkeditem = checkeditm;

        try {
            initialize_var(checkeditem);
            initialize_layout();
            initialize_click(toolbar);
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "ClsNavigationDrawer", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Unregisters the refresh receiver that resume_threads registers, so no notification refetch
     * is triggered while the host is paused.
     */
    public void pause(){

        try {
            ads.pause();

            if (localbroadcastmanager != null) {
                localbroadcastmanager.unregisterReceiver(broadcastreceiver_refreshnotification);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "pause", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Stops the notification worker through ClsThreadUtility before unregistering and destroying
     * the helpers. The destroy calls share one try, so if one throws, the helpers after it are not
     * destroyed.
     */
    public void destroy(){

        try {
            destroy_threads();

            if (localbroadcastmanager != null) {
                localbroadcastmanager.unregisterReceiver(broadcastreceiver_refreshnotification);
            }

            signin.destroy();
            inappbilling.destroy();
            maintenance.destroy();
            version.destroy();
            signature.destroy();
            banned.destroy();
            ads.destroy();
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "destroy", e.getMessage(), 0, true, 3);
        }

    }

    private void destroy_threads(){

        try {
            ClsThreadUtility.interrupt(activity, threadinitializenotification, handler_initializenotification, threadstatusinitializenotification);
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "destroy_threads", e.getMessage(), 0, true, 3);
        }

    }

    public void resume(){

        try {
            // Goes first so an account change is caught and the notification state reset before
            // the other helpers resume.
            resume_threads();
            maintenance.resume();
            signature.resume();
            banned.resume();
            ads.resume();
            // Preloads the ad after ads.resume so a gated tap made soon after can show it without
            // waiting.
            load_interstitialrewarded();
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "resume", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Refreshes sign-in data and starts the notification fetch when needed; it runs on each resume
     * and again after every sign-in callback.
     */
    private void resume_threads(){

        try {
            // When the account changed, check_lastsigninid has already reset state and rerun this
            // method, and it returns false so the body below does not run a second time.
            if (check_lastsigninid()){

                if (signin.is_signedin() == true){

                    // Silent sign-in when the last sign-in is older than signin_refresh. Otherwise
                    // the local user is updated when its data is older than serverurl_refresh or
                    // the profile was edited after the last update, which forces an update however
                    // recent it was.
                    if (System.currentTimeMillis() - signin.get_lastsigninrefresh() > activity.getResources().getInteger(R.integer.signin_refresh)){
                        signin.silent_signin(activity);
                    }
                    else if (System.currentTimeMillis() - signin.get_lastupdaterefresh() > activity.getResources().getInteger(R.integer.serverurl_refresh) || userrefresh.get_lasteditrefresh() > signin.get_lastupdaterefresh()){
                        signin.update_userlocal();
                    }

                    // Fetches when idle and either the last good refresh is older than
                    // serverurl_refresh or notifications were edited since. For example, with an
                    // interval of 60000 ms and a refresh at 1000000, a resume at 1070000 gives
                    // 70000 > 60000 and starts a fetch.
                    if (threadstatusinitializenotification.is_running() == false && ((System.currentTimeMillis() - threadstatusinitializenotification.get_refresh() > activity.getResources().getInteger(R.integer.serverurl_refresh)) || notificationrefresh.get_lasteditrefresh() > threadstatusinitializenotification.get_refresh())){
                        ClsThreadUtility.interrupt(activity, threadinitializenotification, handler_initializenotification, threadstatusinitializenotification);
                        threadinitializenotification = new Thread(runnable_initializenotification);
                        // Marked running before start so a resume or broadcast arriving before
                        // run() begins sees a busy worker and does not start a second one.
                        threadstatusinitializenotification.set_running(true);
                        threadinitializenotification.start();
                    }

                    // The inbox page shows notifications itself, so only other pages listen for
                    // the refresh broadcast.
                    if (localbroadcastmanager != null && checkeditem != R.id.page_inbox){
                        localbroadcastmanager.registerReceiver(broadcastreceiver_refreshnotification, new IntentFilter("refreshnotification"));
                    }

                }

                // Runs whenever the account is unchanged, signed in or not.
                version.resume_threads(false);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "resume_threads", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Creates the helpers in dependency order: signin before userutility, premium before
     * inappbilling, and the views and notification utilities before initialize_signinvar, whose
     * cache load parses notifications and redraws the layout.
     */
    private void initialize_var(int checkeditm){

        try {
            signin = new ClsSignIn(activity);
            premium = new ClsPremium(activity);
            inappbilling = new ClsInAppBilling(activity, premium);
            httputility = new ClsHttpUtility(activity);
            notificationutility = new ClsNotificationUtility(activity);
            userutility = new ClsUserUtility(activity, signin);
            maintenance = new ClsMaintenance(activity);
            version = new ClsVersion(activity);
            signature = new ClsSignature(activity);
            banned = new ClsBanned(activity);
            ads = new ClsAds(activity);
            drawerlayout = activity.findViewById(R.id.drawer_layout);
            navigationview = activity.findViewById(R.id.navigation_home);
            navigationview.setCheckedItem(checkeditm);
            // Header views live in the NavigationView's first header, not in the activity layout,
            // so they are found through it.
            View headerView = navigationview.getHeaderView(HEADERVIEW_INDEX);
            linearlayout = headerView.findViewById(R.id.linearlayout_home);
            imageviewuser = headerView.findViewById(R.id.imageviewuser_home);
            textviewuser = headerView.findViewById(R.id.textviewuser_home);
            user = null;
            userrefresh = new ClsUserRefresh(activity);
            notificationrefresh = new ClsNotificationRefresh(activity);
            notificationlistutility = new ClsNotificationListUtility(activity);
            initialize_signinvar();
            localbroadcastmanager = LocalBroadcastManager.getInstance(activity);
            intentclick = null;
            finishclick = true;
            interstitialrewardedcounter = new ClsInterstitialRewardedCounter(activity);
            intentcounter = new ClsIntentCounter(activity);
            inappbilling.initialize_purchases();
            // This and the news subscription run on each construction, that is each time a host
            // activity builds a drawer.
            ClsRateDialog.show(activity);
            ClsMessageServiceUtility.subscribe_news(activity);
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_var", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Resets all per-account notification state and loads that account's cached list; it runs at
     * construction and whenever check_lastsigninid sees a new account id.
     */
    private void initialize_signinvar(){

        try {
            if (signin.is_signedin() == true){
                lastsigninid = signin.get_id();
            }
            else {
                lastsigninid = "";
            }

            notificationnewtoread = false;
            threadinitializenotification = null;
            // A fresh object rather than a reset one, so a worker still holding the old object
            // sees the mismatch in run_initializenotification and drops its response.
            threadstatusinitializenotification = new ClsThreadStatus();
            initialize_notificationvars();
            // Must follow initialize_notificationvars, because it reads that object's preference
            // file and key.
            initialize_cachenotification();
        }
        catch (Exception e){
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_signinvar", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Returns true when the current account id matches lastsigninid; also true if an exception
     * occurs, letting resume_threads go on.
     */
    private boolean check_lastsigninid(){
        boolean result = true;
        String signinid;

        try {
            if (signin.is_signedin() == true){
                signinid = signin.get_id();
            }
            else {
                signinid = "";
            }

            // For example, a last id of "A" and a current id of "B" reset the state; "A" against
            // "A" changes nothing.
            if (lastsigninid.equals(signinid) == false){
                destroy_threads();
                initialize_signinvar();
                // Recursion stops here: after the reset lastsigninid equals the current id, so the
                // inner check returns true and the inner resume_threads does the work.
                resume_threads();
                result = false;
            }
        }
        catch (Exception e){
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "check_lastsigninid", e.getMessage(), 0, true, 3);
        }

        return result;
    }

    /**
     * Redraws the header and menu from current state; it is called at construction, on each drawer
     * open, after each notification result, after cache loads, after sign-in callbacks and from
     * set_notificationnewtoread.
     */
    private void initialize_layout(){

        try {
            if (signin.is_signedin() == true){
                // A local variable that shadows the user field; the header always shows the
                // signed-in account, not the profile given to set_user.
                ClsUser user = userutility.get_signinuser();
                userutility.initialize_glidephoto(user, imageviewuser);
                textviewuser.setText(userutility.get_publicname(user));
            }
            else {
                imageviewuser.setImageResource(R.drawable.img_login);
                textviewuser.setText(activity.getResources().getString(R.string.signin));
            }

            Menu menu = navigationview.getMenu();

            for (int i = 0; i < menu.size(); i++){
                // Checks only the item matching the host page and unchecks the rest, since the
                // select listener returns false and does not mark taps.
                menu.getItem(i).setChecked(menu.getItem(i).getItemId() == checkeditem);

                if (menu.getItem(i).getItemId() == R.id.page_inbox) {
                    Drawable notificationicon;

                    if (notificationnewtoread == true) {
                        notificationicon = ContextCompat.getDrawable(activity, R.drawable.notification_bubble);
                    }
                    else {
                        notificationicon = ContextCompat.getDrawable(activity, R.drawable.notification);
                    }

                    menu.getItem(i).setIcon(notificationicon);
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_layout", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Wires the toolbar toggle, menu taps, header taps, sign-in callbacks and the ad-finished
     * callback; all of them funnel into initialize_layout, execute_profileclick or open_intent.
     */
    private void initialize_click(Toolbar toolbar){

        try {
            // Redraws on each open so the header and inbox icon reflect changes made while the
            // drawer was closed.
            ActionBarDrawerToggle actionbardrawertoggle = new ActionBarDrawerToggle(activity, drawerlayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

                @Override
                public void onDrawerOpened(View drawerView){

                    try {
                        initialize_layout();
                    }
                    catch (Exception e) {
                        new ClsError().add_error(activity, "ClsNavigationDrawer",  "onDrawerOpened", e.getMessage(), 0, true, 3);
                    }

                    super.onDrawerOpened(drawerView);
                }

            };

            drawerlayout.addDrawerListener(actionbardrawertoggle);
            // Matches the toolbar icon to the drawer's current open or closed state.
            actionbardrawertoggle.syncState();

            navigationview.setNavigationItemSelectedListener(menuItem -> {

                try {
                    // A tap on the current page closes the drawer and opens nothing.
                    if (checkeditem != menuItem.getItemId()){
                        // inbox and settings open without an interstitial
                        boolean showads = false;
                        // Cleared on each tap so a destination or finish flag left by an earlier
                        // tap is not reused.
                        intentclick = null;
                        finishclick = true;

                        if (menuItem.getItemId() == R.id.page_forum){
                            intentclick = new Intent(activity, CommunityHomeActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_wallpapers){
                            intentclick = new Intent(activity, WallpaperActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_homescreen){
                            intentclick = new Intent(activity, HomescreenActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_ringtone){
                            intentclick = new Intent(activity, RingtonesActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_template){
                            intentclick = new Intent(activity, MockupHomeActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_frame){
                            intentclick = new Intent(activity, FrameActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_editor_ringtone){
                            intentclick = new Intent(activity, EditorRingtonesActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_editor_image){
                            intentclick = new Intent(activity, ImageEditorActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_search){
                            intentclick = new Intent(activity, SearchActivity.class);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_profile){
                            // execute_profileclick starts its own activity, so intentclick stays
                            // null and a later open_intent only closes the drawer.
                            execute_profileclick(false);
                            showads = true;
                        }
                        else if (menuItem.getItemId() == R.id.page_inbox){
                            if (signin.is_signedin() == true){
                                intentclick = new Intent(activity, NotificationActivity.class);
                            }
                            else {
                                intentclick = new Intent(activity, SignInActivity.class);
                                // The host is kept so the user comes back to this page after
                                // signing in.
                                finishclick = false;
                            }
                        }
                        else if(menuItem.getItemId() == R.id.page_settings){
                            intentclick = new Intent(activity, SettingsActivity.class);
                        }
                        else {
                            // Unlisted items set no intent but still go through the ad gate.
                            showads = true;
                        }

                        if (premium.get_silver() == false && showads == true){

                            // The ad is due when its own counter says so, or when the next ad is
                            // not skipped and enough pages were opened. For example: not silver,
                            // ad counter not due, skip off, page counter due, ad not loaded, limit
                            // not exceeded, so open_intent runs directly.
                            if (interstitialrewardedcounter.to_show() == true || (interstitialrewardedcounter.get_skipnext() == false && intentcounter.to_show() == true)){
                                // Showing the ad defers navigation to the ad callback, which calls
                                // open_intent.
                                if (ads.is_interstitialrewardedloaded() == true){
                                    ads.show_interstitialrewarded();
                                }
                                else {
                                    // With the page counter over its limit and no ad loaded, this
                                    // tap only calls send_traceads and does not navigate.
                                    if (intentcounter.exceeded_showlimit() == true) {
                                        ads.send_traceads();
                                    } else {
                                        open_intent();
                                    }
                                }
                            }
                            else {
                                open_intent();
                            }
                        }
                        else {
                            open_intent();
                        }
                    }
                    else {
                        close_drawer();
                    }
                }
                catch (Exception e) {
                    new ClsError().add_error(activity, "ClsNavigationDrawer",  "onNavigationItemSelected", e.getMessage(), 2, true, 3);
                }

                // Returning false tells NavigationView not to mark the tapped item as selected;
                // selection comes from checkeditem in initialize_layout.
                return false;
            });

            linearlayout.setOnClickListener(v -> {

                try {
                    // auth true lets a header tap on the profile page still open the signed-in
                    // user's own profile when another user's profile is shown.
                    execute_profileclick(true);
                }
                catch (Exception e) {
                    new ClsError().add_error(activity, "ClsNavigationDrawer",  "onClick", e.getMessage(), 2, true, 3);
                }

            });

            // Success and error both rerun resume_threads and redraw, so the drawer follows
            // whichever account, if any, the sign-in left.
            signin.add_signincallback(new ClsSignIn.Callback() {
                @Override
                public void success() {

                    try {
                        initialize_signincallback();
                    }
                    catch (Exception e){
                        new ClsError().add_error(activity, "ClsNavigationDrawer",  "success", e.getMessage(), 0, true, 3);
                    }

                }
                @Override
                public void error() {

                    try {
                        initialize_signincallback();
                    }
                    catch (Exception e){
                        new ClsError().add_error(activity, "ClsNavigationDrawer",  "error", e.getMessage(), 0, true, 3);
                    }

                }
            });

            // Runs after the rewarded ad ends: resets the trace and both counters, drops the shown
            // ad, then opens the destination held since the tap.
            ads.add_interstitialrewardedcallback(() -> {

                try {
                    ads.reset_traceads();
                    interstitialrewardedcounter.set_lastshow();
                    intentcounter.reset();
                    ads.destroy_interstitialrewarded();
                    open_intent();
                }
                catch (Exception e) {
                    new ClsError().add_error(activity, "ClsNavigationDrawer",  "success", e.getMessage(), 2, true, 3);
                }

            });
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_click", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Closes the drawer when already on the profile page and either the call came from the menu or
     * the shown profile is the signed-in user. Otherwise it opens the signed-in user's author page
     * and finishes the host, or opens sign-in and keeps the host.
     */
    public void execute_profileclick(boolean auth){

        try {
            if (checkeditem == R.id.page_profile &&
                    (auth == false || (userutility.check_userid(user) && user.is_signinuser() == true))){
                close_drawer();
            }
            else {
                Intent intent;
                Bundle bundle;
                boolean finishactivity = false;

                if (signin.is_signedin() == true) {
                    ClsUser user = userutility.get_signinuser();
                    // Writes the signed-in user into the user cache with the current time before
                    // the author page opens.
                    new ClsUserCache(activity, signin, user.get_id(), user.get_creativenickname()).update_cache(user, System.currentTimeMillis(), false);
                    bundle = userutility.set_userbundle(user, null, false);
                    // The timestamp is passed to the author page in the bundle under the key
                    // "refresh".
                    bundle.putLong("refresh", System.currentTimeMillis());
                    intent = new Intent(activity, AuthorActivity.class);
                    intent.putExtras(bundle);
                    finishactivity = true;
                }
                else {
                    intent = new Intent(activity, SignInActivity.class);
                }

                activity.startActivity(intent);

                if (finishactivity == true){
                    activity.finish();
                }
                else {
                    close_drawer();
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "execute_profileclick", e.getMessage(), 2, true, 3);
        }

    }

    /**
     * Returns true only when the drawer was open and a close was requested; false when it was
     * already closed or on error.
     */
    public boolean close_drawer(){
        boolean result = false;

        try {
            if (drawerlayout.isOpen() == true) {
                drawerlayout.close();
                result = true;
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "close_drawer", e.getMessage(), 2, true, 3);
        }

        return result;
    }

    public void set_user(ClsUser user){

        try {
            this.user = user;
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "set_user", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Redraws at once so the inbox icon follows the value.
     */
    public void set_notificationnewtoread(boolean value){

        try {
            notificationnewtoread = value;
            initialize_layout();
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "set_notificationnewtoread", e.getMessage(), 2, true, 3);
        }

    }

    /**
     * Builds the fetch description: a request body naming the notification endpoint path, plus the
     * preference file and key where the raw response is cached.
     */
    private void initialize_notificationvars(){

        try {
            initializenotificationvars = new ClsInitializeContentVars(activity);
            ClsHttpBody httpbody = new ClsHttpBody(activity.getResources().getString(R.string.httpbody_request), "notification/get_usernotification");
            initializenotificationvars.add_httpbody(httpbody);
            initializenotificationvars.set_file(activity.getResources().getString(R.string.sharedpreferences_notification_file));
            initializenotificationvars.set_key(activity.getResources().getString(R.string.sharedpreferences_notification_key));
        }
        catch (Exception e){
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_notificationvars", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Applies the cached list only when it is newer than the last recorded refresh. On a good
     * parse the cache time becomes the refresh time, so resume_threads measures staleness from it;
     * the layout is redrawn even when parsing fails.
     */
    private void initialize_cachenotification(){

        try {
            ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(activity, initializenotificationvars.get_file());
            String cachenotification = sharedpreferences.get_value(initializenotificationvars.get_key());
            long lastupdaterefresh = sharedpreferences.get_valuedatetime(initializenotificationvars.get_key());

            if (cachenotification != null && cachenotification.isEmpty() == false && lastupdaterefresh > threadstatusinitializenotification.get_refresh()){
                boolean result = initialize_notificationjsonarray(cachenotification);

                if (result == true){
                    threadstatusinitializenotification.set_refresh(lastupdaterefresh);
                }

                initialize_layout();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_cachenotification", e.getMessage(), 1, false, 3);
        }

    }

    /**
     * Stores the raw response under the notification key so the next construction can show it
     * before a fetch; null or empty responses are not stored.
     */
    private void update_cachenotification(String jsonresponse){

        try {
            if (jsonresponse != null && jsonresponse.isEmpty() == false){
                ClsSharedPreferences sharedpreferences = new ClsSharedPreferences(activity, initializenotificationvars.get_file());
                sharedpreferences.set_value(initializenotificationvars.get_key(), jsonresponse);
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "update_cachenotification", e.getMessage(), 1, false, 3);
        }

    }

    /**
     * Runs on the worker thread. It returns true only when a non-empty response arrived, the
     * account did not change meanwhile, and the response parsed; only then is it cached.
     */
    private boolean run_initializenotification(){

        try {
            // Taken before the request so the identity test afterwards detects an account change
            // made while the request was in flight.
            ClsThreadStatus threadstatus = threadstatusinitializenotification;
            // A copy, so the request body is not read from the shared object while the main thread
            // may replace it.
            ClsInitializeContentVars initializenotificationvars = this.initializenotificationvars.clone();
            String jsonresponse = httputility.execute_request(initializenotificationvars.get_httpbody(), true);

            // A response is applied only if the account has not changed since the request began.
            if (threadstatus == threadstatusinitializenotification && jsonresponse != null && jsonresponse.isEmpty() == false) {
                boolean result = initialize_notificationjsonarray(jsonresponse);

                if (result == true) {
                    update_cachenotification(jsonresponse);
                    return true;
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "run_initializenotification", e.getMessage(), 1, false, 3);
        }

        return false;
    }

    /**
     * Parses through the list utility and, on success, recomputes the unread flag from the parsed
     * list. On failure it returns false and leaves the flag as it was.
     */
    private boolean initialize_notificationjsonarray(String jsonresponse){

        try {
            if (jsonresponse != null && jsonresponse.isEmpty() == false && notificationlistutility.initialize_notificationjsonarray(jsonresponse, signin)){
                ArrayList<ClsNotification> listnotification = notificationlistutility.get_listnotification();
                notificationnewtoread = notificationutility.check_notificationnewtoread(listnotification);
                return true;
            }
        }
        catch (Exception e){
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_notificationjsonarray", e.getMessage(), 1, false, 3);
        }

        return false;
    }

    /**
     * Runs on the main thread, where views may be touched. Action 0 records the current time as
     * the last good refresh; action 1 logs the failure. Both redraw the layout.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler_initializenotification = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            try {
                Bundle bundle = msg.getData();
                int action = bundle.getInt("action");

                switch (action) {
                    case 0:
                        threadstatusinitializenotification.set_refresh(System.currentTimeMillis());
                        break;
                    case 1:
                        new ClsError().add_error(activity, "ClsNavigationDrawer", "handler_initializenotification", activity.getResources().getString(R.string.handler_error), 1, true, 3);
                }

                initialize_layout();
            }
            catch (Exception e){
                new ClsError().add_error(activity, "ClsNavigationDrawer", "handler_initializenotification", e.getMessage(), 1, true, 3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Makes up to two fetch attempts, sleeping serverurl_sleep between them, then posts action 0
     * or 1 to the handler.
     */
    private final Runnable runnable_initializenotification = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            // Captured once so set_running(false) below clears the same object that was marked,
            // even if an account change replaced the field meanwhile.
            ClsThreadStatus threadstatus = threadstatusinitializenotification;

            try {
                threadstatus.set_running(true);

                if (run_initializenotification()) {
                    bundle.putInt("action", 0);
                } else {
                    // An interrupt during this sleep throws InterruptedException, which the catch
                    // reports to the handler as action 1.
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_initializenotification()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                handler_initializenotification.sendMessage(msg);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializenotification.sendMessage(msg);
                new ClsError().add_error(activity, "ClsNavigationDrawer", "runnable_initializenotification", e.getMessage(), 1, false, 3);
            }

            // Outside the try, so it runs on both the success and exception paths.
            threadstatus.set_running(false);

        }
    };

    /**
     * The "refreshnotification" broadcast triggers an immediate refetch when signed in; if a fetch
     * is already running, the broadcast is ignored.
     */
    private final BroadcastReceiver broadcastreceiver_refreshnotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (signin.is_signedin() == true && threadstatusinitializenotification.is_running() == false){
                    ClsThreadUtility.interrupt(activity, threadinitializenotification, handler_initializenotification, threadstatusinitializenotification);
                    threadinitializenotification = new Thread(runnable_initializenotification);
                    threadstatusinitializenotification.set_running(true);
                    threadinitializenotification.start();
                }
            }
            catch (Exception e) {
                new ClsError().add_error(activity, "ClsNavigationDrawer",  "broadcastreceiver_refreshnotification", e.getMessage(), 0, true, 3);
            }

        }
    };

    /**
     * Starts the pending destination, counts the navigation for non-silver users, then finishes
     * the host or closes the drawer according to finishclick.
     */
    private void open_intent(){

        try {
            if (intentclick != null) {

                activity.startActivity(intentclick);

                if (premium.get_silver() == false){
                    // Each completed navigation clears the skip flag, so the page counter can make
                    // the next ad due again.
                    interstitialrewardedcounter.set_skipnext(false);
                    intentcounter.add_opencount();
                }

                if (finishclick == true){
                    activity.finish();
                }
                else {
                    close_drawer();
                }
            }
            else {
                close_drawer();
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "open_intent", e.getMessage(), 2, true, 3);
        }

    }

    /**
     * Reruns resume_threads so an account change from the sign-in resets notification state, then
     * redraws the header with the new account.
     */
    private void initialize_signincallback(){

        try {
            resume_threads();
            initialize_layout();
        }
        catch (Exception e){
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "initialize_signincallback", e.getMessage(), 0, true, 3);
        }

    }

    /**
     * Preloads the ad on resume when the next gated tap would show it and none is loaded yet; the
     * condition mirrors the check in the menu listener.
     */
    private void load_interstitialrewarded(){

        try {
            if (premium.get_silver() == false){
                if ((interstitialrewardedcounter.to_show() == true || (interstitialrewardedcounter.get_skipnext() == false && intentcounter.to_show() == true)) && ads.is_interstitialrewardedloaded() == false) {
                    ads.load_interstitialrewarded();
                }
            }
        }
        catch (Exception e) {
            new ClsError().add_error(activity, "ClsNavigationDrawer",  "load_interstitialrewarded", e.getMessage(), 0, true, 3);
        }

    }

}
