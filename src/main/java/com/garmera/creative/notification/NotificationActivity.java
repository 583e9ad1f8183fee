/*
 * Shows the signed-in user's notifications in a swipe-to-refresh list and lets the user filter
 * them, mark all as read, or cancel all. Data first comes from a timestamped preferences cache. A
 * background thread then posts the notification request, parses the JSON into two list fields,
 * rewrites the cache and messages a main-looper handler, which rebuilds the adapter through
 * initializeLayout. Mark-all-read and cancel-all run the same way on a second thread and handler,
 * rewrite the cache locally and record the edit time in the NotificationRefresh object. Refreshes
 * are gated by a RefreshState running flag and last-refresh time, and a changed sign-in id tears
 * everything down and reloads through reinitialize.
 */
package com.garmera.creative.notification;

import core.ActivityStatus;
import app.core.AlarmUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.NavigationDrawerController;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.garmera.creative.R;

import app.http.RequestParam;
import app.http.RequestService;
import app.notification.NotificationAdapter;
import app.notification3.NotificationItem;
import app.notification3.NotificationList;
import app.notification3.NotificationRefresh;
import app.notification3.NotificationUtility;
import app.session.SignInManager;
import app.session.User;

import app.request.RequestBuilder;

import threads.RefreshState;
import threads.ThreadHelper;

import analytics.ScreenTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work runs in three places: lifecycle and menu callbacks on the main thread, one refresh thread,
 * and one status-update thread. Each worker reports back only through a Message whose bundle holds
 * action 0 for success or 1 for failure, and that message is handled on the main looper.
 */
public class NotificationActivity extends AppCompatActivity {

    public SettingsPreferences themeSettings;
    public SignInManager userSession;
    public RequestService httpSender;
    public NotificationUtility notificationHelper;

    /**
     * Drawer and toolbar controller. It is paused and resumed with the activity, and
     * initializeLayout tells it whether unread items exist.
     */
    private NavigationDrawerController toolbarHelper;

    /**
     * Its spinner is turned on in initializeVar and reinitialize. It is turned off by
     * initializeLayout, or by resumeThreads when a forced refresh starts no thread.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * Unread-only filter, set from the filter dialog and passed to groupNotifications on every
     * redraw.
     */
    public boolean showOnlyUnread;
    private TextView emptyTextView;
    /**
     * Stays false until the first non-empty fill. That fill scrolls to the top, and later fills
     * restore the saved scroll position instead.
     */
    private boolean initialScrollDone;

    /**
     * Holds 0 from initializeVar, onStart and onResume, 1 from onPause and onStop, and 2 from
     * onDestroy. The value is passed to every ErrorLogger call and to ActivityStatus.isActive
     * before dialogs open.
     */
    public int activityState;

    private NotificationAdapter adapter;

    public NotificationRefresh notificationSync;
    public NotificationList notificationListBuilder;

    /**
     * Replaced by the parse results or by a status update on a worker thread, and read on the main
     * thread by initializeLayout and the menu. It is null until the first successful parse after
     * initializeSignInVar.
     */
    private ArrayList<NotificationItem> notifications;
    private ArrayList<User> notificationUsers;

    /**
     * Recomputed after each successful parse and forced to false after a successful mark-all or
     * cancel-all. It drives the drawer badge and the mark-all-read menu item.
     */
    private boolean hasUnread;

    private ProgressDialog loadingIndicator;

    /**
     * Sign-in id captured by initializeSignInVar and compared by checkLastSignInId to detect a
     * user switch.
     */
    private String lastSignInId;

    /**
     * Request for the notification list, also carrying the cache file and key that every cache
     * read and write in this class uses.
     */
    public RequestBuilder notificationRequest;

    private Thread refreshThread;

    private Thread updateThread;

    /**
     * Running flag and last-refresh time. Only the refresh runnable and its handler, the cache
     * load and resumeThreads use it; the update runnable does not.
     */
    public RefreshState threadState;

