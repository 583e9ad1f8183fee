/*
 * Collects an email address and asks the server to send a sign-in code to it, then moves the host
 * activity to the code-validation screen. A tap on next, or auto-send when the activity already
 * has an email, starts a worker thread running sendCodeRunnable. That runnable posts the request,
 * retries once after a sleep unless the error limit is reached, and reports the result to
 * sendCodeHandler on the main looper. A shared RefreshState marks a request as running, and
 * updateLayout uses it to swap the button for a progress bar and poll every second until the flag
 * clears. clone hands the thread, state and progress handler to a new instance so a running
 * request carries over.
 */
package app.signin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.BinaryUtility;
import app.core.EditTextUtility;
import app.core.ErrorLogger;
import app.http.RequestParam;
import app.session.User;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import app.request.RequestBuilder;

import threads.RefreshState;

import threads.ThreadHelper;

public class SignInSendCodeFragment extends Fragment {

    /**
     * Set in onAttach from the host context; the fragment reads and writes email, clientId,
     * userInfo, httpClient and actionCounter on it.
     */
    private SignInActivity activity;

    private EditText emailField;
    private MaterialButton nextButton;
    private ProgressBar progressBar;

    /**
     * Prefill for the email field, applied by updateLayout only when non-empty; clone fills it
     * from the field's current text.
     */
    private String initialEmail;
    /**
     * When true, onCreateView starts the request without a tap, but only if the activity already
     * holds a non-empty email and nothing is running.
     */
    private boolean autoSend;

    /**
     * Worker running sendCodeRunnable; handed to ThreadHelper.cancel before a new one starts and
     * again in onDestroy.
     */
    private Thread sendThread;
    /**
     * Running flag written by the worker (true at start, false at end) and read on the main thread
     * to choose between button and progress bar.
     */
    private RefreshState requestState;
    /**
     * Main-looper handler for the one-second poll that waits for a running request to finish.
     */
    private Handler progressHandler;

    /**
     * Posts the delayed focus on the email field when no auto-send happens.
     */
    private Handler focusHandler;

