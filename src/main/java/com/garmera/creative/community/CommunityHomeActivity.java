/*
 * Runs the community home screen: a toolbar with a navigation drawer, a bottom navigation bar that
 * switches a ViewPager2 between tab pages, a button that opens CommunityAddPost, and a sort dialog
 * that makes the attached tab fragments reinitialize. For a signed-in admin or moderator it also
 * checks whether posts await approval. The check first reads a timestamped preferences cache, then
 * runs a server request on a background thread whose result reaches the main thread through a
 * Handler and may show a dialog leading to CommunityApprove. onCreate builds fields, layout and
 * listeners in that order, and onResume restarts the check when the signed-in id changed, the
 * refresh interval passed, or post or user edits are newer than the last refresh. For non-premium
 * users, navigation to a pending Intent can be routed through an interstitial rewarded ad, and
 * most methods catch their own exceptions and report them to ErrorLogger instead of rethrowing.
 */
package com.garmera.creative.community;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntentCounter;
import app.core.NavigationDrawerController;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.core.TimestampedPreferences;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdsManager;
import ads.BannerViewHolder;
import ads.InterstitialRewardedCounter;

import app.http.RequestParam;
import app.http.RequestService;
import app.post.PostRefreshStore;
import app.post.PostUtility;
import app.purchase.Premium;
import threads.RefreshState;
import threads.ThreadHelper;
import app.request.RequestBuilder;
import app.session.SignInManager;
import app.session.UserRefresh;
import app.session.UserUtility;
import analytics.ScreenTracker;
import androidx.activity.OnBackPressedCallback;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.garmera.creative.R;
import com.garmera.creative.search.SearchActivity;

import community.ui.CommunityHomeAdapter;
import community.ui.CommunityHomeTab;
import community.ui.CommunityHomeTab2;
import community.ui.CommunityHomeTab3;
import community.ui.CommunityHomeTabFragment;

import java.util.List;

/*
    Questa attività mostra la home della community, con le schede topic, garmera, amici e preferiti.
*/

public class CommunityHomeActivity extends AppCompatActivity {

    //inizializzazione degli oggetti utilizzati nella creazione dell'activity;
    public SettingsPreferences themeHelper;
    /**
     * Premium status decides whether initializeOpenIntent skips the ad flow, whether
     * loadInterstitialRewarded preloads an ad, and whether openIntent updates the ad counters.
     */
    public Premium subscription;
    public SignInManager signinManager;
    /**
     * In this file it is used only by runApproveCheck, which runs on the background refresh
     * thread.
     */
    public RequestService serverRequest;
    public PostUtility postUtility;
    private NavigationDrawerController navigationHelper;
    public UserUtility userUtility;

    /**
     * Shows and preloads interstitial rewarded ads; the callback given to it in
     * initializeClickListeners ends by calling openIntent.
     */
    public AdsManager interstitialAds;

    private NavigationBarView bottomNavigation;

    private ViewPager2 viewPager;

    private ExtendedFloatingActionButton addPostButton;

    /**
     * lifecycleState is 0 while started or resumed, 1 after onPause or onStop and 2 after
     * onDestroy; the two dialogs are built only in states 0 and 1, and the value goes along with
     * every error log. sortOrder is 1 for most recent and 2 for most popular, as chosen in the
     * sort dialog.
     */
    public int lifecycleState, sortOrder;
    /**
     * Id of the user signed in when the sign-in fields were last initialized, or the empty string
     * when signed out; checkLastSigninId compares it with the current id to detect a change of
     * user.
     */
    private String lastSigninId;

    /**
     * Both expose a last edit time; an edit newer than refreshState's last refresh makes
     * resumeThreads rerun the approval check before its interval expires.
     */
    public PostRefreshStore postUpdateChecker;
    public UserRefresh userRefresh;

