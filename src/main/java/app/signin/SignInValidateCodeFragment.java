/*
 * Fragment screen where the user types the sign-in code and has it checked by the server. A click
 * on the next button checks the code length, then startValidation runs validateRunnable on a new
 * thread. That worker calls submitValidateCode, which sends the host activity's client id, email,
 * code and user id, may retry once, and then posts an action number to validateHandler on the main
 * thread. The handler moves the activity to its next fragment or shows an error, then calls
 * updateLayout. A RefreshState busy flag, shared with clones, blocks new starts; while it is set,
 * updateLayout polls it every second to restore the controls.
 */
package app.signin;

import app.core.BinaryUtility;
import app.core.EditTextUtility;
import app.core.ErrorLogger;
import app.http.RequestParam;
import threads.RefreshState;
import threads.ThreadHelper;
import app.request.RequestBuilder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

public class SignInValidateCodeFragment extends Fragment{

    /**
     * Text that updateLayout puts in the code field; it is empty for a new instance and holds the
     * earlier field text for a clone.
     */
    private String prefillCode;
    private TextView infoView;
    private EditText codeInput;
    private MaterialButton nextButton;
    private ProgressBar progressBar;
    /**
     * Host activity, set in onAttach, which holds the sign-in state (client id, email, user info,
     * last response, counters) that this screen reads and writes.
     */
    private SignInActivity activity;

    /**
     * Worker for the current validation; it is handed to clones and to ThreadHelper.stopThread
     * before a new start and in onDestroy.
     */
    private Thread validateThread;
    /**
     * The worker calls setBusy(true) at its start and setBusy(false) at its end; the screen reads
     * isRefreshing to decide whether a validation is running.
     */
    private RefreshState busyState;
    /**
     * Main-thread handler that delays focusing the code field after the view is created.
     */
    private Handler viewHandler;
    /**
     * Main-thread handler for the one-second busy check; it is cleared on each updateLayout call
     * and in onDestroy.
     */
    private Handler pollHandler;