    /**
     * Used by clone so the new instance keeps the same worker thread, the same request state
     * and the same progress handler.
     */
    public SignInSendCodeFragment(String initialEmail, boolean autoSend, Thread sendThread, RefreshState requestState, Handler progressHandler){
        try{
            this.initialEmail = initialEmail;
            this.autoSend = autoSend;
            this.sendThread = sendThread;
            this.requestState = requestState;
            this.progressHandler = progressHandler;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","SignInSendCode", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Starts with no worker and a fresh idle state, prefilling the field with the given address.
     */
    public SignInSendCodeFragment(String initialEmail, boolean autoSend){
        try{
            this.initialEmail = initialEmail;
            this.autoSend = autoSend;
            this.sendThread = null;
            this.requestState = new RefreshState();
            this.progressHandler = null;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","SignInSendCode", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Leaves the prefill empty, so auto-send can only use activity.email.
     */
    public SignInSendCodeFragment(boolean autoSend){
        try{
            this.autoSend = autoSend;
            this.initialEmail = "";
            this.sendThread = null;
            this.requestState = new RefreshState();
            this.progressHandler = null;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","SignInSendCode", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * No prefill and no auto-send; clone also returns this form when copying fails.
     */
    public SignInSendCodeFragment(){
        try{
            this.initialEmail = "";
            this.autoSend = false;
            this.sendThread = null;
            this.requestState = new RefreshState();
            this.progressHandler = null;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","SignInSendCode", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a SignInActivity; any other context fails this cast.
            this.activity = (SignInActivity) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try{
            rootView = inflater.inflate(R.layout.signin_framesendcode, container, false);

            // Views must be bound before updateLayout and the click listener touch them.
            this.bindViews(rootView);
            this.updateLayout();
            this.initClickListener();

            // Auto-send starts only if the activity already holds an email and no request is
            // running. The request reads the address from the field, which updateLayout has just
            // filled from initialEmail; an empty field takes activity.email instead.
            if ((activity.email != null) && (!activity.email.isEmpty()) && (autoSend) && (!requestState.isRunning())) {
                if (emailField.getText().toString().trim().isEmpty()) emailField.setText(activity.email);
                this.startSendCode();
            } else {
                // Removes any pending focus post, then focuses the field 100 ms later on the main
                // looper.
                if (focusHandler != null) focusHandler.removeCallbacksAndMessages(null);
                focusHandler = new Handler(Looper.getMainLooper());
                focusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            EditTextUtility.focusEditText(activity, emailField);
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(activity, "SignInSendCode","run", e.getMessage(), 0, true, activity.lifecycleState);
                        }
                    }
                }, 100);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            // A failure here leaves the fragment with no view.
            rootView = null;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try{
            // Cancels the worker with its result handler and state, then drops pending focus and
            // poll posts so none run after destroy.
            ThreadHelper.cancel(activity, sendThread, sendCodeHandler, requestState);
            if (focusHandler != null) {
                focusHandler.removeCallbacksAndMessages(null);
                focusHandler = null;
            }
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try{
            // requestSendCode needs the same three values, so without them the user is sent back
            // to the intro screen instead of staying on a screen that cannot send.
            if ((activity.clientId == null) || (activity.clientId.isEmpty()) || (activity.userInfo == null)) {
                activity.showIntroFragment(null);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode","onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    @Override
    public SignInSendCodeFragment clone(){
        try{
            // Keeps whatever the user typed, even an empty string, as the new instance's prefill.
            String initialEmail = (emailField != null) && (emailField.getText() != null) ? emailField.getText().toString() : "";
            // Reusing the same state object lets the clone see a request the old instance started;
            // a null state is replaced by an idle one.
            RefreshState requestState = (this.requestState != null) ? this.requestState : new RefreshState();
            return new SignInSendCodeFragment(initialEmail, autoSend, sendThread, requestState, progressHandler);
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","clone", e.getMessage(), 0, true, activity.lifecycleState);
        }
        return new SignInSendCodeFragment();
    }

    private void bindViews(View rootView){
        try {
            emailField = rootView.findViewById(R.id.edittextemail_signin);
            nextButton = rootView.findViewById(R.id.buttonnext_signin);
            progressBar = rootView.findViewById(R.id.progressbar_signin);
            // A new view starts without a focus handler reference.
            focusHandler = null;
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void initClickListener(){
        try{
            nextButton.setOnClickListener(v -> {
                try {
                    String enteredEmail = emailField.getText().toString().trim();

                    if (Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {
                        this.startSendCode();
                    } else {
                        emailField.requestFocus();
                        // On an invalid address the field takes focus, and the toast appears only
                        // when BinaryUtility.isZeroOrOne accepts the lifecycle state.
                        if (BinaryUtility.isZeroOrOne(activity.lifecycleState))
                            Toast.makeText(activity, getResources().getString(R.string.signin_erroremail), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    new ErrorLogger().logError(activity, "SignInSendCode", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void updateLayout(){
        try{
            if ((initialEmail != null) && (!initialEmail.isEmpty())) emailField.setText(initialEmail);

            // Stops the poll from an earlier call so it does not run alongside a new one.
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }

            // A running request locks the field and hides the button, whether it was started here
            // or inherited through clone.
            if ((requestState != null) && (requestState.isRunning())) {
                emailField.setEnabled(false);
                nextButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Poll every second until the running request has finished
                progressHandler = new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if ((requestState == null) || (!requestState.isRunning())) {
                                emailField.setEnabled(true);
                                nextButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                // Reposts itself until the flag clears; a request ending after 2.5
                                // s is noticed at the 3 s check, which restores the button.
                                progressHandler.postDelayed(this, 1000);
                            }
                        }
                        catch (Exception e) {
                            new ErrorLogger().logError(activity, "SignInSendCode","run", e.getMessage(), 0, true, activity.lifecycleState);
                        }
                    }
                }, 1000);
            } else {
                emailField.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void startSendCode(){
        try{
            // While the flag is set, a second start only shows a toast.
            if (!requestState.isRunning()) {
                emailField.setEnabled(false);
                nextButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Any previous worker is cancelled before its reference is replaced.
                ThreadHelper.cancel(activity, sendThread, sendCodeHandler, requestState);

                sendThread = new Thread(sendCodeRunnable);
                sendThread.start();
            } else {
                if (BinaryUtility.isZeroOrOne(activity.lifecycleState)) Toast.makeText(activity, getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInSendCode","send_code", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Receives the worker's result on the main thread; the bundle key "action" is 0 for a sent
     * code and 1 for a failure.
     */
    private final Handler sendCodeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 0:
                        String enteredEmail = emailField.getText().toString().trim().toLowerCase();
                        // A different address starts a fresh user session
                        if ((activity.email == null) || (activity.email.isEmpty()) || (!activity.email.equals(enteredEmail)))
                            activity.userInfo = new User(activity, activity.userPrefs);

                        // Stored after the comparison so that check still sees the previous
                        // address.
                        activity.email = enteredEmail;
                        activity.showValidateCodeFragment(null);
                        break;
                    case 1:
                        // A failure is logged only while the activity is below its action limit.
                        if (!activity.isActionLimitReached()) new ErrorLogger().logError(activity, "SignInSendCode","handler_sendcode", getResources().getString(R.string.handler_error), 2, true, activity.lifecycleState);
                        break;
                }
                // Runs after either result; the worker clears the running flag only after posting
                // this message, so updateLayout may still see it set and start the poll, which
                // then restores the button.
                updateLayout();
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "SignInSendCode","handler_sendcode", e.getMessage(), 2, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    private final Runnable sendCodeRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain();
            try{
                // Set on the worker thread, before the first attempt.
                requestState.setRunning(true);

                if (requestSendCode()) {
                    bundle.putInt("action", 0);
                } else {
                    // Retry once after a delay unless the limit has been reached
                    if ((activity.actionCounter == null) || (!activity.actionCounter.isErrorLimitReached())) {
                        // A null actionCounter counts as not at the limit; the pause length comes
                        // from the integer resource serverurl_sleep.
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));

                        if (requestSendCode())
                            bundle.putInt("action", 0);
                        else
                            bundle.putInt("action", 1);

                    } else {
                        bundle.putInt("action", 1);
                    }
                }
                msg.setData(bundle);
                sendCodeHandler.sendMessage(msg);
            }
            catch (Exception e) {
                // Any exception, including an interrupted sleep, is reported to the handler as a
                // failure before it is logged.
                bundle.putInt("action", 1);
                msg.setData(bundle);
                sendCodeHandler.sendMessage(msg);
                new ErrorLogger().logError(activity, "SignInSendCode","runnable_sendcode", e.getMessage(), 2, false, activity.lifecycleState);
            }
            // Sits after try and catch, so the flag is cleared on success, failure and exception
            // alike.
            requestState.setRunning(false);
        }

        // Returns true only when the server sends a non-empty reply that isSuccessResponse
        // accepts; a missing client id or user info, an invalid address, an empty reply or an
        // exception all give false.
        private boolean requestSendCode(){
            boolean sendCodeResult = false;
            try{
                if ((activity.clientId != null) && (!activity.clientId.isEmpty()) && (activity.userInfo != null)) {
                    // Reads the field again on each attempt, so a retry sends the text present
                    // when it runs.
                    String enteredEmail = emailField.getText().toString().trim().toLowerCase();
                    if (Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {
                        RequestBuilder requestBuilder = new RequestBuilder(activity);
                        // The request kind goes under the key from the httpbody_request string
                        // resource, with the value "signin/send_code".
                        requestBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "signin/send_code"));
                        requestBuilder.addParam(new RequestParam("client", activity.clientId));
                        requestBuilder.addParam(new RequestParam("email", enteredEmail));

                        String result = activity.httpClient.executeRequest(requestBuilder.build(), true);

                        if ((result != null) && (!result.isEmpty())) {
                            // Every non-empty reply updates and saves the error limit and adds one
                            // send-code count, success or not, so a failed first attempt followed
                            // by a retry counts twice.
                            if (activity.actionCounter != null) {
                                activity.actionCounter.setErrorLimit(result);
                                activity.actionCounter.saveErrorLimit();
                                activity.actionCounter.addSendCodeCount();
                            }
                            sendCodeResult = activity.httpClient.isSuccessResponse(result);
                        }
                    }
                }
            }
            catch (Exception e) {
                new ErrorLogger().logError(activity, "SignInSendCode", "run_sendcode", e.getMessage(), 2, false, activity.lifecycleState);
            }
            return sendCodeResult;
        }
    };
}