    /**
     * approvePostRequired is written by parseApproveCheck on the background thread and read on the
     * main thread by showApproveDialog; dialog keeps the approval dialog so it is not shown twice
     * and can be dismissed when the flag clears.
     */
    private boolean approvePostRequired;
    private AlertDialog dialog;
    /**
     * refreshThread runs approveCheckRunnable; refreshState records whether a run is active and
     * when the last successful refresh happened, in milliseconds compared against
     * System.currentTimeMillis.
     */
    private Thread refreshThread;
    private RefreshState refreshState;
    /**
     * Holds the body parameter post/check_approvepost and the preferences file and key under which
     * the reply is cached.
     */
    public RequestBuilder approveCheckRequest;

    /**
     * Destination and optional transition options that openIntent starts; a caller sets them
     * before calling initializeOpenIntent, and openIntent does nothing while pendingIntent is
     * null.
     */
    public Intent pendingIntent;
    public ActivityOptions pendingOptions;

    /**
     * Together they decide when an ad precedes navigation: rewardedAds holds a show flag and a
     * skip-next flag, while intentCounter counts opened intents and keeps a timer that is reset
     * whenever an ad is shown.
     */
    public InterstitialRewardedCounter rewardedAds;
    public IntentCounter intentCounter;

    /*
        sezione di inizializzazione delle componenti dell'activity;
    */

