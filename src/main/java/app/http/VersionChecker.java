/*
 * For a signed-in admin, compares the server's reported version with the app's build number 266
 * and offers to push that build to the server; for any user, shows an update-the-app dialog when a
 * stored HTTP response-code error matches the version-error code. resumeChecks is the entry point:
 * it schedules the app-update dialog, resets all per-user state if the signed-in id changed, shows
 * the server dialog from cached values and starts a background fetch once the refresh interval has
 * passed. Each background runnable makes its request, retries once after a resource-defined sleep,
 * then posts action 0 (success) or 1 (failure) to a main-looper handler that updates the UI.
 * cachedBuild, serverVersion, cachePrefs and checkState are shared between worker threads and the
 * main thread and are rebuilt by initSignInVars. destroy stops the threads, cancels the pending
 * dialog and dismisses open dialogs and the progress view.
 */
package app.http;

import app.core.ErrorLogger;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.TimestampedPreferences;
import app.session.SignInManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;

import app.request.RequestBuilder;
import threads.RefreshState;
import threads.ThreadHelper;

public class VersionChecker {
    private final Activity activity;
    private SettingsPreferences displaySettings;
    private SignInManager session;
    /**
     * Created only while an admin is signed in, so every cache read and write below is a no-op for
     * other users and when signed out.
     */
    private TimestampedPreferences cachePrefs;
    /**
     * Holds the last HTTP response-code error; showErrorDialog reads it for every user, whatever
     * the sign-in state.
     */
    private TimestampedPreferences errorPrefs;
    private RequestService requestService;
    private ProgressDialog loadingHelper;
    /**
     * Id of the user the current state was built for, or "" when signed out; verifySignIn compares
     * it with the live session to detect an account switch.
     */
    private String lastSignInId;

    /**
     * Posts the deferred app-update dialog; it is replaced on each resumeChecks so only the most
     * recent scheduled dialog check runs.
     */
    private Handler delayHandler;

    //VERSION CACHE
    private int cachedBuild;

    // SERVER CACHE
    private int serverVersion;

    // DIALOG
    private AlertDialog appUpdateDialog;
    private AlertDialog serverUpdateDialog;

    // INITIAL SERVER THREAD
    private Thread initThread;
    /**
     * Shared with ThreadHelper.stopThread and with the init worker; holds the running flag and the
     * time of the last successful fetch that resumeChecks compares against the refresh delay.
     */
    private RefreshState checkState;
    /**
     * Runs on the main thread. Action 0 stamps the refresh time so the next fetch waits a full
     * interval, action 1 only logs; in both cases showServerDialog runs again because
     * serverVersion may have changed on the worker.
     */
    private final Handler initHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action = msg.getData().getInt("action");

                if (action == 0) {
                    checkState.setLastRefreshTime(System.currentTimeMillis());
                }
                else if (action == 1) {
                    new ErrorLogger().logError(activity, "ClsVersion", "handler_initializeversionserver", activity.getResources().getString(R.string.handler_error), 1, false, 3);
                }

