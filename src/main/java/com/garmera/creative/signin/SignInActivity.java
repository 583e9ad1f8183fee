/*
 * Runs an email-and-code sign-in flow by swapping five fragments in and out of the
 * framelayout_signin container, and also offers Google and Facebook sign-in through ClsSignIn.
 * Each show method first checks the action limit, then replaces the fragment, then records
 * currentStep; the back handler and restoreFragment both map from that number. The public fields
 * email, code, userInfo and codeSent hold the flow's inputs, and each show method clears them as
 * far as its step requires. startSession runs requestSession on a worker thread, and that thread
 * posts an "action" result to responseHandler on the main looper, which finishes to home or
 * recovers. lifecycleState is tracked through the lifecycle callbacks, and toasts and the progress
 * dialog appear only when BinaryUtility.isZeroOrOne accepts it.
 */
package com.garmera.creative.signin;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ProgressDialog;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.widget.LoginButton;
import com.garmera.creative.R;
import com.garmera.creative.community.CommunityIntro;
import com.garmera.creative.cls.user.ClsSignIn;

import app.session.SignInCounter;
import app.session.SignInManager;
import app.session.User;
import app.session.UserCache;
import app.session.UserUtility;

import app.http.RequestParam;
import app.http.RequestService;

import app.notification3.MessageServiceUtility;

import app.signin.SignInEditInfoFragment;
import app.signin.SignInIntroFragment;
import app.signin.SignInSelectUserFragment;
import app.signin.SignInSendCodeFragment;
import app.signin.SignInValidateCodeFragment;

import analytics.ScreenTracker;

import androidx.activity.OnBackPressedCallback;

import app.request.RequestBuilder;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import threads.ThreadHelper;

public class SignInActivity extends AppCompatActivity {

    /**
     * Helpers built in initializeState. userPrefs is passed into userUtility, receives the session
     * and profile in requestSession, and is destroyed in onDestroy.
     */
    public SignInManager userPrefs;
    public SignInCounter actionCounter;
    public RequestService httpClient;
    public UserUtility userUtility;
    public ProgressDialog progressIndicator;
    /**
     * Set to 0 by onStart and onResume, 1 by onPause and onStop, and 2 by onDestroy. Every toast
     * and progress show in this class is gated on BinaryUtility.isZeroOrOne of this value.
     */
    public int lifecycleState;
    // 1 intro, 2 send code, 3 validate code, 4 select user, 5 edit info
    private int currentStep;
    /**
     * Generated once per fresh initializeState and sent as the "client" parameter. requestSession
     * refuses to run when it is null or empty.
     */
    public String clientId;
    /**
     * email, code and userInfo must all be present for requestSession to send anything: non-empty
     * strings and a user accepted by userUtility.hasId. showIntroFragment clears all three, while
     * showSendCodeFragment and showValidateCodeFragment clear only code.
     */
    public String email;
    public String code;
    public User userInfo;
    /**
     * Read by the back handler at step 5 to choose between the send-code and select-user steps.
     * The intro, send-code and validate-code displays reset it to false.
     */
    public boolean codeSent;
    /**
     * Raw body of the latest session request. requestSession resets it to "" on each call, and
     * isSignInCodeError compares it against the responsecode_errorsignincode string.
     */
    public String lastResponse;
    /**
     * Holds at most one pending validate-code timeout. Its callbacks are removed before a new one
     * is armed and again in onDestroy.
     */
    private Handler timeoutHandler;
    /**
     * The session worker. ThreadHelper.stopThread is applied to the previous thread before a new
     * one starts and again on destroy.
     */
    private Thread sessionThread;
    /**
     * Google and Facebook sign-in, started by the provider buttons of this screen's layout. userclick
     * holds the request code of the provider last pressed; Google leaves it at 0.
     */
    private ClsSignIn signin;
    /**
     * Reset to 0 after every onActivityResult, so a stored Facebook request code applies to one
     * result only.
     */
    private int userclick;
    /**
     * Both provider buttons do nothing but show a toast until this box is checked; see
     * checkSignInConditions.
     */
    private CheckBox checkboxapprove;