    //questo metodo viene eseguito durante l'evento onCreate dell'activity, per inizializzare tutte le variabili;
    private void initializeVars ()
    {
        // All fields are created inside one try block, so an exception stops the remaining
        // assignments and is only logged, leaving the later fields null.
        try {
            themeHelper = new SettingsPreferences(this);

            subscription = new Premium(this);

            signinManager = new SignInManager(this);

            serverRequest = new RequestService(this);

            postUtility = new PostUtility(this);

            userUtility = new UserUtility(this, signinManager);

            interstitialAds = new AdsManager(this);

            lifecycleState = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_community);
            // setSupportActionBar must run before getSupportActionBar is queried for the up button
            // settings below.
            setSupportActionBar(toolbar);
            navigationHelper = new NavigationDrawerController(this, toolbar, R.id.page_forum);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            bottomNavigation = findViewById(R.id.bottom_navigation_community);

            viewPager = findViewById(R.id.viewpager_communityhome);

            addPostButton = findViewById(R.id.fab_communityhome);

            // The default sort is most recent, matching the Recent radio button preselected in
            // showSortDialog.
            sortOrder = 1;

            postUpdateChecker = new PostRefreshStore(this);

            userRefresh = new UserRefresh(this);

            // For an admin or moderator this step builds approveCheckRequest itself and
            // immediately applies the cached reply, which may already show the approval dialog, so
            // themeHelper and the other helpers must exist first.
            initializeSigninVars();

            // Builds approveCheckRequest for every user, including those for whom the sign-in step
            // did not build it, so later resumeThreads calls find it set.
            initializeApproveCheckVars();

            pendingIntent = null;

            pendingOptions = null;

            rewardedAds = new InterstitialRewardedCounter(this);

            intentCounter = new IntentCounter(this);

            ScreenTracker tracker = new ScreenTracker(this);
            tracker.trackScreen("CommunityHomeActivity");
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo inizializza le variabili riguardanti il login dell'utente;
    private void initializeSigninVars ()
    {
        // Resets everything tied to the signed-in user: it records the current id, clears the
        // approval flag, closes any open approval dialog and starts a fresh RefreshState, so a
        // previous user's flag and refresh time are not reused.
        try {
            if (signinManager.isSignedIn())
                lastSigninId = signinManager.getId();
            else
                lastSigninId = "";

            approvePostRequired = false;

            if (dialog != null)
                if (dialog.isShowing())
                    dialog.dismiss();
            dialog = null;

            // The old thread reference is dropped here; reinitialize passes it to stopThreads
            // before calling this method.
            refreshThread = null;

            refreshState = new RefreshState();

            // Only admins and moderators receive approval results; for them the request is built
            // and the cached reply is applied right away, before any server call.
            if (signinManager.isSignedIn())
                if (signinManager.isAdmin() || signinManager.isModerator())
                {
                    initializeApproveCheckVars();
                    loadCachedApproveCheck();
                }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_signinvar", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo inizializza i parametri della richiesta HTTP per il controllo dei post da approvare;
    private void initializeApproveCheckVars ()
    {
        // Each call replaces approveCheckRequest with a new builder; the preferences file and key
        // set here are the ones loadCachedApproveCheck and updateCachedApproveCheck read and
        // write.
        try {
            approveCheckRequest = new RequestBuilder(this);
            approveCheckRequest.setRequestParam(new RequestParam(getResources().getString(R.string.httpbody_request),"post/check_approvepost"));
            approveCheckRequest.setPreferencesFile(getResources().getString(R.string.sharedpreferences_postapprove_file));
            approveCheckRequest.setPreferencesKey(getResources().getString(R.string.sharedpreferences_postapprovecheck_key));
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_postapprovecheckvars", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questa funzione controlla se l'id dell'utente è cambiato;
    private boolean checkLastSigninId (boolean force)
    {
        // Returns true when the user is unchanged. On a change, for example lastSigninId empty and
        // a user with id u1 now signed in, it calls reinitialize, which stores u1 and runs
        // resumeThreads again, then returns false so the caller does not repeat that work. On an
        // exception it returns true and the caller continues as if nothing had changed.
        try {
            String currentSigninId = "";

            if (signinManager.isSignedIn())
                currentSigninId = signinManager.getId();

            if (!lastSigninId.equals(currentSigninId))
            {
                reinitialize(force);

                return false;
            }

            return true;
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "check_lastsigninid", e.getMessage(), 0, true, lifecycleState);
            return true;
        }
    }

    //questo metodo gestisce il recupero dell'ultimo valore di approvazione dalla memoria cache dell'activity e quindi non dal server;
    private void loadCachedApproveCheck ()
    {
        // Applies a cached reply only if it is non-empty and was stored after refreshState's last
        // refresh, so an older cache entry does not override a newer server result.
        try {
            TimestampedPreferences cacheEntry = new TimestampedPreferences(this, approveCheckRequest.getPreferencesFile());
            String cachedValue = cacheEntry.getValue(approveCheckRequest.getPreferencesKey());
            long cachedAtMillis = cacheEntry.getTimestamp(approveCheckRequest.getPreferencesKey());

            if (cachedValue != null && !cachedValue.isEmpty() && cachedAtMillis > refreshState.getLastRefresh())
            {
                // The last refresh moves to the cache timestamp only when the value parses, so
                // resumeThreads measures its interval from the stored time; for example, a reply
                // cached 30 s ago counts as 30 s old, not fresh. The dialog step runs even after a
                // parse failure, when the flag is still false from initializeSigninVars and any
                // open dialog is dismissed.
                if (parseApproveCheck(cachedValue))
                    refreshState.setLastRefresh(cachedAtMillis);
                showApproveDialog();
            }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_cachepostapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //questo metodo esegue l'inizializzazione dell'adapter del ViewPager2;
    private void initializeLayout ()
    {
        // The adapter gets one page per bottom navigation menu item, so the fixed page indices 0
        // to 3 used by the item listener depend on the menu having those four items.
        try {
            viewPager.setAdapter(new CommunityHomeAdapter(this, bottomNavigation.getMenu().size()));
            // Swiping is disabled, so the user changes pages through the bottom navigation, which
            // keeps the selected item in step with the visible page.
            viewPager.setUserInputEnabled(false);
            // One page on each side of the current one stays alive offscreen.
            viewPager.setOffscreenPageLimit(1);
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo esegue l'inizializzazione dei vari click listeners;
    private void initializeClickListeners () {
        try {
            // When closeDrawer returns true, the press only closed the drawer. Otherwise close
            // mode 0 finishes this activity and any other mode uses FinishUtility.finishToHome.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        if (!navigationHelper.closeDrawer()) {
                            if (themeHelper.getCloseMode() == 0)
                                finish();
                            else
                                FinishUtility.finishToHome(CommunityHomeActivity.this);
                        }
                    } catch (Exception e) {
                        ErrorLogger c = new ErrorLogger();
                        c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });

            // Each of the four menu ids maps to a fixed page index, and setCurrentItem is skipped
            // when that page is already shown. invalidateOptionsMenu rebuilds the toolbar menu so
            // the sort action hides on the favorites page. Unknown ids and exceptions return
            // false, and the bar then does not mark the item as selected.
            bottomNavigation.setOnItemSelectedListener(item -> {
                try {
                    if (item.getItemId() == R.id.page_topic) {
                        if (viewPager.getCurrentItem() != 0)
                            viewPager.setCurrentItem(0);

                        invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_garmera) {
                        if (viewPager.getCurrentItem() != 1)
                            viewPager.setCurrentItem(1);

                        invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_friends) {
                        if (viewPager.getCurrentItem() != 2)
                            viewPager.setCurrentItem(2);

                        invalidateOptionsMenu();
                        return true;
                    } else if (item.getItemId() == R.id.page_favorite) {
                        if (viewPager.getCurrentItem() != 3)
                            viewPager.setCurrentItem(3);

                        invalidateOptionsMenu();
                        return true;
                    }
                } catch (Exception e) {
                    ErrorLogger c = new ErrorLogger();
                    c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "onNavigationItemSelected", e.getMessage(), 2, true, lifecycleState);
                }
                return false;
            });

            // Adding a post opens CommunityAddPost directly, without the ad flow of
            // initializeOpenIntent.
            addPostButton.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(CommunityHomeActivity.this, CommunityAddPost.class));
                } catch (Exception e) {
                    ErrorLogger c = new ErrorLogger();
                    c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            // When AdsManager invokes this callback, it traces the ad start, records the show,
            // resets the intent timer and preloads the next ad. Only after these steps does it
            // open the pending intent.
            interstitialAds.setCallback(() -> {
                try {
                    interstitialAds.sendTraceAdsStart();
                    rewardedAds.recordShow();
                    intentCounter.resetTime();
                    interstitialAds.loadInterstitialRewarded();

                    openIntent();
                } catch (Exception e) {
                    ErrorLogger c = new ErrorLogger();
                    c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "success", e.getMessage(), 2, true, lifecycleState);
                }
            });
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questa funzione richiede al server se ci sono post da approvare e salva il risultato nella cache;
    private boolean runApproveCheck ()
    {
        // Runs on the background thread. The flag is cleared first, so a failed request reports no
        // pending posts. The reply is cached only after it parses, so an unreadable reply neither
        // overwrites the cache nor counts as success, and the false result makes
        // approveCheckRunnable retry once.
        try {
            approvePostRequired = false;

            // The request parameters are taken from a clone of approveCheckRequest rather than
            // from the shared field.
            RequestBuilder clonedApproveCheckRequest = approveCheckRequest.clone();

            String value = serverRequest.executeRequest(clonedApproveCheckRequest.getRequestParams(), true);

            if (value != null && !value.isEmpty())
                if (parseApproveCheck(value))
                {
                    updateCachedApproveCheck(value);

                    return true;
                }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "run_initializepostapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    private boolean parseApproveCheck (String value)
    {
        // Reads the reply as an integer, and any value above the booleantype_false integer
        // resource marks approval as required. A non-numeric reply throws NumberFormatException,
        // which is logged, leaves the flag unchanged and returns false. A null or empty value
        // returns false without logging.
        try {
            if (value != null && !value.isEmpty()) {
                approvePostRequired = Integer.parseInt(value) > getResources().getInteger(R.integer.booleantype_false);
                return true;
            }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_postapprovecheckint", e.getMessage(), 1, false, lifecycleState);
        }

        return false;
    }

    //questo handler riceve il risultato della runnable sottostante e aggiorna l'interfaccia;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                // Runs on the main looper, so the dialog is handled on the UI thread. Action 0
                // stamps the last refresh with the current time and then shows or dismisses the
                // approval dialog. Action 1 only logs, leaving the last refresh unchanged so the
                // interval test in resumeThreads still passes on the next resume.
                int resultCode = msg.getData().getInt("action");

                if (resultCode == 0) {
                    refreshState.setLastRefresh(System.currentTimeMillis());
                    showApproveDialog();
                } else if (resultCode == 1) {
                    ErrorLogger c = new ErrorLogger();
                    c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "handler_initializepostapprovecheck", CommunityHomeActivity.this.getResources().getString(R.string.handler_error), 1, true, lifecycleState);
                }

            } catch (Exception e) {
                ErrorLogger c = new ErrorLogger();
                c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "handler_initializepostapprovecheck", e.getMessage(), 1, true, lifecycleState);
            }

            super.handleMessage(msg);
        }
    };

    //questa runnable esegue il controllo dei post da approvare, ripetendolo una volta in caso di errore;
    private final Runnable approveCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();

            Message message = Message.obtain();

            try {
                // setRunning(true) keeps resumeThreads from starting a second run while this one
                // is active; it is reset after the try block on both the success and the exception
                // path.
                refreshState.setRunning(true);

                if (runApproveCheck()) {
                    bundle.putInt("action", 0);
                } else {
                    // A single retry follows a pause of serverurl_sleep milliseconds: a first
                    // reply that is empty or non-numeric leads to one more request, and a second
                    // failure posts action 1. If the sleep or a request throws, action 1 is posted
                    // and the error is logged.
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                    if (runApproveCheck()) {
                        bundle.putInt("action", 0);
                    } else
                        bundle.putInt("action", 1);
                }

                message.setData(bundle);

                handler.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);

                message.setData(bundle);

                handler.sendMessage(message);

                ErrorLogger c = new ErrorLogger();
                c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "runnable_initializepostapprovecheck", e.getMessage(), 1, false, lifecycleState);
            }

            refreshState.setRunning(false);
        }
    };

    private void updateCachedApproveCheck (String value)
    {
        try {
            // Stores the raw reply under the file and key that loadCachedApproveCheck reads, so a
            // later activity instance can apply it before contacting the server.
            if (value != null && !value.isEmpty())
            {
                TimestampedPreferences cacheEntry = new TimestampedPreferences(this, approveCheckRequest.getPreferencesFile());
                cacheEntry.putString(this.approveCheckRequest.getPreferencesKey(), value);
            }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "update_cachepostapprovecheck", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //questo metodo arresta i thread attivi;
    private void stopThreads ()
    {
        // Hands the current thread, the handler and refreshState to ThreadHelper.stopThread;
        // called from onDestroy and by reinitialize.
        try {
            ThreadHelper.stopThread(this, refreshThread, handler, refreshState);
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo arresta i thread, reinizializza le variabili di login e riavvia i thread, quando l'utente collegato cambia;
    private void reinitialize (boolean force)
    {
        // The order matters: the old check is stopped before the sign-in fields and RefreshState
        // are replaced, and only then is a check started for the new user with the same force
        // flag.
        try {
            stopThreads();
            initializeSigninVars();
            resumeThreads(force);
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "reinitialize", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo riesegue il caricamento dei fragments;
    private void reloadFragments ()
    {
        // Asks each attached tab fragment to reinitialize without forcing after sortOrder changes.
        // The instanceof checks run in order, the first matching type is used, and fragments of
        // other types are left alone.
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            if (!fragments.isEmpty())
                for (Fragment fragment : fragments)
                    if (fragment instanceof CommunityHomeTab)
                        ((CommunityHomeTab)fragment).reinitialize(false);
                    else if (fragment instanceof CommunityHomeTab2)
                        ((CommunityHomeTab2)fragment).reinitialize(false);
                    else if (fragment instanceof CommunityHomeTab3)
                        ((CommunityHomeTab3)fragment).reinitialize(false);
                    else if (fragment instanceof CommunityHomeTabFragment)
                        ((CommunityHomeTabFragment)fragment).reinitialize(false);
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "reinitialize_fragments", e.getMessage(), 1, false, lifecycleState);
        }
    }

    //questo metodo consente di avviare il thread contenente la runnable riportata in alto;
    public void resumeThreads (boolean force)
    {
        try {
            // A user change is handled inside checkLastSigninId, which restarts the check itself,
            // so this body continues only for an unchanged user. Only a signed-in admin or
            // moderator triggers the check, and force picks the serverurl_force_refresh interval
            // instead of serverurl_refresh.
            if (checkLastSigninId(force)) {
                if (signinManager.isSignedIn())
                    if (signinManager.isAdmin() || signinManager.isModerator()) {
                        int checkTime;

                        if (force)
                            checkTime = getResources().getInteger(R.integer.serverurl_force_refresh);
                        else
                            checkTime = getResources().getInteger(R.integer.serverurl_refresh);

                        // Nothing starts while a run is active. Otherwise the check reruns when
                        // the interval has passed or a post or user edit is newer than the last
                        // refresh. For example, with the last refresh at 1,000 ms and now at
                        // 61,000 ms, 60,000 ms have passed, so any interval below 60,000 ms starts
                        // a new thread.
                        if (!refreshState.isRunning())
                            if (((System.currentTimeMillis() - refreshState.getLastRefresh()) > checkTime) || (postUpdateChecker.getLastEditRefresh() > refreshState.getLastRefresh()) || (userRefresh.getLastEditRefresh() > refreshState.getLastRefresh())) //controllo se sono trascorsi almeno x minuti dall'ultimo aggiornamento o se ci sono state modifiche;
                            {
                                // The previous thread is passed to ThreadHelper.stopThread before
                                // refreshThread is replaced by a new one.
                                ThreadHelper.stopThread(this, refreshThread, handler, refreshState);
                                refreshThread = new Thread(approveCheckRunnable);
                                refreshThread.start();
                            }
                    }
            }
        }
        catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "resume_threads", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo consente di mostrare un AlertDialog contenente una sezione per settare il tipo di ordinamento dei contenuti dei fragments;
    private void showSortDialog ()
    {
        try {
            // The dialog is built only while the activity is started or paused, not after
            // onDestroy, and nothing is shown if no inflater is available. Any sortOrder other
            // than 1 preselects Popular.
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();

                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (inflater != null) {
                    View dialogView = inflater.inflate(R.layout.alertdialog_sort, null);

                    RadioButton radioButtonRecent = dialogView.findViewById(R.id.radioButtonRecent);
                    RadioButton radioButtonPopular = dialogView.findViewById(R.id.radioButtonPopular);

                    Button dialogButton = dialogView.findViewById(R.id.dialogButton);

                    if (sortOrder == 1) {
                        radioButtonRecent.setChecked(true);
                        radioButtonPopular.setChecked(false);
                    } else {
                        radioButtonRecent.setChecked(false);
                        radioButtonPopular.setChecked(true);
                    }

                    dialogButton.setOnClickListener(v -> {
                        try {
                            // With neither option checked the click returns early and the dialog
                            // stays open. Otherwise sortOrder becomes 1 for Recent or 2 for
                            // Popular, and the tab fragments reload before the dialog closes, even
                            // when the choice is unchanged.
                            if ((!radioButtonRecent.isChecked()) && (!radioButtonPopular.isChecked()))
                                return;

                            if (radioButtonRecent.isChecked()) {
                                sortOrder = 1;
                            } else {
                                sortOrder = 2;
                            }

                            reloadFragments();
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            ErrorLogger c = new ErrorLogger();
                            c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                        }
                    });

                    alertDialog.setView(dialogView);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "show_sortdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    //questo metodo mostra l'AlertDialog contenente le informazioni di avviso riguardo l'approvazione dei topic;
    private void showApproveDialog ()
    {
        try {
            // Shows the approval dialog when approvePostRequired is set and none is already
            // showing, and dismisses an open one when the flag is clear, so calling this after
            // every check keeps the dialog in line with the latest result. The dialog style
            // follows the dark theme setting.
            if (approvePostRequired) {
                if (BinaryUtility.isZeroOrOne(lifecycleState))
                    if (dialog == null || !dialog.isShowing()) {
                        AlertDialog.Builder builder;

                        if (themeHelper.isDarkTheme())
                            builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Dark);
                        else
                            builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
                        builder.setTitle(getResources().getString(R.string.approve));
                        builder.setMessage(getResources().getString(R.string.approve_content));
                        // The lambda parameter named dialog is the clicked DialogInterface, not
                        // the field; OK opens CommunityApprove and then dismisses.
                        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                            try {
                                this.startActivity(new Intent(CommunityHomeActivity.this, CommunityApprove.class));

                                dialog.dismiss();
                            } catch (Exception e) {
                                ErrorLogger c = new ErrorLogger();
                                c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                ErrorLogger c = new ErrorLogger();
                                c.logError(CommunityHomeActivity.this, "CommunityHomeActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "show_postapprovecheckdialog", e.getMessage(), 0, true, lifecycleState);
        }
    }

    public void initializeOpenIntent()
    {
        try {
            // Entry point for navigating to pendingIntent, and premium users go straight to
            // openIntent. Others get an ad when rewardedAds asks for one, or when the next ad is
            // not skipped and the intent timer has elapsed. In that case a ready ad is shown, or
            // the ad is still requested when intentCounter.canShowRewarded allows it, and
            // otherwise navigation proceeds at once. After an ad, the callback set in
            // initializeClickListeners calls openIntent.
            if (subscription.isPremium())
                openIntent();
            else if (rewardedAds.shouldShow() || (!rewardedAds.isSkipNext() && intentCounter.isTimeElapsed())) {
                if (interstitialAds.isAdReady())
                    interstitialAds.showInterstitialRewarded();
                else if (intentCounter.canShowRewarded())
                    interstitialAds.showInterstitialRewarded();
                else
                    openIntent();
            } else
                openIntent();
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "initialize_openintent", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /* sezione dei metodi per la gestione del layout dell'activity */

    public void surtic() {}

    /* sezione dei metodi che gestiscono gli eventi dell'activity */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // ThemeUtility.setTheme receives the activity layout before initializeVars runs its
            // findViewById calls. Fields, layout and listeners follow in that order because each
            // step uses views and helpers created by the one before.
            super.onCreate(savedInstanceState);

            ThemeUtility.setTheme(this, R.layout.forum_home_activity_drawer);

            initializeVars();
            initializeLayout();
            initializeClickListeners();

        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The sort action is hidden while the favorites page is selected;
            // invalidateOptionsMenu in the bottom navigation listener rebuilds this menu on each
            // page change. Returning true keeps the menu displayed even after an exception.
            getMenuInflater().inflate(R.menu.toolbar_community, menu);

            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).getItemId() == R.id.action_sort)
                    menu.getItem(i).setVisible(bottomNavigation.getSelectedItemId() != R.id.page_favorite);
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, lifecycleState);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Search opens SearchActivity with an empty query and tab 1. Both search and sort then
            // fall through to the superclass result.
            if (item.getItemId() == R.id.action_search) {
                Bundle bundle = new Bundle();
                bundle.putString("search", "");
                bundle.putInt("tab", 1);

                Intent searchGarmera = new Intent(this, SearchActivity.class);
                searchGarmera.putExtras(bundle);
                startActivity(searchGarmera);
            } else if (item.getItemId() == R.id.action_sort)
                showSortDialog();
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this, "CommunityHomeActivity", "onOptionsItemSelected", e.getMessage(), 2, true, lifecycleState);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        try {
            // The state is set to 2 before anything is torn down. A handler message or error log
            // arriving during teardown then sees the destroyed state, and showApproveDialog and
            // showSortDialog build dialogs only when BinaryUtility.isZeroOrOne accepts the
            // state.
            lifecycleState = 2;

            stopThreads();

            signinManager.destroy();

            interstitialAds.destroy();

            navigationHelper.destroy();
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // The state returns to 0 before the approval check may restart with the non-forced
            // interval. After ads and drawer resume, an ad is preloaded when the next navigation
            // might need one.
            lifecycleState = 0;

            resumeThreads(false);

            interstitialAds.resume();

            navigationHelper.resume();

            loadInterstitialRewarded();
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            // Marks the activity started again, so dialogs can be built after a return from
            // onStop.
            lifecycleState = 0;
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // State 1 still lets dialogs be built, unlike the destroyed state 2.
            lifecycleState = 1;
        }
        catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        try {
            // Pauses the banner and the drawer controller; onResume calls the matching resume
            // methods.
            lifecycleState = 1;

            interstitialAds.pauseBanner();

            navigationHelper.pause();
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }

        super.onPause();
    }

    private void loadInterstitialRewarded ()
    {
        try {
            // Preloads an ad only for non-premium users, under the same condition
            // initializeOpenIntent uses to choose an ad, and only when none is ready yet.
            if (!subscription.isPremium())
                if (rewardedAds.shouldShow() || (!rewardedAds.isSkipNext() && (intentCounter.isTimeElapsed())))
                    if (!interstitialAds.isAdReady())
                        interstitialAds.loadInterstitialRewarded();
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "load_interstitialrewarded", e.getMessage(), 1, false, lifecycleState);
        }
    }

    public void openIntent ()
    {
        try {
            // Starts pendingIntent with the options bundle when one is available, and without it
            // otherwise. For non-premium users each opened intent clears the skip-next flag and
            // increments intentCounter, which feeds the next ad decision.
            if (pendingIntent != null)
            {
                if (pendingOptions != null && pendingOptions.toBundle() != null)
                    startActivity(pendingIntent, pendingOptions.toBundle());
                else
                    startActivity(pendingIntent);

                if (!subscription.isPremium())
                {
                    rewardedAds.setSkipNext(false);
                    intentCounter.increment();
                }
            }
        } catch (Exception e) {
            ErrorLogger c = new ErrorLogger();
            c.logError(this,"CommunityHomeActivity", "open_intent", e.getMessage(), 2, true, lifecycleState);
        }
    }

    //action: 0 mette in pausa, 1 distrugge, 2 riprende i banner visibili nel RecyclerView (come chiamano i tab);
    public void handleBannerViewHolders(RecyclerView recyclerView, int action) {
        // Works only on the child views currently attached to the RecyclerView, so holders
        // scrolled off or waiting in the recycled pool are not reached. An action other than 0, 1
        // or 2 does nothing, and a null RecyclerView is ignored.
        if (recyclerView != null)
        {
            try {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != null) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                        if (viewHolder instanceof BannerViewHolder) {
                            BannerViewHolder bannerHolder = (BannerViewHolder) viewHolder;
                            switch (action) {
                                case 0:
                                    bannerHolder.pause();
                                    break;
                                case 1:
                                    bannerHolder.destroy();
                                    break;
                                case 2:
                                    bannerHolder.resume();
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger c = new ErrorLogger();
                c.logError(this,"CommunityHomeActivity", "handle_viewholderbanner", e.getMessage(), 0, true, lifecycleState);
            }
        }
    }
}