                showServerDialog();
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "ClsVersion", "handler_initializeversionserver", e.getMessage(), 1, false, 3);
            }

            super.handleMessage(msg);
        }
    };

    private final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Kept in a local so that if initSignInVars swaps checkState mid-run,
            // setRefreshing(false) still clears the same object this run marked as refreshing.
            RefreshState state = checkState;
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                state.setRefreshing(true);

                // One retry after the configured sleep; only a second failure reports action 1.
                if (fetchServerVersion()) {
                    bundle.putInt("action", 0);
                } else {
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (fetchServerVersion()) {
                        bundle.putInt("action",0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                initHandler.sendMessage(msg);
            }
            catch (Exception e) {
                // An exception, including an interrupt during the sleep, still posts action 1 so
                // the handler runs and the dialog state is refreshed.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                initHandler.sendMessage(msg);

                new ErrorLogger().logError(activity, "ClsVersion", "runnable_initializeversionserver", e.getMessage(), 1, false, 3);
            }
            // Outside the try, so the running flag is cleared after every run, success or failure,
            // and a later resumeChecks can start a new fetch.
            state.setRefreshing(false);
        }
    };

    // UPDATE SERVER THREAD
    private Thread updateThread;
    private final Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                int action = msg.getData().getInt("action");

                // Closes the progress view that startUpdateServer opened, whatever the outcome.
                loadingHelper.dismiss();

                if (action == 0) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                }
                else if (action == 1) {
                    new ErrorLogger().logError(activity, "ClsVersion", "handler_updateversionserver", activity.getResources().getString(R.string.handler_error), 2, false, 3);
                }
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "ClsVersion", "handler_updateversionserver", e.getMessage(), 2, false, 3);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Same single-retry pattern as the init runnable, but pushes the build instead of reading the
     * server version.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                if (sendBuildUpdate()) {
                    bundle.putInt("action", 0);
                }
                else {
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (sendBuildUpdate()) {
                        bundle.putInt("action", 0);
                    }
                    else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                updateHandler.sendMessage(msg);
            }
            catch (Exception e) {
                bundle.putInt("action", 1);
                msg.setData(bundle);
                updateHandler.sendMessage(msg);

                new ErrorLogger().logError(activity, "ClsVersion", "runnable_updateversionserver", e.getMessage(), 2, false, 3);
            }
        }
    };


    /**
     * cachePrefs, lastSignInId and checkState are not set here but in initSignInVars, which also
     * loads the cached values.
     */
    public VersionChecker(Activity activity) {
        this.activity = activity;
        try {
            displaySettings = new SettingsPreferences(activity);
            session = new SignInManager(activity);
            requestService = new RequestService(activity);
            loadingHelper = new ProgressDialog(activity, displaySettings);
            errorPrefs = new TimestampedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));

            initSignInVars();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "ClsVersion", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Records that build 266 is on the server; once loaded back into cachedBuild it makes
     * resumeChecks and showServerDialog skip all server work.
     */
    private void saveCachedBuild() {
        try {
            if (cachePrefs != null) {
                cachePrefs.putString(activity.getResources().getString(R.string.sharedpreferences_versionbuild_key), String.valueOf(266));
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "update_cacheversionbuild", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Used after a successful push: the stored server version becomes 266, so a later load finds
     * server and build equal.
     */
    private void saveCachedServerVersion() {
        try {
            if (cachePrefs != null) {
                cachePrefs.putString(activity.getResources().getString(R.string.sharedpreferences_versionserver_key), String.valueOf(266));
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "update_cacheversionserver", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the raw response text; the timestamp kept with it is what loadCachedServerVersion
     * compares against the last refresh time.
     */
    private void saveServerVersion(String version) {
        try {
            if (cachePrefs != null && version != null && !version.isEmpty()) {
                cachePrefs.putString(activity.getResources().getString(R.string.sharedpreferences_versionserver_key), version);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "update_cacheversionserver", e.getMessage(), 1, false, 3);
        }
    }

    private void startUpdateServer() {
        try {
            // Progress is shown before the worker starts; updateHandler dismisses it on
            // completion.
            loadingHelper.show();

            // Any previous update thread is handed to ThreadHelper.stopThread before a new one is
            // created.
            ThreadHelper.stopThread(activity, updateThread, updateHandler, null);
            updateThread = new Thread(updateRunnable);
            updateThread.start();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "update_versionserver", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * True only when the stored code equals the version-error string; a missing or empty value, or
     * any exception, yields false.
     */
    private boolean hasCachedVersionError() {
        try {
            String error = errorPrefs.getString(activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key));
            return error != null && !error.isEmpty() && error.equals(activity.getResources().getString(R.string.responsecode_errorversion));
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "check_cacheversionerror", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Returns false after it has reset state and re-entered resumeChecks for the new user, so the
     * outer call skips its own checks; the nested call finds matching ids and proceeds. An
     * exception returns true.
     */
    private boolean verifySignIn(boolean forceRefresh) {
        try {
            // A signed-out session maps to "", matching the value initSignInVars stores, so
            // staying signed out is not seen as a change.
            String id = session.isSignedIn() ? session.getId() : "";

            if (!lastSignInId.equals(id)) {
                stopThreads();
                initSignInVars();
                resumeChecks(forceRefresh);
                return false;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "check_lastsigninid", e.getMessage(), 0, false, 3);
            return true;
        }
        return true;
    }

    private void scheduleErrorDialog() {
        try {
            // Cancels a dialog check still pending from an earlier resume, so rapid resumes show
            // at most one delayed check.
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
            }

            delayHandler = new Handler(Looper.getMainLooper());
            // Runs 5000 ms after resume on the main looper.
            delayHandler.postDelayed(() -> {
                try {
                    showErrorDialog();
                }
                catch (Exception e) {
                    new ErrorLogger().logError(activity, "ClsVersion", "run", e.getMessage(), 0, false, 3);
                }
            }, 5000);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "check_versionerror", e.getMessage(), 0, false, 3);
        }
    }

    private void stopThreads() {
        try {
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                // Nulled so scheduleErrorDialog creates a fresh handler on the next resume.
                delayHandler = null;
            }

            ThreadHelper.stopThread(activity, initThread, initHandler, checkState);
            ThreadHelper.stopThread(activity, updateThread, updateHandler, null);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "destroy_threads", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Leaves cachedBuild at 0 unless a stored value parses as an integer.
     */
    private void loadCachedBuild() {
        try {
            if (cachePrefs == null) {
                return;
            }

            String cachedVersion = cachePrefs.getString(activity.getResources().getString(R.string.sharedpreferences_versionbuild_key));
            if (cachedVersion == null || cachedVersion.isEmpty()) {
                return;
            }

            try {
                cachedBuild = Integer.parseInt(cachedVersion);
            }
            catch (Exception e) {
                // a non-numeric cached value keeps the default build
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "initialize_cacheversionbuild", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Adopts the cached server version only when it was stored after the last refresh and parses;
     * the refresh time then takes the stored timestamp. Example: with a refresh delay of 600000 ms
     * and a value stored 200000 ms ago, resumeChecks starts no fetch for another 400000 ms.
     */
    private void loadCachedServerVersion() {
        try {
            if (cachePrefs != null) {
                String cachedServerVersion = cachePrefs.getString(activity.getResources().getString(R.string.sharedpreferences_versionserver_key));
                long timestampCheck = cachePrefs.getTimestamp(activity.getResources().getString(R.string.sharedpreferences_versionserver_key));

                if (cachedServerVersion != null && !cachedServerVersion.isEmpty() && timestampCheck > checkState.getLastRefreshTime() && parseServerVersion(cachedServerVersion)) {
                    checkState.setLastRefreshTime(timestampCheck);
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "initialize_cacheversionserver", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Rebuilds all per-user state. cachedBuild 0 means no push is recorded and serverVersion -1
     * means unknown, which keeps showServerDialog hidden until a version parses. checkState must
     * exist before loadCachedServerVersion, which reads and writes it.
     */
    private void initSignInVars() {
        try {
            if (session.isSignedIn()) {
                lastSignInId = session.getId();
                cachePrefs = session.isAdmin() ?
                        new TimestampedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_version_file)) : null;
            }
            else {
                lastSignInId = "";
                cachePrefs = null;
            }
            // Only drops the reference; pending callbacks are cancelled beforehand by stopThreads
            // when this runs from verifySignIn.
            delayHandler = null;
            cachedBuild = 0;
            serverVersion = -1;
            appUpdateDialog = null;
            serverUpdateDialog = null;

            initThread = null;
            checkState = new RefreshState();

            updateThread = null;

            loadCachedBuild();
            loadCachedServerVersion();
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Sets serverVersion only when requestService accepts the string as a success code and it
     * parses as an integer; otherwise it returns false and serverVersion keeps its previous value.
     */
    private boolean parseServerVersion(String serverVersionString) {
        try {
            if (serverVersionString != null && !serverVersionString.isEmpty() && requestService.isSuccessCode(serverVersionString)) {
                serverVersion = Integer.parseInt(serverVersionString);
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "initialize_versionserverint", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Called on the init worker thread; it writes serverVersion directly and returns whether a
     * usable version came back.
     */
    private boolean fetchServerVersion() {
        try {
            RequestBuilder requestBuilder = new RequestBuilder(activity);
            requestBuilder.add(new RequestParam(activity.getResources().getString(R.string.httpbody_request), "server/get_version"));

            String response = requestService.executeRequest(requestBuilder.build(), true);
            if (response != null && !response.isEmpty() && parseServerVersion(response)) {
                // When the server already reports 266, the build is recorded as pushed, so later
                // resumes skip the server check.
                if (serverVersion == 266) {
                    saveCachedBuild();
                }
                saveServerVersion(response);
                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "run_initializeversionserver", e.getMessage(), 1, false, 3);
        }
        return false;
    }

    /**
     * Called on the update worker thread. On a success response both fields become 266, so
     * showServerDialog's condition fails and its dialog is dismissed on the next call.
     */
    private boolean sendBuildUpdate() {
        try {
            RequestBuilder requestBuilder = new RequestBuilder(activity);
            requestBuilder.add(new RequestParam(activity.getResources().getString(R.string.httpbody_request), "server/update_version"));
            requestBuilder.add(new RequestParam("build", String.valueOf(266)));

            String response = requestService.executeRequest(requestBuilder.build(), true);
            if (response != null && !response.isEmpty() && requestService.isSuccessResponse(response)) {
                cachedBuild = 266;
                serverVersion = 266;

                saveCachedBuild();
                saveCachedServerVersion();

                return true;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "run_updateversionserver", e.getMessage(), 2, false, 3);
        }
        return false;
    }

    /**
     * With no stored version error, an already-open app-update dialog is closed.
     */
    private void showErrorDialog() {
        try {
            if (hasCachedVersionError()) {
                if (appUpdateDialog == null || !appUpdateDialog.isShowing()) {
                    AlertDialog.Builder builder;
                    if (displaySettings.isDarkMode()) {
                        builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                    }
                    else {
                        builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                    }

                    builder.setTitle(activity.getResources().getString(R.string.updateapp_title));
                    builder.setMessage(activity.getResources().getString(R.string.updateapp_message));
                    // The button only dismisses; the store is opened by the dismiss listener, so
                    // closing the dialog by any means opens it while the error persists.
                    builder.setPositiveButton(activity.getResources().getString(R.string.update), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsVersion", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });
                    builder.setOnDismissListener(dialog -> {
                        try {
                            // Rechecked at dismiss time, so an error cleared while the dialog was
                            // open opens no store page.
                            if (hasCachedVersionError()) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // Tries the store app's scheme first; if starting that
                                    // activity throws, the catch opens the web store page instead.
                                    intent.setData(Uri.parse("market://details?id=com.example.app").normalizeScheme());
                                    activity.startActivity(intent);
                                }
                                catch (Exception e) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app").normalizeScheme());
                                    activity.startActivity(intent);
                                }
                            }
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(activity, "ClsVersion", "onDismiss", e.getMessage(), 2, false, 3);
                        }
                    });

                    appUpdateDialog = builder.create();
                    appUpdateDialog.show();
                }
            }
            else if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                appUpdateDialog.dismiss();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "show_versionerrordialog", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Shows only for a signed-in admin whose build is not recorded as pushed and whose server
     * version is known and differs from 266. Example: cachedBuild 0 and serverVersion 250 shows
     * it; serverVersion -1 or 266 hides it or dismisses an open one.
     */
    private void showServerDialog() {
        try {
            if (session.isSignedIn() && session.isAdmin() && cachedBuild != 266 && serverVersion > -1 && serverVersion != 266) {
                // Returns early so an already-visible dialog is not stacked with a second one.
                if (serverUpdateDialog != null && serverUpdateDialog.isShowing()) {
                    return;
                }
                AlertDialog.Builder builder;
                if (displaySettings.isDarkMode()) {
                    builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                }
                else {
                    builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                }
                builder.setTitle(activity.getResources().getString(R.string.updateserver_title));
                builder.setMessage(activity.getResources().getString(R.string.updateserver_message) + " (Build: 266 - Server: " + serverVersion + ")");
                builder.setPositiveButton(activity.getResources().getString(R.string.updateserver_buttonok), (dialog, which) -> {
                    try {
                        // Progress is shown before this dialog closes, and the push runs on its
                        // own thread.
                        startUpdateServer();
                        dialog.dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(activity, "ClsVersion", "onClick", e.getMessage(), 2, false, 3);
                    }
                });

                serverUpdateDialog = builder.create();
                serverUpdateDialog.show();
            }
            else if (serverUpdateDialog != null && serverUpdateDialog.isShowing()) {
                serverUpdateDialog.dismiss();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "show_versionserverdialog", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Threads and the pending dialog callback are stopped before the dialogs are dismissed.
     */
    public void destroy() {
        try {
            stopThreads();
            session.destroy();

            if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                // The listener is removed first so dismissing during teardown does not launch the
                // store.
                appUpdateDialog.setOnDismissListener(null);
                appUpdateDialog.dismiss();
            }
            if (serverUpdateDialog != null && serverUpdateDialog.isShowing()) {
                serverUpdateDialog.dismiss();
            }
            if (loadingHelper != null) {
                loadingHelper.dismiss();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Scheduling the error dialog comes first, so it applies to every user, signed in or not.
     */
    public void resumeChecks(boolean forceRefresh) {
        try {
            scheduleErrorDialog();

            // verifySignIn comes first in the condition: after an account switch it has already
            // re-entered this method, and the outer call stops here.
            if (verifySignIn(forceRefresh) && session.isSignedIn() && session.isAdmin() && cachedBuild != 266) {
                showServerDialog();

                // A forced refresh uses its own interval resource in place of the normal refresh
                // interval.
                int refreshDelay = forceRefresh ? activity.getResources().getInteger(R.integer.serverurl_force_refresh) : activity.getResources().getInteger(R.integer.serverurl_refresh);

                // A fetch starts only when none is running and more than refreshDelay ms have
                // passed since the last successful fetch or the adopted cache timestamp.
                if (!checkState.isRefreshing() && System.currentTimeMillis() - checkState.getLastRefreshTime() > refreshDelay) {
                    // Any earlier init thread is passed to ThreadHelper.stopThread together with
                    // checkState before the new worker starts.
                    ThreadHelper.stopThread(activity, initThread, initHandler, checkState);
                    initThread = new Thread(initRunnable);
                    initThread.start();
                }
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "ClsVersion", "resume_threads", e.getMessage(), 0, false, 3);
        }
    }


}
