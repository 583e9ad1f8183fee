/*
 * Works out, for one Activity, whether this client build matches the server's version and whether
 * a cached HTTP response code says the app itself is outdated, and shows a dialog for each case.
 * resume_threads is the entry point. It schedules a delayed check of the cached error code, resets
 * all per-user state when the signed-in id changes, and, for a signed-in admin whose build is not
 * yet recorded as 256, shows the server-update dialog and may start a worker that fetches the
 * server version. Each worker tries its request twice, with a sleep in between, and reports back
 * through a main-looper handler. The handler reads an "action" int from the Bundle, where 0 means
 * success and 1 means failure. Version values and refresh times are cached in shared preferences,
 * so a recent cached value holds off a new fetch. destroy cancels the pending check, interrupts
 * the workers and dismisses the dialogs.
 */
package com.garmera.creative.cls.server;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlertDialogProgressBar;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsSharedPreferences;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.user.ClsSignIn;

/**
 * Only the activity, settings, signin, httputility, progress bar and error-code preferences
 * outlive a user change; every other field is reset by initialize_signinvar.
 */
public class ClsVersion {

    private final Activity activity;
    /**
     * Id of the user seen at the last initialization, or "" when signed out. check_lastsigninid
     * compares it with the current id to detect a user change.
     */
    private String lastsigninid;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    /**
     * Holds the pending delayed version-error check; it is replaced on every resume so that only
     * the latest check stays queued.
     */
    private Handler handlercheckversionerror;
    /**
     * Stays 0 unless the cache parses to a number; 256 means this build has already been pushed to
     * the server, which turns off the server dialog and the fetch.
     */
    private int versionbuild;
    /**
     * The server's version once a cached or fetched value passes response_intsuccess and parses;
     * until then it is VERSIONSERVER_NOTINITIALIZED.
     */
    private int versionserver;
    private AlertDialog alertdialogversionerror;
    private AlertDialog alertdialogversionserver;
    private Thread threadinitializeversionserver;
    /**
     * Running flag plus the time of the last successful refresh in milliseconds. resume_threads
     * uses both to avoid parallel or too-frequent fetches.
     */
    private ClsThreadStatus threadstatusinitializeversionserver;
    private Thread threadupdateversionserver;
    private ClsSharedPreferences sharedpreferencesversion;
    /**
     * Only read here: check_cacheversionerror compares its stored response code with the
     * version-error code.
     */
    private ClsSharedPreferences sharedpreferenceshttpresponsecodeerror;
    private ClsAlertDialogProgressBar alertdialogprogressbar;
    private ClsSettings settings;

    /**
     * Milliseconds between resume_threads and the check of the cached version-error code.
     */
    private static final int VERSIONERROR_DELAY = 5000;
    /**
     * Sentinel for an unknown server version; show_versionserverdialog requires versionserver to
     * be greater than this.
     */
    private static final int VERSIONSERVER_NOTINITIALIZED = -1;