    /**
     * Empty prefill and a fresh busy state, with no thread or poll handler; clone falls back to
     * this when building a copy fails.
     */
    public SignInValidateCodeFragment() {
        try {
            prefillCode = "";
            validateThread = null;
            busyState = new RefreshState();
            pollHandler = null;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "SignInValidateCode", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Used by clone to carry the typed text, worker thread, busy state and poll handler into a new
     * instance.
     */
    public SignInValidateCodeFragment(String code, Thread receivedThread, RefreshState receivedBusyState, Handler receivedPollHandler) {
        try {
            prefillCode = code;
            validateThread = receivedThread;
            busyState = receivedBusyState;
            pollHandler = receivedPollHandler;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "SignInValidateCode", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * A click starts validation only when the trimmed input has exactly the signincode_lenght
     * resource length; otherwise the field is refocused and a toast is shown.
     */
    private void initClickListeners() {
        try {
            nextButton.setOnClickListener((view) -> {
                try {
                    if (codeInput.getText().toString().trim().length() == activity.getResources().getInteger(R.integer.signincode_lenght)) {
                        startValidation();
                    } else {
                        codeInput.requestFocus();
                        // Each toast on this screen is guarded by BinaryUtility.isZeroOrOne on
                        // activity.lifecycleState.
                        if (BinaryUtility.isZeroOrOne(activity.lifecycleState)) {
                            Toast.makeText(activity, this.getResources().getString(R.string.signin_errorcode), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "SignInValidateCode", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Brings the views in line with the current state: fills the info text when an email is known,
     * restores prefillCode, drops any earlier poll, and then either locks the input while a
     * validation runs or unlocks it. Runs on view creation and after each handler message.
     */
    private void updateLayout(){
        try {
            if (activity.email != null && !activity.email.isEmpty()) {
                String info = this.getResources().getString(R.string.signin_insertcode, activity.email);
                infoView.setText(info);
            }
            if (prefillCode != null) {
                codeInput.setText(prefillCode);
            }
            // Removing the earlier poll first keeps a single one-second loop alive, since this
            // method runs again after every validation result.
            if (pollHandler != null) {
                pollHandler.removeCallbacksAndMessages(null);
                pollHandler = null;
            }
            if (busyState != null && busyState.isRefreshing()) {
                codeInput.setEnabled(false);
                nextButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Poll every second until the running validation has finished
                pollHandler = new Handler(Looper.getMainLooper());
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The runnable reposts itself while busy and stops once busyState
                            // clears. If a validation ends at 2.5 s, the checks at 1 s and 2 s
                            // repost and the check at 3 s unlocks the controls.
                            if (busyState != null && busyState.isRefreshing()) {
                                pollHandler.postDelayed(this, 1000);
                            } else {
                                codeInput.setEnabled(true);
                                nextButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(activity, "SignInValidateCode", "run", e.getMessage(), 0, true, activity.lifecycleState);
                        }
                    }
                }, 1000);
            } else {
                codeInput.setEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "initialize_layout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Looks up the four views and cancels any pending focus callback; onCreateView schedules a new
     * one right after.
     */
    private void bindViews(View form){
        try {
            infoView = form.findViewById(R.id.textviewinfo_signin);
            codeInput = form.findViewById(R.id.edittextcode_signin);
            nextButton = form.findViewById(R.id.buttonnext_signin);
            progressBar = form.findViewById(R.id.progressbar_signin);
            if (viewHandler != null) {
                viewHandler.removeCallbacksAndMessages(null);
            }
            viewHandler = null;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "initialize_var", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Receives the worker's result on the main looper, so view changes and fragment switches
     * happen on the UI thread; it is also passed to ThreadHelper.stopThread.
     */
    private final Handler validateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.getData().getInt("action");

                // action 0: code accepted, action 1: validation failed
                switch (action) {
                    case 0: {
                        // Keeps the accepted code on the activity for later sign-in steps.
                        activity.code = codeInput.getText().toString().trim();
                        // codeSent is true only when lastResponse equals the new-user success
                        // code, which leads to the edit-info screen; the single-user and
                        // multiple-user codes lead to user selection.
                        activity.codeSent = activity.lastResponse != null && activity.lastResponse.equals(activity.getResources().getString(R.string.responsecode_successsigninnewuser));
                        if (activity.codeSent) {
                            activity.showEditInfoFragment(null);
                        } else {
                            activity.showSelectUserFragment(null, true);
                        }
                        break;
                    }
                    case 1: {
                        // When the action limit is reached, this screen shows nothing for the
                        // failure.
                        if (!activity.isActionLimitReached()) {
                            // isSignInCodeError(false) separates a rejected code, answered with
                            // focus and a toast, from other failures, which are logged with the
                            // handler_error text.
                            if (activity.isSignInCodeError(false)) {
                                codeInput.requestFocus();
                                if (BinaryUtility.isZeroOrOne(activity.lifecycleState)) {
                                    Toast.makeText(activity, getResources().getString(R.string.signin_errorvalidatecode), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                new ErrorLogger().logError(activity, "SignInValidateCode", "handler_validatecode", getResources().getString(R.string.handler_error), 2, true, activity.lifecycleState);
                            }
                        }
                        break;
                    }
                }

                // Runs for every action value. Because the worker clears busyState only after
                // sending this message, the call may still see it busy and then falls back to the
                // one-second poll.
                updateLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(activity, "SignInValidateCode", "handler_validatecode", e.getMessage(), 2, true, activity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on validateThread, picks action 0 (accepted) or 1 (failed), sends it to
     * validateHandler, and then clears busyState.
     */
    private final Runnable validateRunnable = (new Runnable() {

        public void run() {
            Bundle data = new Bundle();
            Message msg = Message.obtain();
            try {
                // The flag is set before any network work, so startValidation and updateLayout
                // treat the validation as running.
                busyState.setBusy(true);

                if (submitValidateCode()) {
                    data.putInt("action", 0);
                }else{
                    // No retry when the error limit is reached or the response counts as a sign-in
                    // code error; those report action 1 at once.
                    if ((activity.actionCounter != null && activity.actionCounter.isErrorLimitReached()) || activity.isSignInCodeError(false)){
                        data.putInt("action", 1);
                    }else{
                        // Retry once after a short pause
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        if (submitValidateCode()){
                            data.putInt("action", 0);
                        }else{
                            data.putInt("action", 1);
                        }
                    }
                }

                msg.setData(data);
                validateHandler.sendMessage(msg);
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, still reports action 1, so the
                // handler runs and the busy look ends once the flag clears.
                data.putInt("action", 1);
                msg.setData(data);
                validateHandler.sendMessage(msg);

                new ErrorLogger().logError(activity, "SignInValidateCode", "runnable_validatecode", e.getMessage(), 2, false, activity.lifecycleState);
            }

            // Outside the try, so the flag is cleared after both the normal and the exception
            // path.
            busyState.setBusy(false);
        }
    });

    /**
     * Sends one validate request and returns true only when the response is one of three success
     * codes. lastResponse is reset to "" first, so it stays empty when the preconditions fail.
     */
    private boolean submitValidateCode(){
        try{
            activity.lastResponse = "";

            // Without a client id, an email and user info no request is made, and the result is
            // false.
            if (activity.clientId != null && !activity.clientId.isEmpty() && activity.email != null && !activity.email.isEmpty() && activity.userInfo != null){

                String code = codeInput.getText().toString().trim();
                RequestBuilder requestedBuilder = new RequestBuilder(activity);
                requestedBuilder.addParam(new RequestParam(getResources().getString(R.string.httpbody_request), "signin/validate_code"));
                requestedBuilder.addParam(new RequestParam("client", activity.clientId));
                requestedBuilder.addParam(new RequestParam("email", activity.email));
                requestedBuilder.addParam(new RequestParam("code", code));
                requestedBuilder.addParam(new RequestParam("id", activity.userInfo.getId()));
                // The response is kept in activity.lastResponse, where the handler reads it to
                // tell a new user from others.
                activity.lastResponse = activity.httpClient.executeRequest(requestedBuilder.build(),true);

                if (activity.lastResponse != null && !activity.lastResponse.isEmpty()) {
                    // Every non-empty response, success or not, is passed to setErrorLimit and
                    // saved before the success test.
                    if (activity.actionCounter != null) {
                        activity.actionCounter.setErrorLimit(activity.lastResponse);
                        activity.actionCounter.saveErrorLimit();
                    }

                    return activity.lastResponse.equals(activity.getResources().getString(R.string.responsecode_successsigninnewuser)) ||
                    activity.lastResponse.equals(activity.getResources().getString(R.string.responsecode_successsigninsingleuser)) ||
                    activity.lastResponse.equals(activity.getResources().getString(R.string.responsecode_successsigninmultipleuser));
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "run_validatecode", e.getMessage(), 2, false, activity.lifecycleState);
        }
        return false;
    }

    /**
     * Starts a validation only when none is running: locks the field, shows the progress bar,
     * stops any earlier thread through ThreadHelper, and then starts a fresh one. A second tap
     * while busy only shows the error_severalactions toast.
     */
    private void startValidation() {
        try {
            if (!busyState.isRefreshing()) {
                codeInput.setEnabled(false);
                nextButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                ThreadHelper.stopThread(activity, validateThread, validateHandler, busyState);
                validateThread = new Thread(validateRunnable);
                validateThread.start();
            } else {
                if (BinaryUtility.isZeroOrOne(activity.lifecycleState)) {
                    Toast.makeText(activity, this.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "validate_code", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onResume() {
        try {
            // These are the fields submitValidateCode needs; when any is missing, the user is sent
            // back to the send-code screen.
            if (activity.clientId == null || activity.clientId.isEmpty() || activity.email == null || activity.email.isEmpty() || activity.userInfo == null) {
                activity.showSendCodeFragment(null, false);
            }
        } catch (Exception e){
            new ErrorLogger().logError(activity, "SignInValidateCode", "onResume", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * Builds a replacement instance that keeps the typed text along with the running validation's
     * thread, state and poll handler.
     */
    @Override
    public SignInValidateCodeFragment clone() {
        try {
            // Falls back to "" when the view was never created.
            String lastPrefillCode = codeInput != null && codeInput.getText() != null ? codeInput.getText().toString() : "";

            RefreshState lastBusyState;
            // The busy state is shared rather than cloned. The new instance then sees the worker
            // clear it, while the thread and poll handler are passed on as they are.
            if (busyState != null) {
                lastBusyState = busyState;
            } else {
                lastBusyState = new RefreshState();
            }

            return new SignInValidateCodeFragment(lastPrefillCode, validateThread, lastBusyState, pollHandler);
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "clone", e.getMessage(), 0, true, activity.lifecycleState);
        }
        // Reached only when building the copy throws, giving an empty instance.
        return new SignInValidateCodeFragment();
    }

    /**
     * Every other member reaches the sign-in state through the activity field this cast sets.
     */
    @Override
    public void onAttach(Context context) {
        try {
            activity = (SignInActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    /**
     * Inflates the layout and binds the views first, because updateLayout and initClickListeners
     * use those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View form = inflater.inflate(R.layout.signin_framevalidatecode, container, false);

            bindViews(form);

            updateLayout();

            initClickListeners();

            if (viewHandler != null) {
                viewHandler.removeCallbacksAndMessages(null);
            }
            // Focus is requested through EditTextUtility.focusEditText 100 ms after creation; any
            // earlier pending request is removed first.
            viewHandler = new Handler(Looper.getMainLooper());
            viewHandler.postDelayed(() -> {
                try {
                    EditTextUtility.focusEditText(activity, codeInput);
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "SignInValidateCode", "run", e.getMessage(), 0, true, activity.lifecycleState);
                }
            }, 100);

            return form;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "SignInValidateCode", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
            // Returns null when inflating or setup throws.
            return null;
        }
    }

    /**
     * Stops the worker through ThreadHelper with the same handler and busy state, and removes
     * pending callbacks so neither the focus task nor the poll runs after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        try {
            ThreadHelper.stopThread(activity, validateThread, validateHandler, busyState);

            if (viewHandler != null) {
                viewHandler.removeCallbacksAndMessages(null);
                viewHandler = null;
            }

            if (pollHandler != null){
                pollHandler.removeCallbacksAndMessages(null);
                pollHandler = null;
            }
        } catch (Exception e){
            new ErrorLogger().logError(activity, "SignInValidateCode", "onDestroy", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onDestroy();
    }
}