    /**
     * Local broadcast manager used to register refreshReceiver in onResume and unregister it in
     * onPause and onDestroy.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Receives the refresh result. Because the switch uses arrow cases, action 0 only stamps the
     * refresh time and action 1 only logs. Either way initializeLayout redraws, so a failure still
     * shows whatever lists are held.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {

            try {
                Bundle resBundle = msg.getData();
                int action = resBundle.getInt("action");
                switch (action) {
                    // The stamp is taken here on the main thread, after the worker already
                    // replaced the list fields and the cache.
                    case 0 -> threadState.setLastRefresh(System.currentTimeMillis());
                    case 1 -> new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "handler_initializenotification", getResources().getString(R.string.handler_error), 1, true, activityState);
                }
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "handler_initializenotification", e.getMessage(), 1, true, activityState);
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Sends the notification request. If it fails, the runnable sleeps serverurl_sleep
     * milliseconds and tries once more, so each run sends at most two requests before reporting
     * action 0 or 1.
     */
    private final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            Bundle resBundle = new Bundle();
            Message resMex = Message.obtain();

            try {
                // Set before the first request so that resumeThreads and refreshReceiver, which
                // both check isRunning, do not start another refresh in the meantime.
                threadState.setRunning(true);
                if(runInitializeNotification()){
                    resBundle.putInt("action", 0);
                }
                else{
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(runInitializeNotification()){
                        resBundle.putInt("action", 0);
                    }
                    else{
                        resBundle.putInt("action", 1);
                    }
                }
                resMex.setData(resBundle);
                refreshHandler.sendMessage(resMex);
            }
            catch (Exception e){
                // Any exception, including an interrupted sleep, is still reported to the handler
                // as a failure, so the spinner stops and the screen redraws.
                resBundle.putInt("action", 1);
                resMex.setData(resBundle);
                refreshHandler.sendMessage(resMex);
                new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "runnable_initializenotification", e.getMessage(), 1, false, activityState);
            }

            // Reached by both the success and the exception paths, after the message has been
            // posted.
            threadState.setRunning(false);

        }
    };

    /**
     * Receives the mark-all or cancel-all result. On success it stamps the refresh time and clears
     * the status-bar notifications; on failure it only logs. It redraws in both cases.
     */
    private final Handler updateHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {

            try {
                Bundle resBundle = msg.getData();
                int action = resBundle.getInt("action");
                // Dismissed before the switch, so the loading dialog closes whatever the outcome,
                // even when updateStatusAllNotifications never showed it.
                loadingIndicator.dismiss();
                switch (action) {
                    case 0 -> {
                        threadState.setLastRefresh(System.currentTimeMillis());
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if(notificationManager != null) {
                            // NotificationManager.cancelAll removes every notification this app
                            // has posted to the status bar, not only notification-list ones.
                            notificationManager.cancelAll();
                        }
                    }
                    case 1 -> new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "handler_updatestatusallnotifications", getResources().getString(R.string.handler_error), 2, false, activityState);
                }
                initializeLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "handler_updatestatusallnotifications", e.getMessage(), 2, true, activityState);
            }
            super.handleMessage(msg);

        }
    };

    /**
     * Builds the worker body for one status value, using the same one-retry pattern as
     * refreshRunnable. It never touches threadState, so a refresh can still start while an update
     * is running.
     */
    private Runnable buildUpdateStatusRunnable(int status){

        return () -> {

            Bundle resBundle = new Bundle();
            Message resMex = Message.obtain();

            try {

                if(runUpdateStatusAllNotifications(status)){
                    resBundle.putInt("action", 0);
                }
                else{
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if(runUpdateStatusAllNotifications(status)){
                        resBundle.putInt("action", 0);
                    }
                    else{
                        resBundle.putInt("action", 1);
                    }
                }
                resMex.setData(resBundle);
                updateHandler.sendMessage(resMex);

            }
            catch (Exception e){
                resBundle.putInt("action", 1);
                resMex.setData(resBundle);
                updateHandler.sendMessage(resMex);
                new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "runnable_updatestatusallnotifications", e.getMessage(), 2, false, activityState);
            }

        };
    }

    /**
     * Handles the local action refreshnotification while the screen is resumed. Unlike
     * resumeThreads, it ignores the refresh age and the edit stamp: any broadcast starts a refresh
     * when the user is signed in and no refresh is running.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if(userSession.isSignedIn() && !threadState.isRunning()) {

                    ThreadHelper.stopThread(NotificationActivity.this, refreshThread, refreshHandler, threadState);

                    refreshThread = new Thread(refreshRunnable);
                    refreshThread.start();

                }
            }
            catch (Exception e){
                new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "broadcastreceiver_refreshnotification", e.getMessage(), 0, true, activityState);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.notification_activity_drawer);

            // initializeVar must run first, because initializeClick attaches the swipe listener to
            // the SwipeRefreshLayout that initializeVar finds.
            initializeVar();
            initializeClick();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onCreate", e.getMessage(), 0, true, activityState);
        }

    }

    @Override
    public void onStart() {

        try {

            activityState = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onStart", e.getMessage(), 0, true, activityState);
        }

        super.onStart();

    }

    @Override
    public void onResume() {

        try {

            activityState = 0;

            // With false, a request starts only if the data is older than serverurl_refresh or
            // notificationSync holds a newer edit stamp. It also reloads everything if the user
            // changed while the screen was away.
            resumeThreads(false);

            toolbarHelper.resume();

            if(broadcastManager != null) {
                // Registered here and unregistered in onPause, so broadcasts only trigger
                // refreshes while the screen is in the foreground.
                broadcastManager.registerReceiver(refreshReceiver, new IntentFilter("refreshnotification"));
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onResume", e.getMessage(), 0, true, activityState);
        }

        super.onResume();

    }

    @Override
    public void onPause() {

        try {

            activityState = 1;

            toolbarHelper.pause();

            if(broadcastManager != null) {
                broadcastManager.unregisterReceiver(refreshReceiver);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onPause", e.getMessage(), 0, true, activityState);
        }

        super.onPause();

    }

    @Override
    public void onStop() {

        try {

            activityState = 1;

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onStop", e.getMessage(), 0, true, activityState);
        }

        super.onStop();

    }

    @Override
    public void onDestroy()
    {
        try {

            // Set before the teardown, so any error logged below carries this state.
            activityState = 2;

            // Worker threads are stopped before the session and adapter they may still use are
            // destroyed.
            destroyThreads();

            userSession.destroy();

            toolbarHelper.destroy();

            if(broadcastManager != null) {
               broadcastManager.unregisterReceiver(refreshReceiver);
            }

            if(adapter != null) {
                adapter.destroy();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onDestroy", e.getMessage(), 0, true, activityState);
        }

        super.onDestroy();

    }

    private void destroyThreads(){

        try {

            // The refresh thread is stopped together with its RefreshState. The update thread has
            // no such state, so null is passed for it.
            ThreadHelper.stopThread(this, refreshThread, refreshHandler, threadState);

            ThreadHelper.stopThread(this, updateThread, updateHandler, null);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "destroy_threads", e.getMessage(), 0, true, activityState);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            // Nothing is inflated for a signed-out user. initializeLayout calls
            // invalidateOptionsMenu after each redraw, so these visibilities follow the current
            // lists.
            if(userSession.isSignedIn()) {

                getMenuInflater().inflate(R.menu.toolbar_menu_notification, menu);
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() == R.id.action_markasread_all) {
                        // Mark-all-read needs both lists non-empty and at least one unread item.
                        // Cancel-all below needs only the non-empty lists.
                        menu.getItem(i).setVisible(notifications != null && !notifications.isEmpty() && notificationUsers != null && !notificationUsers.isEmpty() && hasUnread);
                    } else if (menu.getItem(i).getItemId() == R.id.action_cancel_all) {
                        menu.getItem(i).setVisible(notifications != null && !notifications.isEmpty() && notificationUsers != null && !notificationUsers.isEmpty());
                    } else if (menu.getItem(i).getItemId() == R.id.action_remotemessage) {
                        menu.getItem(i).setVisible(userSession.isAdmin());
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, activityState);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            // Every action requires a signed-in session. The remote-message screen checks for
            // admin again here, not only through the menu's visibility.
            if(userSession.isSignedIn()) {

                if (item.getItemId() == R.id.action_filter) {
                    showFilterDialog();
                } else if (item.getItemId() == R.id.action_markasread_all) {
                    showMarkAsReadAllDialog();
                } else if (item.getItemId() == R.id.action_cancel_all) {
                    showCancelAllDialog();
                }
                else if (item.getItemId() == R.id.action_remotemessage) {
                    if(userSession.isAdmin()){
                        Intent intent = new Intent(NotificationActivity.this, NotificationRemoteMessageActivity.class);
                        startActivity(intent);
                    }
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activityState);
        }

        // Each item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds helpers, toolbar and list views, then the per-session state. The order matters
     * because the cache load inside initializeSignInVar can redraw the list immediately.
     */
    private void initializeVar() {

        try {

            themeSettings = new SettingsPreferences(this);

            userSession = new SignInManager(this);

            httpSender = new RequestService(this);

            notificationHelper = new NotificationUtility(this);

            loadingIndicator = new ProgressDialog(this, themeSettings);

            activityState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_notification);
            setSupportActionBar(toolbar);
            setTitle("");

            toolbarHelper = new NavigationDrawerController(this, toolbar, R.id.page_inbox);

            AppBarLayout appbarLayout = findViewById(R.id.appbar);
            // Gives the status bar the color the app bar reports as it lifts on scroll.
            appbarLayout.addLiftOnScrollListener((elevation, statusBarColor) -> {

                try {
                    getWindow().setStatusBarColor(statusBarColor);
                } catch (Exception e) {
                    new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onUpdate", e.getMessage(), 0, true, activityState);
                }

            });

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            swipeRefreshLayout = findViewById(R.id.swiperefreshlayout_notification);
            // Spinner shown from the start; the first initializeLayout call turns it off.
            swipeRefreshLayout.setRefreshing(true);

            recyclerView = findViewById(R.id.recyclerview_notification);
            recyclerView.setHasFixedSize(true);

            recyclerView.setItemAnimator(null);

            // A one-span vertical GridLayoutManager lays items out as a plain single-column list.
            // reinitialize builds the same manager again.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = null;
            initialScrollDone = false;
            emptyTextView = findViewById(R.id.textviewempty_notification);

            showOnlyUnread = false;

            notificationSync = new NotificationRefresh(this);

            notificationListBuilder = new NotificationList(this);

            // Placed after every view and builder above, because initializeCacheNotification may
            // call initializeLayout, which needs swipeRefreshLayout, recyclerView, emptyTextView,
            // notificationListBuilder and toolbarHelper.
            initializeSignInVar();

            broadcastManager = LocalBroadcastManager.getInstance(this);

            // Cancels the notification stored under the messageservice_id_unreadnotifications id,
            // then AlarmUtility sets the unread-notification alarm.
            notificationHelper.cancelNotification(getResources().getInteger(R.integer.messageservice_id_unreadnotifications), false);

            AlarmUtility.setUnreadNotificationAlarm(this);

            new ScreenTracker(this).trackScreen("NotificationActivity");

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_var", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Resets per-session state for the current user: the lists, the unread flag, both thread
     * fields and a fresh RefreshState. It then builds the request and shows any newer cached data.
     * When signed out, it leaves for home without touching lastSignInId.
     */
    private void initializeSignInVar() {

        try {

            if(userSession.isSignedIn()) {

                lastSignInId = userSession.getSignInId();
                notifications = null;
                notificationUsers = null;
                hasUnread = false;
                refreshThread = null;
                threadState = new RefreshState();
                updateThread = null;

                initializeNotificationVars();
                initializeCacheNotification();
            }
            else {
                FinishUtility.finishToHome(this);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_signinvar", e.getMessage(), 0, true, activityState);
        }

    }

    private void initializeClick() {

        try {

            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    try {

                        // The back press first tries to close the drawer. Only when closeDrawer
                        // returns false does the screen leave for home.
                        if(!toolbarHelper.closeDrawer()) {
                            FinishUtility.finishToHome(NotificationActivity.this);
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "handleOnBackPressed", e.getMessage(), 2, true, activityState);
                    }

                }
            });

            swipeRefreshLayout.setOnRefreshListener(() -> {

                try {

                    // A pull forces a refresh using the shorter serverurl_force_refresh age.
                    resumeThreads(true);

                } catch (Exception e) {
                    new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onRefresh", e.getMessage(), 2, true, activityState);
                }

            });

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_click", e.getMessage(), 0, true, activityState);
        }

    }

    public void surtic() {

    }

    /**
     * Called on the main thread after a worker result, a cache load or a filter change. It drops
     * the old adapter, groups the lists with the unread filter and shows either the list or the
     * empty text.
     */
    public void initializeLayout(){

        try {

            swipeRefreshLayout.setRefreshing(false);

            if(adapter != null){
                adapter.destroy();
            }

            // groupNotifications fills the today, week and older lists read below. A false result,
            // a null list or an empty list all lead to the empty state.
            if (notifications != null && !notifications.isEmpty() && notificationUsers != null && !notificationUsers.isEmpty() && notificationListBuilder.groupNotifications(notifications, notificationUsers, showOnlyUnread)) {

                ArrayList<NotificationItem> todayList = notificationListBuilder.getTodayNotifications();
                ArrayList<NotificationItem> weekList = notificationListBuilder.getWeekNotifications();
                ArrayList<NotificationItem> olderList = notificationListBuilder.getOlderNotifications();

                // && binds tighter than ||, so the list is shown when any one of the three groups
                // is non-empty.
                if (todayList != null && !todayList.isEmpty() || weekList != null && !weekList.isEmpty() || olderList != null && !olderList.isEmpty()) {

                    recyclerView.setVisibility(View.VISIBLE);
                    emptyTextView.setVisibility(View.GONE);

                    Parcelable recyclerViewState = null;

                    // Scroll state is saved only after the first fill. The first load therefore
                    // starts at the top, and later refreshes keep the user's place.
                    if (recyclerView.getLayoutManager() != null && initialScrollDone) {
                        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                    }

                    adapter = new NotificationAdapter(notifications, notificationUsers, todayList, weekList, olderList, this);
                    recyclerView.setAdapter(adapter);

                    if (!initialScrollDone) {
                        initialScrollDone = true;
                        recyclerView.postDelayed(() -> recyclerView.scrollToPosition(0), 100); // 100ms ritardo
                    } else if (recyclerViewState != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
            else {

                recyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);

            }

            // Both run on every path, including the empty state, so the drawer badge and menu
            // items always follow hasUnread and the lists.
            toolbarHelper.setNotificationNewToRead(hasUnread);

            invalidateOptionsMenu();

        }
        catch (Exception e){
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_layout", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Opens only while ActivityStatus.isActive accepts activityState. The radios start from
     * showOnlyUnread, and OK stores the new choice and calls reinitialize(false). That clears the
     * screen and regroups the data with the new filter, from the cache if it is fresh enough.
     */
    private void showFilterDialog(){

        try {

            if (ActivityStatus.isActive(activityState)) {

                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    View dialogLayout = layoutInflater.inflate(R.layout.alertdialog_notificationfilter, null);
                    Button okButton = dialogLayout.findViewById(R.id.button_ok);
                    RadioButton allRadio = dialogLayout.findViewById(R.id.radiobutton_all);
                    RadioButton toReadRadio = dialogLayout.findViewById(R.id.radiobutton_toread);
                    if (showOnlyUnread) {
                        allRadio.setChecked(false);
                        toReadRadio.setChecked(true);
                    } else {
                        allRadio.setChecked(true);
                        toReadRadio.setChecked(false);
                    }
                    okButton.setOnClickListener(v -> {
                        try {

                            showOnlyUnread = toReadRadio.isChecked();

                            reinitialize(false);

                            alertDialog.dismiss();

                        } catch (Exception e) {
                            new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onClick", e.getMessage(), 2, true, activityState);
                        }
                    });
                    alertDialog.setView(dialogLayout);
                    alertDialog.show();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "show_filterdialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Confirmation dialog themed by the dark-mode setting. OK checks the sign-in again and starts
     * the update with the notificationstatus_readed value.
     */
    private void showMarkAsReadAllDialog(){

        try {

            if (ActivityStatus.isActive(activityState)) {

                AlertDialog.Builder alertDialog;
                if (themeSettings.isDarkMode()) {
                    alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                alertDialog.setTitle(getResources().getString(R.string.markasreadall));
                alertDialog.setMessage(getResources().getString(R.string.notification_markasreadall));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {

                        if(userSession.isSignedIn()) {
                            updateStatusAllNotifications(getResources().getInteger(R.integer.notificationstatus_readed));
                        }

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alertDialog.show();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "show_markasreadalldialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Same flow as the mark-all-read dialog, but it requests the notificationstatus_canceled
     * value.
     */
    private void showCancelAllDialog(){

        try {

            if (ActivityStatus.isActive(activityState)) {

                AlertDialog.Builder alertDialog;
                if (themeSettings.isDarkMode()) {
                    alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                } else {
                    alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                }
                alertDialog.setTitle(getResources().getString(R.string.cancelall));
                alertDialog.setMessage(getResources().getString(R.string.notification_cancelall));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    try {

                        if(userSession.isSignedIn()) {
                            updateStatusAllNotifications(getResources().getInteger(R.integer.notificationstatus_canceled));
                        }

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alertDialog.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    try {

                        dialog.dismiss();

                    } catch (Exception e) {
                        new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "onClick", e.getMessage(), 2, true, activityState);
                    }
                });
                alertDialog.show();

            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "show_cancelalldialog", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Returns false when the signed-in user differs from the one captured in lastSignInId, after
     * starting a full reinitialize. The caller then skips its own refresh.
     */
    private boolean checkLastSignInId(boolean forceRefresh) {

        boolean allowRefresh = true;

        try {

            // When signed out, the empty string is compared instead of an id.
            String currentSignInId = "";
            if(userSession.isSignedIn()) {
                currentSignInId = userSession.getSignInId();
            }

            if(!lastSignInId.equals(currentSignInId)) {
                allowRefresh = false;
                reinitialize(forceRefresh);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "check_lastsigninid", e.getMessage(), 0, true, activityState);
        }

        // If an exception occurs before the comparison, allowRefresh is still true and the caller
        // carries on.
        return allowRefresh;

    }

    /**
     * Entry point for loading on resume and on a pull. It checks for a user switch, leaves for
     * home if signed out, and otherwise starts the refresh thread only when no refresh is running
     * and the data is stale or was edited.
     */
    public void resumeThreads(boolean forceRefresh){

        try {

            if (checkLastSignInId(forceRefresh)) {

                if(userSession.isSignedIn()) {

                    int refreshTime;
                    if(forceRefresh){
                        refreshTime = getResources().getInteger(R.integer.serverurl_force_refresh);
                    }
                    else{
                        refreshTime = getResources().getInteger(R.integer.serverurl_refresh);
                    }

                    // For example, with a refresh time of 60000 ms and a last refresh 70000 ms
                    // ago, 70000 > 60000 and a thread starts. Twenty seconds after the last
                    // refresh it starts only if getLastEditRefresh is later than getLastRefresh.
                    if (!threadState.isRunning() && (System.currentTimeMillis() - threadState.getLastRefresh() > refreshTime || notificationSync.getLastEditRefresh() > threadState.getLastRefresh())) {

                        ThreadHelper.stopThread(this, refreshThread, refreshHandler, threadState);

                        refreshThread = new Thread(refreshRunnable);
                        refreshThread.start();

                    }
                    else if(forceRefresh) {
                        // A pull turned the spinner on. If no thread started, nothing else would
                        // turn it off.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                else {
                    FinishUtility.finishToHome(this);
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "resume_threads", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Stores the raw response JSON under the request's cache file and key. A null or empty string
     * leaves the previous cache in place.
     */
    private void updateCacheNotification(String notificationJson){

        try {

            if(notificationJson != null && !notificationJson.isEmpty()){
                new TimestampedPreferences(this, notificationRequest.getCacheFile()).putString(notificationRequest.getCacheKey(), notificationJson);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "update_cachenotification", e.getMessage(), 1, false, activityState);
        }

    }

    /**
     * Shows the loading dialog only while active, then starts the update worker. Its handler
     * dismisses the dialog either way.
     */
    private void updateStatusAllNotifications(int status){

        try {

            if (ActivityStatus.isActive(activityState)) {
                loadingIndicator.show();
            }

            // Any earlier update thread is passed to stopThread before the field is replaced by a
            // new one.
            ThreadHelper.stopThread(this, updateThread, updateHandler, null);

            updateThread = new Thread(buildUpdateStatusRunnable(status));
            updateThread.start();

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "update_statusallnotifications", e.getMessage(), 2, true, activityState);
        }

    }

    private void initializeNotificationVars(){

        try {

            notificationRequest = new RequestBuilder(this);
            // Request body naming the notification/get_usernotification call. The cache file and
            // key come from string resources and are shared by every cache read and write here.
            notificationRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "notification/get_usernotification"));
            notificationRequest.setCacheFile(getResources().getString(R.string.sharedpreferences_notification_file));
            notificationRequest.setCacheKey(getResources().getString(R.string.sharedpreferences_notification_key));

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_notificationvars", e.getMessage(), 0, true, activityState);
        }

    }

    /**
     * Loads the cached JSON only when its stored timestamp is later than threadState's last
     * refresh. On a successful parse, that timestamp becomes the last refresh.
     */
    private void initializeCacheNotification() {

        try {

            TimestampedPreferences cachePreferences = new TimestampedPreferences(this, notificationRequest.getCacheFile());
            String cacheNotification = cachePreferences.getString3(notificationRequest.getCacheKey());
            long lastNotificationUpdate = cachePreferences.getTimestamp(notificationRequest.getCacheKey());
            if(cacheNotification != null && !cacheNotification.isEmpty() && lastNotificationUpdate > threadState.getLastRefresh()){
                if(initializeNotificationJsonArray(cacheNotification)){
                    // With the cache stamp as the last refresh, resumeThreads measures staleness
                    // from when the cache was written. For example, a cache written 10000 ms ago
                    // with a 60000 ms refresh time means resumeThreads(false) sends no request.
                    threadState.setLastRefresh(lastNotificationUpdate);
                }
                // Called even when parsing fails. The lists were just reset to null in
                // initializeSignInVar, so the spinner stops and the empty text shows.
                initializeLayout();
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_cachenotification", e.getMessage(), 1, false, activityState);
        }

    }

    /**
     * Parses a JSON string into the two list fields and recomputes hasUnread. It returns true only
     * when parseNotifications succeeds.
     */
    private boolean initializeNotificationJsonArray(String notificationJson) {

        boolean result = false;

        try {

            if(notificationJson != null && !notificationJson.isEmpty()) {
                // On failure the fields keep their earlier lists, and hasUnread is not recomputed.
                if (notificationListBuilder.parseNotifications(notificationJson, userSession)) {
                    notifications = notificationListBuilder.getNotifications();
                    notificationUsers = notificationListBuilder.getNotificationUsers();
                    result = true;
                    checkNotificationNewToRead();
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "initialize_notificationjsonarray", e.getMessage(), 1, false, activityState);
        }

        return result;

    }

    public void checkNotificationNewToRead(){

        try {

            // Runs on whichever thread parsed the lists: the main thread for the cache load, a
            // worker for a refresh.
            hasUnread = notificationHelper.hasUnreadNotifications(notifications);

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "check_notificationnewtoread", e.getMessage(), 1, false, activityState);
        }

    }

    /**
     * Worker-thread body of one refresh attempt. It sends the request body, parses a non-empty
     * response and returns true only when parsing succeeds.
     */
    private boolean runInitializeNotification(){

        boolean result = false;

        try {

            RequestBuilder notificationSnapshot = notificationRequest.clone();

            String notificationJson = httpSender.executeRequest(notificationSnapshot.getBody(), true);
            if (notificationJson != null && !notificationJson.isEmpty()) {
                if(initializeNotificationJsonArray(notificationJson)){
                    // The cache is overwritten only after a successful parse, so an unparsable
                    // response leaves the older cached copy.
                    updateCacheNotification(notificationJson);
                    result = true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "run_initializenotification", e.getMessage(), 1, false, activityState);
        }

        return result;

    }

    /**
     * Sends the status for all notifications. After a success response, it updates the local lists
     * to match, rewrites the cache from them and records the edit time. It runs on the update
     * worker thread.
     */
    private boolean runUpdateStatusAllNotifications(int status) {

        boolean result = false;

        try {

            RequestBuilder statusRequest = new RequestBuilder(NotificationActivity.this);
            statusRequest.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "notification/update_statusallnotification"));
            statusRequest.addParam(new RequestParam("status", String.valueOf(status)));
            String httpUpdateStatusResponse = httpSender.executeRequest(statusRequest.getBody(), true);
            if (httpUpdateStatusResponse != null && !httpUpdateStatusResponse.isEmpty()) {
                // A non-empty reply that isSuccessResponse rejects counts as a failure, so the
                // runnable sleeps and sends the request once more.
                if(httpSender.isSuccessResponse(httpUpdateStatusResponse)){

                    JSONArray notificationJsonArray = new JSONArray();

                    // Cancel-all empties both lists, and the JSON array stays empty.
                    if (status == getResources().getInteger(R.integer.notificationstatus_canceled)) {
                        notifications = new ArrayList();
                        notificationUsers = new ArrayList();
                    } else if (status == getResources().getInteger(R.integer.notificationstatus_readed)) {

                        if(notifications != null && notificationUsers != null){
                            for (int i = 0; i < notifications.size(); i++) {
                                // Only items still in the toread status change. Items in any other
                                // status keep it.
                                if (notifications.get(i).getStatus() == getResources().getInteger(R.integer.notificationstatus_toread)) {
                                    notifications.get(i).setStatus(status);
                                }
                            }
                        }
                        else{
                            // With no lists loaded, read-all starts from empty lists, so the cache
                            // receives an empty array.
                            notifications = new ArrayList();
                            notificationUsers = new ArrayList();
                        }

                        for(int i = 0; i < notifications.size(); i++) {
                            // notifications and notificationUsers are paired by index, so this
                            // loop assumes both lists have the same length. Each JSON object is
                            // built from the item and the state at the same position.
                            JSONObject jsonObject = notificationHelper.createNotificationJson(notifications.get(i), notificationUsers.get(i));
                            notificationJsonArray.put(jsonObject);
                        }

                    }

                    // For an empty array, JSONArray.toString writes "[]". The cache then holds an
                    // empty list, which the next cache load or redraw shows as the empty state.
                    TimestampedPreferences cacheManager = new TimestampedPreferences(this, notificationRequest.getCacheFile());
                    cacheManager.putString(notificationRequest.getCacheKey(), notificationJsonArray.toString());
                    long lastUpdate = cacheManager.getTimestamp(notificationRequest.getCacheKey());
                    // The cache key's timestamp becomes the last edit time, which resumeThreads
                    // compares against the last refresh.
                    notificationSync.setLastEditRefresh(lastUpdate);
                    notificationSync.setReadAllCancelAllAction(true);

                    // After either action no unread items remain, so the flag is cleared without
                    // reparsing.
                    hasUnread = false;

                    result = true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this, "NotificationActivity", "run_updatestatusallnotifications", e.getMessage(), 2, false, activityState);
        }

        return result;

    }

    /**
     * Full reset used after a user switch or a filter change. It stops both threads, replaces the
     * layout manager and adapter with empty ones, rebuilds the session state and reloads.
     */
    private void reinitialize(boolean forceRefresh){
        try {
            destroyThreads();
            swipeRefreshLayout.setRefreshing(true);
            GridLayoutManager layoutManager = new GridLayoutManager(NotificationActivity.this, 1, RecyclerView.VERTICAL, false);
            // A new layout manager starts at the top. Because initialScrollDone stays true, the
            // next redraw saves and restores this fresh top position.
            recyclerView.setLayoutManager(layoutManager);
            if (adapter != null) {
                adapter.destroy();
            }
            adapter = new NotificationAdapter(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), NotificationActivity.this);
            recyclerView.setAdapter(adapter);
            // INVISIBLE keeps the list's space while the spinner runs; initializeLayout later sets
            // it to VISIBLE or GONE.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyTextView.setVisibility(View.GONE);
            // initializeSignInVar stores the current id before resumeThreads runs. So when signed
            // in, the id check inside resumeThreads matches and the refresh goes ahead. Signed out,
            // the screen is left for home and the stored id stays, so resumeThreads would only
            // come back here.
            initializeSignInVar();
            // Skipped when signed out, because initializeSignInVar has already sent the screen
            // home.
            if(userSession.isSignedIn()) {
                resumeThreads(forceRefresh);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(NotificationActivity.this, "NotificationActivity", "reinitialize", e.getMessage(), 0, true, activityState);
        }
    }
}