    /**
     * Helpers are built before initialize_signinvar because it reads sign-in state and the caches.
     * If any step throws, the error is logged and the fields after it stay null.
     */
    public ClsVersion(Activity activity) {
        this.activity = activity;

        try {
            this.settings = new ClsSettings(activity);
            this.signin = new ClsSignIn(activity);
            this.httputility = new ClsHttpUtility(activity);
            this.alertdialogprogressbar = new ClsAlertDialogProgressBar(activity, this.settings);
            this.sharedpreferenceshttpresponsecodeerror = new ClsSharedPreferences(activity, activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_file));
            this.initialize_signinvar();

        } catch (Exception e) {
            new ClsError().add_error(activity,"ClsVersion", "ClsVersion", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Workers are stopped first so that no late handler message reopens a dialog that is being
     * dismissed. The error dialog's dismiss listener is cleared before dismissing, because that
     * listener would otherwise open the store page during teardown.
     */
    public void destroy() {

        try {

            this.destroy_threads();
            this.signin.destroy();

            if (this.alertdialogversionerror != null && this.alertdialogversionerror.isShowing()) {
                this.alertdialogversionerror.setOnDismissListener(null);
                this.alertdialogversionerror.dismiss();
            }
            if (this.alertdialogversionserver != null && this.alertdialogversionserver.isShowing()) {
                this.alertdialogversionserver.dismiss();
            }
            if (this.alertdialogprogressbar != null) {
                this.alertdialogprogressbar.dismiss();
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "destroy", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Runs on the main thread. On success it stamps the refresh time, so resume_threads will not
     * fetch again inside the refresh interval. On failure nothing is stamped, so the next resume
     * can retry at once. In both cases show_versionserverdialog re-evaluates, and shows or hides
     * the dialog with whatever versionserver now holds.
     */
    private final Handler handler_initializeversionserver = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                int action = msg.getData().getInt("action");

                switch (action) {
                    case 0: {

                        threadstatusinitializeversionserver.set_refresh(System.currentTimeMillis());
                        break;
                    }
                    case 1: {

                        new ClsError().add_error(activity,"ClsVersion", "handler_initializeversionserver", activity.getResources().getString(R.string.handler_error), 1, false, 3);
                        break;
                    }
                }

                show_versionserverdialog();

            } catch (Exception e) {
                new ClsError().add_error(activity,"ClsVersion", "handler_initializeversionserver", e.getMessage(), 1, false, 3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on a worker thread.
     */
    private final Runnable runnable_initializeversionserver = new Runnable() {
        @Override
        public void run() {

            // Reading the field once keeps the running flag set and cleared on the same status
            // object, even if initialize_signinvar swaps in a new one during the request.
            ClsThreadStatus threadstatus = threadstatusinitializeversionserver;
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                // While this flag is set, resume_threads will not start a second fetch.
                threadstatus.set_running(true);

                //Tentativo di caricare la versione da server
                if (run_initializeversionserver()) {
                    bundle.putInt("action", 0);

                } else {
                    //Se non ha funzionato, attendo e riprovo
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_initializeversionserver()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                handler_initializeversionserver.sendMessage(msg);

            } catch (Exception e) {

                // Any exception, including an interrupt, is still reported to the main thread so
                // that the dialog state gets re-evaluated.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_initializeversionserver.sendMessage(msg);

                new ClsError().add_error(activity,"ClsVersion", "runnable_initializeversionserver", e.getMessage(), 1, false, 3);
            }

            // Reached on both the success path and the exception path, so the flag never stays set
            // after the run ends.
            threadstatus.set_running(false);
        }
    };

    /**
     * Main-thread end of an update request. The progress bar shown by update_versionserver is
     * dismissed on every outcome before the toast or the error log.
     */
    private final Handler handler_updateversionserver = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {

                int action = msg.getData().getInt("action");
                alertdialogprogressbar.dismiss();

                switch (action) {
                    case 0: {
                        Toast.makeText(activity, activity.getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 1: {
                        new ClsError().add_error(activity,"ClsVersion", "handler_updateversionserver", activity.getResources().getString(R.string.handler_error), 2, false, 3);
                        break;
                    }
                }

            } catch (Exception e) {
                new ClsError().add_error(activity,"ClsVersion", "handler_updateversionserver", e.getMessage(), 2, false, 3);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Same two-attempt pattern as the version fetch, but without a status object. Overlap is
     * handled by update_versionserver, which interrupts the previous thread before starting a new
     * one.
     */
    private final Runnable runnable_updateversionserver = new Runnable() {
        @Override
        public void run() {

            Bundle bundle = new Bundle();
            Message msg = Message.obtain();

            try {

                if (run_updateversionserver()) {
                    bundle.putInt("action", 0);

                } else {
                    //Se non ha funzionato, attendo e riprovo
                    Thread.sleep(activity.getResources().getInteger(R.integer.serverurl_sleep));
                    if (run_updateversionserver()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                }

                msg.setData(bundle);
                handler_updateversionserver.sendMessage(msg);

            } catch (Exception e) {

                bundle.putInt("action", 1);
                msg.setData(bundle);
                handler_updateversionserver.sendMessage(msg);

                new ClsError().add_error(activity,"ClsVersion", "runnable_updateversionserver", e.getMessage(), 2, false, 3);
            }
        }
    };

    /**
     * Drops the queued error check, then interrupts both workers. The update thread has no status
     * object, so null is passed for it.
     */
    private void destroy_threads() {

        try {

            if (this.handlercheckversionerror != null) {
                this.handlercheckversionerror.removeCallbacksAndMessages(null);
            }

            ClsThreadUtility.interrupt(this.activity, this.threadinitializeversionserver, this.handler_initializeversionserver, this.threadstatusinitializeversionserver);
            ClsThreadUtility.interrupt(this.activity, this.threadupdateversionserver, this.handler_updateversionserver, null);

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "destroy_threads", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The error check is queued first, so it runs even for non-admins. If the user changed,
     * check_lastsigninid has already reinitialized and called this method again, and it returns
     * false here to skip a second pass. Example with a refresh interval of 60000 ms and a last
     * refresh at t=1000000: a call at t=1050000 gives 50000, which is not more than 60000, so no
     * thread starts; a call at t=1070000 gives 70000 and starts one.
     */
    public void resume_threads(boolean forcerefresh) {

        try {

            //Controllo se ho ricevuto un errore di versione
            this.check_versionerror();

            //Controllo che non sia cambiato l'utente del signin
            if (this.check_lastsigninid(forcerefresh)) {

                // Only admins are offered the server update; for everyone else only the
                // version-error check runs.
                if (this.signin.is_signedin() && this.signin.is_admin()) {

                    //Se non ho dato l'update della versione del server
                    if (this.versionbuild != 256) {

                        //Mostro l'avviso di update
                        this.show_versionserverdialog();

                        //Controllo se devo ricaricare la versione dal server
                        int refreshtime;
                        // A forced refresh uses its own interval resource in place of the normal
                        // one.
                        if (forcerefresh) {
                            refreshtime = this.activity.getResources().getInteger(R.integer.serverurl_force_refresh);
                        } else {
                            refreshtime = this.activity.getResources().getInteger(R.integer.serverurl_refresh);
                        }

                        if (!this.threadstatusinitializeversionserver.is_running() && (System.currentTimeMillis() - this.threadstatusinitializeversionserver.get_refresh() > refreshtime)) {

                            // Clears any finished or stale thread before the reference is
                            // overwritten.
                            ClsThreadUtility.interrupt(this.activity, this.threadinitializeversionserver, this.handler_initializeversionserver, this.threadstatusinitializeversionserver);

                            this.threadinitializeversionserver = new Thread(runnable_initializeversionserver);
                            this.threadinitializeversionserver.start();
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "resume_threads", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only an admin gets the version preferences; for other users they stay null, which turns
     * every cache read and write into a no-op. threadstatusinitializeversionserver must be created
     * before initialize_cacheversionserver, because that method compares against its refresh time
     * and may set it.
     */
    private void initialize_signinvar() {

        try {

            if (this.signin.is_signedin()) {

                this.lastsigninid = this.signin.get_id();

                if (this.signin.is_admin()) {
                    //Inizializzo le SharedPreferences
                    this.sharedpreferencesversion = new ClsSharedPreferences(this.activity, this.activity.getResources().getString(R.string.sharedpreferences_version_file));

                } else {
                    this.sharedpreferencesversion = null;
                }
            } else {
                this.lastsigninid = "";
                this.sharedpreferencesversion = null;
            }

            this.handlercheckversionerror = null;
            this.versionbuild = 0;
            this.versionserver = VERSIONSERVER_NOTINITIALIZED;
            this.alertdialogversionerror = null;
            this.alertdialogversionserver = null;
            this.threadinitializeversionserver = null;
            this.threadstatusinitializeversionserver = new ClsThreadStatus();
            this.threadupdateversionserver = null;

            // The build state is loaded first and the server version second; both read from the
            // same admin-only preferences.
            this.initialize_cacheversionbuild();

            this.initialize_cacheversionserver();

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "initialize_signinvar", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Returns true when the user is unchanged. On a change it tears down, reinitializes and
     * resumes, then returns false. The nested resume_threads call does not recurse again because
     * lastsigninid now equals the current id. If an exception is caught, result stays true.
     */
    private boolean check_lastsigninid(boolean forcerefresh) {

        boolean result = true;

        try {

            String signinid;
            if (this.signin.is_signedin()) {
                signinid = this.signin.get_id();
            } else {
                signinid = "";
            }

            if (!this.lastsigninid.equals(signinid)) {

                //Distruggo i Threads presenti
                this.destroy_threads();

                //Inizializzo le variabili
                this.initialize_signinvar();

                //Riaccendo i Threads
                this.resume_threads(forcerefresh);

                result = false;
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "check_lastsigninid", e.getMessage(), 0, false, 3);
        }

        return result;

    }

    /**
     * Returns true only when the stored code equals the responsecode_errorversion string. A null
     * value, an empty value, any other code, or an exception all give false.
     */
    private boolean check_cacheversionerror() {

        boolean result = false;

        try {

            String responsecode = this.sharedpreferenceshttpresponsecodeerror.get_value(this.activity.getResources().getString(R.string.sharedpreferences_httpresponsecodeerror_key));

            if (responsecode == null) {
                result = false;
            } else if (responsecode.isEmpty()) {
                result = false;
            } else if (responsecode.equals(this.activity.getResources().getString(R.string.responsecode_errorversion))) {
                result = true;
            }

        } catch (Exception e) {

            new ClsError().add_error(this.activity,"ClsVersion", "check_cacheversionerror", e.getMessage(), 1, false, 3);
        }

        return result;
    }

    /**
     * Any earlier check still queued is removed first, so several resumes within 5000 ms lead to a
     * single check 5000 ms after the last one.
     */
    private void check_versionerror() {

        try {

            if (handlercheckversionerror != null) {
                this.handlercheckversionerror.removeCallbacksAndMessages(null);
            }

            this.handlercheckversionerror = new Handler(Looper.getMainLooper());
            handlercheckversionerror.postDelayed(() -> {

                try {

                    //Controllo errore versione
                    show_versionerrordialog();

                } catch (Exception e) {
                    new ClsError().add_error(this.activity,"ClsVersion", "run", e.getMessage(), 0, false, 3);
                }

            }, VERSIONERROR_DELAY);

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "check_versionerror", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Shows the update-app dialog while the error code is cached and hides it once the code is
     * gone. An existing showing dialog is kept rather than stacked.
     */
    private void show_versionerrordialog() {

        try {

            //Controllo se ho ricevuto un errore di versione
            if (this.check_cacheversionerror()) {

                //Se l'avviso non è già visualizzato
                if (!(this.alertdialogversionerror != null && this.alertdialogversionerror.isShowing())) {

                    AlertDialog.Builder builder;
                    if (this.settings.get_nightmode()) {
                        builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog_Dark);
                    } else {
                        builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
                    }

                    builder.setTitle(activity.getResources().getString(R.string.updateapp_title));
                    builder.setMessage(activity.getResources().getString(R.string.updateapp_message));

                    // The button only dismisses; the store launch lives in the dismiss listener,
                    // so it also runs when the dialog is closed in other ways.
                    builder.setPositiveButton(activity.getResources().getString(R.string.update), (dialog, which) -> {

                        try {
                            dialog.dismiss();

                        } catch (Exception e) {
                            new ClsError().add_error(this.activity, "ClsVersion", "onClick", e.getMessage(), 2, false, 3);
                        }
                    });

                    builder.setOnDismissListener(dialog -> {

                        try {

                            // The cache is checked again at dismiss time, so a dismissal from the
                            // else branch below, after the error has cleared, opens nothing.
                            if (this.check_cacheversionerror()) {

                                try {

                                    // Tries the market scheme first. If no app handles it,
                                    // startActivity throws ActivityNotFoundException, and the
                                    // catch falls back to the web store URL.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.garmera.creative").normalizeScheme());
                                    this.activity.startActivity(intent);

                                } catch (Exception e) {

                                    // If this fallback also throws, the outer catch logs it under
                                    // onDismiss.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garmera.creative").normalizeScheme());
                                    this.activity.startActivity(intent);
                                }
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(this.activity,"ClsVersion", "onDismiss", e.getMessage(), 2, false, 3);
                        }
                    });

                    this.alertdialogversionerror = builder.create();
                    this.alertdialogversionerror.show();
                }

            } else if (this.alertdialogversionerror != null && this.alertdialogversionerror.isShowing()) {
                this.alertdialogversionerror.dismiss();
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "show_versionerrordialog", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Without the admin preferences, or with a null, empty or unparsable value, versionbuild keeps
     * the 0 set by initialize_signinvar. A NumberFormatException is swallowed on purpose.
     */
    private void initialize_cacheversionbuild() {

        try {

            if (this.sharedpreferencesversion == null) return;

            String value = this.sharedpreferencesversion.get_value(this.activity.getResources().getString(R.string.sharedpreferences_versionbuild_key));

            if (value == null) return;
            if (value.isEmpty()) return;

            try {

                this.versionbuild = Integer.parseInt(value);

            } catch (Exception ignored) {}

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "initialize_cacheversionbuild", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Records that the server already holds build 256, so the next initialize_cacheversionbuild
     * sets versionbuild to 256.
     */
    private void update_cacheversionbuild() {

        try {

            if (this.sharedpreferencesversion != null) {
                this.sharedpreferencesversion.set_value(this.activity.getResources().getString(R.string.sharedpreferences_versionbuild_key), String.valueOf(256));
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "update_cacheversionbuild", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * A cached value is used only when its timestamp is newer than the current refresh time and it
     * passes initialize_versionserverint. Its timestamp then becomes the refresh time, so
     * resume_threads skips the fetch until that timestamp plus the refresh interval has passed.
     */
    private void initialize_cacheversionserver() {

        try {

            if (this.sharedpreferencesversion != null) {

                String cacheversionserver = this.sharedpreferencesversion.get_value(this.activity.getResources().getString(R.string.sharedpreferences_versionserver_key));
                long cacheversionserverdatetime = this.sharedpreferencesversion.get_valuedatetime(this.activity.getResources().getString(R.string.sharedpreferences_versionserver_key));

                if (cacheversionserver != null) {

                    if ((!cacheversionserver.isEmpty()) && (cacheversionserverdatetime > this.threadstatusinitializeversionserver.get_refresh())) {

                        if (this.initialize_versionserverint(cacheversionserver)) {
                            //Aggiorno il tempo di refresh con quello della cache
                            this.threadstatusinitializeversionserver.set_refresh(cacheversionserverdatetime);
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "initialize_cacheversionserver", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Stores the raw server response; null or empty responses are skipped, so they never overwrite
     * a good cached value.
     */
    private void update_cacheversionserver(String versionserver) {

        try {

            if (this.sharedpreferencesversion != null) {

                if (versionserver != null) {
                    if (!versionserver.isEmpty()) {
                        this.sharedpreferencesversion.set_value(this.activity.getResources().getString(R.string.sharedpreferences_versionserver_key), versionserver);
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "update_cacheversionserver", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Used after a successful update to record 256 as the server version in the cache.
     */
    private void update_cacheversionserver() {

        try {

            if (this.sharedpreferencesversion != null) {
                this.sharedpreferencesversion.set_value(this.activity.getResources().getString(R.string.sharedpreferences_versionserver_key), String.valueOf(256));
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "update_cacheversionserver", e.getMessage(), 1, false, 3);
        }
    }

    /**
     * Runs on the worker thread and writes versionserver for the handler to read. When the server
     * already reports 256, only the cached build is marked; versionbuild itself is not changed
     * here, but show_versionserverdialog still stays hidden because versionserver equals 256.
     * Returns false for a null, empty or rejected response.
     */
    private boolean run_initializeversionserver() {

        try {

            //Variabili globali
            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.activity);

            //Body
            initializecontentvars.add_httpbody(new ClsHttpBody(this.activity.getResources().getString(R.string.httpbody_request), "server/get_version"));

            //String Request
            String response = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

            if (response != null) {
                if (!response.isEmpty()) {

                    if (this.initialize_versionserverint(response)) {

                        //Controllo se la versione nel server è uguale a quella di questo client
                        if (this.versionserver == 256) {
                            this.update_cacheversionbuild();
                        }

                        this.update_cacheversionserver(response);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "run_initializeversionserver", e.getMessage(), 1, false, 3);
        }

        return false;
    }

    /**
     * response_intsuccess must accept the text before it is parsed. A NumberFormatException from
     * parseInt is logged and leaves versionserver unchanged, and the method returns false.
     */
    private boolean initialize_versionserverint(String value) {

        //Inizializza la versione recuperata dal server in un intero
        try {

            if (value != null) {

                if (!value.isEmpty()) {

                    //Controllo se il messaggio che mi ha tornato il server indica una risposta positiva della versione
                    if (this.httputility.response_intsuccess(value)) {

                        this.versionserver = Integer.parseInt(value);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "initialize_versionserverint", e.getMessage(), 1, false, 3);
        }

        return false;
    }

    /**
     * The dialog needs a signed-in admin, a build not yet marked 256, and a known server version
     * other than 256. Example: with versionbuild 0 and versionserver 250, the dialog shows with
     * "(Build: 256 - Server: 250)". With versionserver -1, or with versionbuild 256, any dialog
     * that is showing is dismissed instead.
     */
    private void show_versionserverdialog() {

        try {

            //Controllo se la versione lato server è diversa
            if (this.signin.is_signedin() && this.signin.is_admin() && (this.versionbuild != 256 && this.versionserver > VERSIONSERVER_NOTINITIALIZED && this.versionserver != 256)) {

                //Se l'avviso non è già visualizzato
                if (this.alertdialogversionserver != null && this.alertdialogversionserver.isShowing()) {
                    // Returning here keeps a second dialog from stacking on top of the one already
                    // showing.
                    return;
                }

                AlertDialog.Builder builder;
                if (this.settings.get_nightmode()) {
                    builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog_Dark);
                } else {
                    builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dialog);
                }

                builder.setTitle(activity.getResources().getString(R.string.updateserver_title));

                builder.setMessage(activity.getResources().getString(R.string.updateserver_message) + " (Build: " + 256 + " - " + "Server: " + this.versionserver + ")");

                builder.setPositiveButton(activity.getResources().getString(R.string.updateserver_buttonok), (dialog, which) -> {

                    try {

                        //Aggiorno la versione lato server
                        this.update_versionserver();

                        //Chiudo l'avviso di update della versione lato server
                        dialog.dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(this.activity,"ClsVersion", "onClick", e.getMessage(), 2, false, 3);
                    }
                });

                this.alertdialogversionserver = builder.create();
                this.alertdialogversionserver.show();

            } else {

                if (this.alertdialogversionserver != null && this.alertdialogversionserver.isShowing()) {
                    this.alertdialogversionserver.dismiss();
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "show_versionserverdialog", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * The progress bar shown here is dismissed only by handler_updateversionserver, whatever the
     * result. A still-running earlier update thread is interrupted before the new one starts.
     */
    private void update_versionserver() {

        try {

            this.alertdialogprogressbar.show();

            ClsThreadUtility.interrupt(this.activity, this.threadupdateversionserver, this.handler_updateversionserver, null);

            this.threadupdateversionserver = new Thread(runnable_updateversionserver);
            this.threadupdateversionserver.start();

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "update_versionserver", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * Sends build=256 with the update request. On a success response, both versions become 256 and
     * are cached, so show_versionserverdialog and resume_threads stop offering the update or
     * fetching.
     */
    private boolean run_updateversionserver() {

        try {

            //Variabili globali
            ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this.activity);

            //Body
            initializecontentvars.add_httpbody(new ClsHttpBody(this.activity.getResources().getString(R.string.httpbody_request), "server/update_version"));
            initializecontentvars.add_httpbody(new ClsHttpBody("build", String.valueOf(256)));

            //String Request
            String response = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

            if (response != null) {
                if (!response.isEmpty()) {

                    if (this.httputility.response_success(response)) {

                        this.versionbuild = 256;
                        this.versionserver = 256;

                        this.update_cacheversionbuild();
                        this.update_cacheversionserver();

                        return true;
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this.activity,"ClsVersion", "run_updateversionserver", e.getMessage(), 2, false, 3);
        }

        return false;
    }
}