    // action 0: session obtained, action 1: session request failed
    private final Handler responseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Bundle.getInt returns 0 for a missing key, which this switch treats as success.
                // Every message sent from sessionRunnable sets the key explicitly.
                int action = msg.getData().getInt("action");
                progressIndicator.dismiss();
                switch (action) {
                    case 0:
                        MessageServiceUtility.subscribeTopic(SignInActivity.this, userPrefs.getId());
                        FinishUtility.finishToHome(SignInActivity.this);
                        break;
                    case 1:
                        // With showError true, a code error shows the timeout toast and returns to
                        // the send-code step. Only a failure of any other kind is logged as
                        // handler_error.
                        if (!isSignInCodeError(true)) {
                            new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "handler_initializesession",
                                    SignInActivity.this.getResources().getString(R.string.handler_error), 2, true, lifecycleState);
                        }
                        break;
                }
            } catch (Exception e) {
                new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "handler_initializesession", e.getMessage(), 2, true, lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries requestSession once. If that fails and the failure is not a code error, it sleeps
     * serverurl_sleep milliseconds and tries exactly once more. For example, a server code-error
     * reply gives action 1 immediately, while an empty response waits and retries.
     */
    private final Runnable sessionRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try {
                if (requestSession()) {
                    bundle.putInt("action", 0);
                } else {
                    // Passes false so no toast or fragment change is attempted from this worker
                    // thread; the UI side of the error is left to responseHandler.
                    if (isSignInCodeError(false)) {
                        bundle.putInt("action", 1);
                    } else {
                        Thread.sleep(SignInActivity.this.getResources().getInteger(R.integer.serverurl_sleep));
                        if (requestSession()) {
                            bundle.putInt("action", 0);
                        } else {
                            bundle.putInt("action", 1);
                        }
                    }
                }
                msg.setData(bundle);
                responseHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception, such as an InterruptedException thrown during the sleep, still
                // posts action 1 so the progress dialog is dismissed on the main thread.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                responseHandler.sendMessage(msg);
                new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "runnable_initializesession", e.getMessage(), 2, false, lifecycleState);
            }
        }
    };

    /**
     * Builds a string of signinclient_lenght characters, each picked by a SecureRandom index into
     * signinclient_chars. For example, with 10 allowed characters each index falls in 0..9. If an
     * exception occurs, whatever was appended so far is returned, possibly an empty string.
     */
    private String generateClientId() {
        StringBuilder clientId = new StringBuilder();
        try {
            for (int i = 0; i < getResources().getInteger(R.integer.signinclient_lenght); i++) {
                Random indexRnd = new SecureRandom();
                int indexChr = indexRnd.nextInt(getResources().getString(R.string.signinclient_chars).length());
                clientId.append(getResources().getString(R.string.signinclient_chars).charAt(indexChr));
            }
        } catch (Exception e) {
            new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "get_client", e.getMessage(), 0, true, lifecycleState);
        }
        return clientId.toString();
    }

    /**
     * The callback is created enabled, so it intercepts every back press and steps back by
     * currentStep: 2 goes to intro, 3 and 4 go to send code, 5 depends on codeSent, and any other
     * value, including intro's 1, finishes to home.
     */
    private void initializeBackHandler() {
        try {
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        switch (currentStep) {
                            case 2:
                                showIntroFragment(null);
                                break;
                            case 3:
                            case 4:
                                showSendCodeFragment(null, false);
                                break;
                            case 5:
                                if (codeSent) {
                                    showSendCodeFragment(null, false);
                                } else {
                                    showSelectUserFragment(null, false);
                                }
                                break;
                            default:
                                FinishUtility.finishToHome(SignInActivity.this);
                                break;
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "handleOnBackPressed", e.getMessage(), 2, true, lifecycleState);
                    }
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * With savedInstance true, currentStep picks the fragment to show, and each show method reuses
     * a matching fragment from fragmentList if one is there. With false it always shows intro,
     * which is how onCreate calls it.
     */
    private void restoreFragment(boolean savedInstance, @Nullable List<Fragment> fragmentList) {
        try {
            if (savedInstance) {
                switch (currentStep) {
                    case 2:
                        showSendCodeFragment(fragmentList, false);
                        break;
                    case 3:
                        showValidateCodeFragment(fragmentList);
                        break;
                    case 4:
                        showSelectUserFragment(fragmentList, false);
                        break;
                    case 5:
                        showEditInfoFragment(fragmentList);
                        break;
                    default:
                        showIntroFragment(fragmentList);
                        break;
                }
            } else {
                showIntroFragment(fragmentList);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "initialize_layout", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Expects a JSON array whose first object has a "session" field. A null or empty string
     * returns false without parsing. An empty array, malformed JSON or a missing field throws
     * inside org.json, which is logged and returns false. A present but empty key still returns
     * true, though nothing is stored.
     */
    private boolean parseSession(String jsonString) {
        try {
            if (!(jsonString == null || jsonString.isEmpty())) {
                JSONArray jsonArray = new JSONArray(jsonString);
                JSONObject session = jsonArray.getJSONObject(0);
                if (session == null) {
                    return false;
                } else {
                    String sessionKey = session.getString("session");
                    if (!sessionKey.isEmpty()) {
                        userPrefs.setSession(sessionKey);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "initialize_sessionjsonarray", e.getMessage(), 1, false, lifecycleState);
        }
        return false;
    }

    /**
     * Does nothing when savedInstance is true. Otherwise it builds the helpers and resets every
     * flow field. userPrefs is created before userUtility because userUtility receives it, and
     * settings is created before progressIndicator for the same reason.
     */
    private void initializeState(boolean savedInstance) {
        try {
            if (!savedInstance) {
                SettingsPreferences settings = new SettingsPreferences(SignInActivity.this);
                userPrefs = new SignInManager(SignInActivity.this);
                actionCounter = new SignInCounter(SignInActivity.this);
                httpClient = new RequestService(SignInActivity.this);
                userUtility = new UserUtility(SignInActivity.this, userPrefs);
                progressIndicator = new ProgressDialog(SignInActivity.this, settings);
                lifecycleState = 0;
                currentStep = 0;
                clientId = generateClientId();
                email = "";
                code = "";
                userInfo = null;
                codeSent = false;
                timeoutHandler = null;
                sessionThread = null;
                lastResponse = "";
                new ScreenTracker(this).track("SignInActivity");
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "initialize_var", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Runs on the worker thread. Each guard failure falls through to return false, leaving
     * lastResponse as "". On a parsed session, the chosen user's profile is copied into userPrefs,
     * the action counter is reset and the user cache is updated. Any exception is logged and also
     * yields false.
     */
    private boolean requestSession() {
        try {
            // Cleared first so a failure before the request is sent cannot be read as the previous
            // attempt's code error.
            lastResponse = "";
            if (!(this.clientId == null || this.clientId.isEmpty())) {
                if (!(this.email == null || this.email.isEmpty())) {
                    if (!(this.code == null || this.code.isEmpty())) {
                        if (this.userUtility.hasId(userInfo)) {
                            RequestBuilder requestBuilder = new RequestBuilder(this);
                            // The endpoint name travels as a body parameter under the
                            // httpbody_request key, followed by client, email, code and the
                            // selected user's id.
                            requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "signin/get_session"));
                            requestBuilder.addParam(new RequestParam("client", this.clientId));
                            requestBuilder.addParam(new RequestParam("email", this.email));
                            requestBuilder.addParam(new RequestParam("code", this.code));
                            requestBuilder.addParam(new RequestParam("id", this.userInfo.getUserId()));
                            lastResponse = httpClient.executeRequest(requestBuilder.build(), true);
                            if (!(lastResponse == null || lastResponse.isEmpty())) {
                                if (parseSession(lastResponse)) {
                                    // One timestamp is stored both as the last session refresh and
                                    // passed to UserCache.updateCache, so the two agree.
                                    long lastSessionRefresh = System.currentTimeMillis();
                                    userPrefs.setEmail(this.email);
                                    userPrefs.setId(userInfo.getUserId());
                                    userPrefs.setDisplayName(userInfo.getDisplayName());
                                    userPrefs.setFamilyName(userInfo.getFamilyName());
                                    userPrefs.setGivenName(userInfo.getGivenName());
                                    userPrefs.setPhoto(userInfo.getPhoto());
                                    userPrefs.setCountry(userInfo.getCountry());
                                    userPrefs.setBio(userInfo.getBio());
                                    userPrefs.setPlayStore(userInfo.getPlayStore());
                                    userPrefs.setInstagram(userInfo.getInstagram());
                                    userPrefs.setThreads(userInfo.getThreads());
                                    userPrefs.setTwitter(userInfo.getTwitter());
                                    userPrefs.setFacebook(userInfo.getFacebook());
                                    userPrefs.setWeb(userInfo.getWeb());
                                    userPrefs.setYoutube(userInfo.getYoutube());
                                    userPrefs.setTiktok(userInfo.getTiktok());
                                    userPrefs.setTelegram(userInfo.getTelegram());
                                    userPrefs.setAuthorization(userInfo.getAuthorization());
                                    userPrefs.setBanned(userInfo.getBanned());
                                    userPrefs.setCreativeName(userInfo.getCreativeName());
                                    userPrefs.setCreativePhoto(userInfo.getCreativePhoto());
                                    userPrefs.setCreativeNickname(userInfo.getCreativeNickname());
                                    userPrefs.setLastSessionRefresh(lastSessionRefresh);
                                    // Resetting the counter only after a successful session lets
                                    // the limit count earlier failures.
                                    actionCounter.reset();
                                    new UserCache(SignInActivity.this, userPrefs, userInfo.getUserId(),
                                            userInfo.getCreativeNickname()).updateCache(userInfo, lastSessionRefresh, false);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "run_initializesession", e.getMessage(), 2, false, lifecycleState);
        }
        return false;
    }

    /**
     * An exact string match against a resource message. The result does not depend on showError;
     * only the toast and the return to the send-code step do. The worker passes false, and
     * responseHandler passes true.
     */
    public boolean isSignInCodeError(boolean showError) {
        boolean signInCodeError = false;
        try {
            signInCodeError = (lastResponse != null && lastResponse.equals(getResources().getString(R.string.responsecode_errorsignincode)));
            if (signInCodeError && showError) {
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(this, getResources().getString(R.string.signin_timeout), Toast.LENGTH_SHORT).show();
                }
                showSendCodeFragment(null, false);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "check_signincodeerror", e.getMessage(), 0, true, lifecycleState);
        }
        return signInCodeError;
    }

    /**
     * A null counter counts as not reached. When the limit is reached, the activity finishes to
     * home, and because every show method checks this first, no step change can happen after that.
     */
    public boolean isActionLimitReached() {
        boolean actionLimit = false;
        try {
            actionLimit = (actionCounter != null && actionCounter.isErrorLimitReached());
            if (actionLimit) {
                if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                    Toast.makeText(this, getResources().getString(R.string.error_toomanyactions), Toast.LENGTH_SHORT).show();
                }
                FinishUtility.finishToHome(this);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "check_signincountererror", e.getMessage(), 0, true, lifecycleState);
        }
        return actionLimit;
    }

    /**
     * Stops any earlier worker before starting another, so at most one session request runs from
     * here at a time. A new Thread is built on each call because a Java Thread cannot be started
     * twice. If starting fails, the dialog shown above is dismissed.
     */
    public void startSession() {
        try {
            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                progressIndicator.show();
            }
            ThreadHelper.stopThread(SignInActivity.this, sessionThread, responseHandler, null);
            sessionThread = new Thread(sessionRunnable);
            sessionThread.start();
        } catch (Exception e) {
            progressIndicator.dismiss();
            new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "initialize_session", e.getMessage(), 2, true, lifecycleState);
        }
    }

    /**
     * Reuses a clone of an edit-info fragment found in fragmentList. Otherwise it creates a new
     * one, pre-filled with userInfo's creative name and nickname, each falling back to "" when
     * null or empty. Unlike the other steps, it leaves code and codeSent untouched, so the back
     * handler can still read codeSent at step 5.
     */
    public void showEditInfoFragment(@Nullable List<Fragment> fragmentList) {
        try {
            if (!isActionLimitReached()) {
                SignInEditInfoFragment signInEditInfoFragment = null;
                String name;
                String nickname;
                FragmentTransaction fragmentTransaction;
                if (fragmentList != null) {
                    // The loop does not break, so when several fragments match, the clone of the
                    // last one is used. The same holds in every show method.
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof SignInEditInfoFragment) {
                            signInEditInfoFragment = (SignInEditInfoFragment) fragment;
                            signInEditInfoFragment = signInEditInfoFragment.clone();
                        }
                    }
                }
                if (signInEditInfoFragment == null) {
                    if (this.userInfo != null) {
                        name = "";
                        if (this.userInfo.getCreativeName() != null && !this.userInfo.getCreativeName().isEmpty()) {
                            name = this.userInfo.getCreativeName();
                        }
                        nickname = "";
                        if (this.userInfo.getCreativeNickname() != null && !this.userInfo.getCreativeNickname().isEmpty()) {
                            nickname = this.userInfo.getCreativeNickname();
                        }
                        signInEditInfoFragment = new SignInEditInfoFragment(name, nickname);
                    } else {
                        signInEditInfoFragment = new SignInEditInfoFragment();
                    }
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_signin, signInEditInfoFragment, "SignInEditInfo");
                fragmentTransaction.commit();
                currentStep = 5;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "show_fragmenteditinfo", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Clears email, code, chosen user and codeSent so a return to intro starts the next attempt
     * blank.
     */
    public void showIntroFragment(@Nullable List<Fragment> fragmentList) {
        try {
            if (!isActionLimitReached()) {
                this.email = "";
                this.code = "";
                this.userInfo = null;
                this.codeSent = false;
                SignInIntroFragment signInIntroFragment = null;
                FragmentTransaction fragmentTransaction;
                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof SignInIntroFragment) {
                            signInIntroFragment = (SignInIntroFragment) fragment;
                            signInIntroFragment = signInIntroFragment.clone();
                        }
                    }
                }
                if (signInIntroFragment == null) {
                    signInIntroFragment = new SignInIntroFragment();
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_signin, signInIntroFragment, "SignInIntro");
                fragmentTransaction.commit();
                currentStep = 1;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "show_fragmentintro", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * The codeSent parameter shadows the field and is only handed to a newly created fragment. The
     * field itself is not changed here.
     */
    public void showSelectUserFragment(@Nullable List<Fragment> fragmentList, boolean codeSent) {
        try {
            if (!isActionLimitReached()) {
                SignInSelectUserFragment signInSelectUserFragment = null;
                FragmentTransaction fragmentTransaction;
                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof SignInSelectUserFragment) {
                            signInSelectUserFragment = (SignInSelectUserFragment) fragment;
                            signInSelectUserFragment = signInSelectUserFragment.clone();
                        }
                    }
                }
                if (signInSelectUserFragment == null) {
                    signInSelectUserFragment = new SignInSelectUserFragment(codeSent);
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_signin, signInSelectUserFragment, "SignInSelectUser");
                fragmentTransaction.commit();
                currentStep = 4;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "show_fragmentselectuser", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Clears code and codeSent but keeps email, so the new fragment is pre-filled with the address
     * when one is known. back is forwarded only when a new fragment is created.
     */
    public void showSendCodeFragment(@Nullable List<Fragment> fragmentList, boolean back) {
        try {
            if (!isActionLimitReached()) {
                this.code = "";
                this.codeSent = false;
                SignInSendCodeFragment signInSendCodeFragment = null;
                FragmentTransaction fragmentTransaction;
                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof SignInSendCodeFragment) {
                            signInSendCodeFragment = (SignInSendCodeFragment) fragment;
                            signInSendCodeFragment = signInSendCodeFragment.clone();
                        }
                    }
                }
                if (signInSendCodeFragment == null) {
                    if (this.email != null && !this.email.isEmpty()) {
                        signInSendCodeFragment = new SignInSendCodeFragment(this.email, back);
                    } else {
                        signInSendCodeFragment = new SignInSendCodeFragment(back);
                    }
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_signin, signInSendCodeFragment, "SignInSendCode");
                fragmentTransaction.commit();
                currentStep = 2;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "show_fragmentsendcode", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Shows the code-entry step and arms a timeout of 900000 ms, that is 15 × 60 × 1000. Earlier
     * pending callbacks are removed first, so only the timeout of the latest display fires.
     */
    public void showValidateCodeFragment(@Nullable List<Fragment> fragmentList) {
        try {
            if (!isActionLimitReached()) {
                this.code = "";
                this.codeSent = false;
                SignInValidateCodeFragment signInValidateCodeFragment = null;
                FragmentTransaction fragmentTransaction;
                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof SignInValidateCodeFragment) {
                            signInValidateCodeFragment = (SignInValidateCodeFragment) fragment;
                            signInValidateCodeFragment = signInValidateCodeFragment.clone();
                        }
                    }
                }
                if (signInValidateCodeFragment == null) {
                    signInValidateCodeFragment = new SignInValidateCodeFragment();
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_signin, signInValidateCodeFragment, "SignInValidateCode");
                fragmentTransaction.commit();
                currentStep = 3;
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                SignInActivity activity = this;
                // after 15 minutes the flow returns to the send code step
                timeoutHandler = new Handler(Looper.getMainLooper());
                timeoutHandler.postDelayed(() -> {
                    try {
                        // Fires only if the flow is still at validate code or later. If the user
                        // has already gone back to intro or send code, the timeout does nothing.
                        if (activity.currentStep > 2) {
                            if (BinaryUtility.isZeroOrOne(lifecycleState)) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.signin_timeout), Toast.LENGTH_SHORT).show();
                            }
                            activity.showSendCodeFragment(null, false);
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "SignInActivity", "run", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }, 900000);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "show_fragmentvalidatecode", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Runs last in onCreate, after ThemeUtility.setTheme has been given the sign-in layout, and
     * looks up the checkbox and the three buttons in it. The callback is registered before any
     * click can start a provider flow.
     */
    private void initializeProviderClick() {
        try {
            this.signin = new ClsSignIn(this);
            this.userclick = 0;
            this.checkboxapprove = findViewById(R.id.checkboxapprove_signin);
            LoginButton loginbuttonfacebook = findViewById(R.id.loginbuttonfacebook_signin);
            Button buttonlogin_google = findViewById(R.id.buttonlogin_google);
            Button buttonlogin_facebook = findViewById(R.id.buttonlogin_facebook);

            this.signin.add_signincallback(new ClsSignIn.Callback() {
                @Override
                public void error() {
                    // Provider failure: the progress dialog shown by checkSignInConditions is
                    // dismissed and an error toast may be shown. The user stays on the current
                    // step.
                    try {
                        progressIndicator.dismiss();
                        if (BinaryUtility.isZeroOrOne(lifecycleState)) Toast.makeText(SignInActivity.this, getResources().getString(R.string.signin_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "error", e.getMessage(), 0, true, lifecycleState);
                    }
                }

                @Override
                public void success() {
                    // A signed-in user with a non-empty creative nickname goes straight home.
                    // Otherwise CommunityIntro is started and this activity is finished.
                    try {
                        progressIndicator.dismiss();
                        if (signin.get_creativenickname() != null && !signin.get_creativenickname().isEmpty()) {
                            FinishUtility.finishToHome(SignInActivity.this);
                        } else {
                            startActivity(new Intent(SignInActivity.this, CommunityIntro.class));
                            finish();
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(SignInActivity.this, "SignInActivity", "success", e.getMessage(), 0, true, lifecycleState);
                    }
                }
            });

            // checkSignInConditions shows the progress dialog as a side effect, and either
            // callback dismisses it afterwards.
            buttonlogin_google.setOnClickListener(view -> {
                try {
                    if (checkSignInConditions()) {
                        this.userclick = 0;
                        this.signin.signin_google(this);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this, "SignInActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });

            buttonlogin_facebook.setOnClickListener(view -> {
                try {
                    if (checkSignInConditions()) {
                        // The Facebook request code is stored before the SDK flow starts, so
                        // onActivityResult can pass it on. The SDK LoginButton is passed in;
                        // buttonlogin_facebook only starts the flow through it.
                        this.userclick = getResources().getInteger(R.integer.requestcode_facebooksignin);
                        this.signin.signin_facebook(loginbuttonfacebook, this);
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(this, "SignInActivity", "onClick", e.getMessage(), 2, true, lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "initialize_click", e.getMessage(), 0, true, lifecycleState);
        }
    }

    /**
     * Returns true only when the approval box is checked, showing the progress dialog first. An
     * unchecked box shows the conditions toast instead, and an exception also returns false.
     */
    private boolean checkSignInConditions() {
        try {
            if (this.checkboxapprove.isChecked()) {
                if (BinaryUtility.isZeroOrOne(lifecycleState)) this.progressIndicator.show();
                return true;
            } else {
                if (BinaryUtility.isZeroOrOne(lifecycleState)) Toast.makeText(this, getResources().getString(R.string.signin_error_conditions), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "check_signinconditions", e.getMessage(), 2, true, lifecycleState);
        }
        return false;
    }

    /**
     * Forwards every result, together with the stored request code, to ClsSignIn, then clears
     * userclick.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intentdata) {
        super.onActivityResult(requestcode, resultcode, intentdata);
        try {
            this.signin.result_signin(requestcode, resultcode, intentdata, this.userclick);
            this.userclick = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onActivityResult", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.signin_activity);
            initializeState(false);
            restoreFragment(false, null);
            initializeBackHandler();
            initializeProviderClick();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onCreate", e.getMessage(), 0, true, lifecycleState);
        }
    }

    @Override
    public void onDestroy() {
        try {
            lifecycleState = 2;
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            ThreadHelper.stopThread(SignInActivity.this, sessionThread, responseHandler, null);
            userPrefs.destroy();
            signin.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onDestroy", e.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // Marks the activity as leaving the foreground; onStop sets the same value.
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onPause", e.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Marks the activity as in the foreground again; onStart sets the same value, and both
            // re-enable the gated toasts and progress dialog.
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onResume", e.getMessage(), 0, true, lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            lifecycleState = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onStart", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            lifecycleState = 1;
        } catch (Exception e) {
            new ErrorLogger().logError(this, "SignInActivity", "onStop", e.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }

}
