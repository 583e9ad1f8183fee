/*
 * Drives one step of sign-in where the user picks a creative name and nickname. Clicking Next
 * checks both locally, then starts a worker thread. The worker runs submitEditInfo, which sends
 * three requests in a row: check the name, check the nickname, then insert both. The result goes
 * to editInfoHandler on the main looper as an "action" value of 0 or 1. On 0 the session starts.
 * On 1 the handler shows a duplicate error or launches removeInsertRunnable to delete a temporary
 * id. The two RefreshState flags lock the inputs through initializeLayout, which polls every 1000
 * ms while either job runs. The activity's clientId, email, code, userInfo and lastResponse are
 * read and written from both threads.
 */
package app.signin;

import app.core.BinaryUtility;
import app.core.EditTextUtility;
import app.core.ErrorLogger;
import app.core.TextUtility;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.http.InsertIdHelper;
import app.http.RequestParam;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import app.request.RequestBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import threads.RefreshState;
import threads.ThreadHelper;

/**
 * Keeps its worker threads and RefreshState objects in fields so that clone can pass them to a new
 * instance. The new instance then sees a request that is still in flight and keeps its inputs
 * locked.
 */
public class SignInEditInfoFragment extends Fragment {

    //private variables
    private SignInActivity signInActivity;
    /**
     * Text typed earlier. initializeLayout writes it into the edit text only when it is non-empty,
     * so an empty value leaves the layout's own text in place.
     */
    private String creativeName = "";
    private String creativeNickname = "";
    /**
     * Worker that runs editInfoRunnable; it is replaced by each startEditInfo call.
     */
    private Thread editInfoThread = null;
    /**
     * Shared running flag for the edit-info worker. initializeLayout and startEditInfo both read
     * it to decide whether the inputs are locked.
     */
    private RefreshState editInfoState = new RefreshState();
    /**
     * Holds a temporary id only when submitEditInfo built one for an unregistered user. A
     * non-empty value is what makes a failure start the remove-insert request and makes a success
     * overwrite the user id.
     */
    private String creativeId = "";
    /**
     * Worker that runs removeInsertRunnable after a failed insert that used a temporary id.
     */
    private Thread removeInsertThread = null;
    /**
     * Running flag for the remove-insert worker. It takes part in the same lock check as
     * editInfoState.
     */
    private RefreshState removeInsertState = new RefreshState();
    private Handler layoutHandler = null; //this handler purpose is to refresh the gui if the thread is running

    //private GUI elements
    private EditText creativeNameEdit;
    private EditText creativeNicknameEdit;
    private MaterialButton nextButton;
    private ProgressBar progressBar;
    /**
     * Posts the delayed focus on the name field; cleared in onDestroy so the focus never runs
     * after the fragment is gone.
     */
    private Handler showKeyboardHandler;

    /**
     * Leaves every field at its initializer. clone returns this when copying fails.
     */
    public SignInEditInfoFragment() {
        try {

        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "SignInEditInfo", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }

    /**
     * Prefills the two fields with the given text; the threads, states and handler keep their
     * defaults.
     */
    public SignInEditInfoFragment(String creativeName, String creativeNickname) {
        try {
            this.creativeName = creativeName;
            this.creativeNickname = creativeNickname;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "SignInEditInfo", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }

    /**
     * Adopts another instance's threads, states and layout handler, which is how clone carries a
     * running request across. Passing a null state leaves that field null; startEditInfo then
     * depends on the caller having supplied non-null states, as clone does.
     */
    public SignInEditInfoFragment(String creativeName, String creativeNickname, Thread editInfoThread, RefreshState editInfoState, String creativeId, Thread removeInsertThread, RefreshState removeInsertState, Handler layoutHandler) {
        try {
            this.creativeName = creativeName;
            this.creativeNickname = creativeNickname;
            this.editInfoThread = editInfoThread;
            this.editInfoState = editInfoState;
            this.creativeId = creativeId;
            this.removeInsertThread = removeInsertThread;
            this.removeInsertState = removeInsertState;
            this.layoutHandler = layoutHandler;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "SignInEditInfo", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a SignInActivity. Every other method reads its clientId, email,
            // code, userInfo, httpClient and lifecycleState through this reference.
            this.signInActivity = (SignInActivity) context;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "onAttach", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
        // The superclass call comes after the cast, so signInActivity is set before any later
        // lifecycle callback runs.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Passes false for attach, because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.signin_frameeditinfo, container, false);
            // bindViews must run first, because initializeLayout and initializeClickListener both
            // dereference the bound views.
            bindViews(view);
            //initialize the layout
            initializeLayout();
            //initialize the click listener
            initializeClickListener();
            //apply a delay to focus the creative name edittext
            if(this.showKeyboardHandler != null) {
                this.showKeyboardHandler.removeCallbacksAndMessages(null);
            }
            SignInEditInfoFragment cFragment = this;
            // The handler is tied to the main looper, so the focus call runs on the UI thread.
            this.showKeyboardHandler = new Handler(Looper.getMainLooper());
            // Waits 100 ms before focusing the name field, so focusing happens after the view has
            // been laid out.
            this.showKeyboardHandler.postDelayed(() -> {
                try {
                    EditTextUtility.focusEditText(cFragment.signInActivity, cFragment.creativeNameEdit);
                } catch (Exception e) {
                    new ErrorLogger().logError(cFragment.signInActivity, "SignInEditInfo", "run", e.getMessage(), 0, true, cFragment.signInActivity.lifecycleState);
                }
            }, 100);
            return view;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "onCreateView", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
        // Reached only when inflation or setup threw; the fragment then has no view.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops both workers through ThreadHelper with their own handlers and states. It then
        // drops every pending callback on the keyboard and polling handlers, so neither the
        // delayed focus nor the 1000 ms polling loop touches views after destroy.
        try {
            //stop the runnable and handler
            ThreadHelper.stopThread(this.signInActivity, this.editInfoThread, this.editInfoHandler, this.editInfoState);
            //stop the runnable and handler
            ThreadHelper.stopThread(this.signInActivity, this.removeInsertThread, this.removeInsertHandler, this.removeInsertState);
            //remove the delayed handler
            if (this.showKeyboardHandler != null) {
                this.showKeyboardHandler.removeCallbacksAndMessages(null);
                this.showKeyboardHandler = null;
            }
            //if layout handler is running, stop the handle
            if (this.layoutHandler != null) {
                this.layoutHandler.removeCallbacksAndMessages(null);
                this.layoutHandler = null;
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "onDestroy", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each time the fragment becomes visible it checks that clientId, email and code are
        // non-empty and that userInfo exists. If any one is missing, for example an empty code,
        // the activity switches to the select-user fragment.
        try {
            //if the sign in data is missing, show the select user fragment
            if(this.signInActivity.clientId != null && !this.signInActivity.clientId.isEmpty()) {
                if(this.signInActivity.email != null && !this.signInActivity.email.isEmpty()) {
                    if(this.signInActivity.code != null && !this.signInActivity.code.isEmpty()) {
                        if(this.signInActivity.userInfo == null) {
                            this.signInActivity.showSelectUserFragment(null, false);
                        }
                    }else {
                        this.signInActivity.showSelectUserFragment(null, false);
                    }
                }else {
                    this.signInActivity.showSelectUserFragment(null, false);
                }
            }else {
                this.signInActivity.showSelectUserFragment(null, false);
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "onResume", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
        super.onResume();
    }

    /**
     * The copy carries the text currently typed rather than the constructor values. It shares the
     * same thread references, layoutHandler and both RefreshState objects. If
     * building the copy fails, an empty fragment is returned.
     */
    @Override
    public SignInEditInfoFragment clone() {
        try {
            //pass the information as parameter
            String creativeNameClone = this.creativeNameEdit != null && this.creativeNameEdit.getText() != null ? this.creativeNameEdit.getText().toString() : "";
            String creativeNicknameClone = this.creativeNicknameEdit != null && this.creativeNicknameEdit.getText() != null ? this.creativeNicknameEdit.getText().toString() : "";
            // The same RefreshState objects are handed on, not copies. A new one is made only when
            // the field is null.
            RefreshState editInfoStateClone = this.editInfoState != null ? this.editInfoState : new RefreshState();
            RefreshState removeInsertStateClone = this.removeInsertState != null ? this.removeInsertState : new RefreshState();
            // Passes the same creativeId, so a temporary id made before the copy can still be
            // removed or applied by the new instance.
            return new SignInEditInfoFragment(creativeNameClone, creativeNicknameClone, this.editInfoThread, editInfoStateClone, this.creativeId, this.removeInsertThread, removeInsertStateClone, this.layoutHandler);
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "clone", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
        return new SignInEditInfoFragment();
    }

    /**
     * Writes any prefilled text into the fields, then sets the locked or unlocked state from the
     * two running flags. While either job runs, it starts a main-looper loop that checks again
     * every 1000 ms and unlocks the inputs once both flags are false.
     */
    private void initializeLayout() {
        try {
            //reinit the creativename edittext
            if(this.creativeName != null && !this.creativeName.isEmpty()) {
                this.creativeNameEdit.setText(this.creativeName);
            }
            //reinit the creativenickname edittext
            if(this.creativeNickname != null && !this.creativeNickname.isEmpty()) {
                this.creativeNicknameEdit.setText(this.creativeNickname);
            }
            //stop the delayed action if any
            if (this.layoutHandler != null) {
                // Drops any earlier polling loop before deciding again, so repeated calls from the
                // handlers do not stack several loops on the UI thread.
                this.layoutHandler.removeCallbacksAndMessages(null);
                this.layoutHandler = null;
            }
            //check if is running
            if((this.editInfoState != null && this.editInfoState.isRunning()) || (this.removeInsertState != null && this.removeInsertState.isRunning())) {
                //disable edit texts and show the progressbar
                this.creativeNameEdit.setEnabled(false);
                this.creativeNicknameEdit.setEnabled(false);
                this.nextButton.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
                //use delayed action to call again the method
                this.layoutHandler = new Handler(Looper.getMainLooper());
                // The runnable reposts itself through the layoutHandler field every 1000 ms for as
                // long as either flag reads running. Suppose a job clears its flag 2.5 seconds in:
                // the checks at 1 s and 2 s repost, and the check at 3 s unlocks the inputs.
                this.layoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //check if is still running
                            if((editInfoState != null && editInfoState.isRunning()) || (removeInsertState != null && removeInsertState.isRunning())) {
                                //recall the method
                                layoutHandler.postDelayed(this, 1000);

                            }else {
                                //enable edit texts and hide the progressbar
                                creativeNameEdit.setEnabled(true);
                                creativeNicknameEdit.setEnabled(true);
                                nextButton.setVisibility(View.VISIBLE);
                                // Restores the idle state: inputs enabled, Next shown, progress
                                // bar hidden.
                                progressBar.setVisibility(View.GONE);
                            }
                        }catch (Exception e) {
                            new ErrorLogger().logError(signInActivity, "SignInEditInfo", "run", e.getMessage(), 0, true, signInActivity.lifecycleState);
                        }
                    }
                }, 1000);
            }else {
                //enable edit texts and hide the progressbar
                this.creativeNameEdit.setEnabled(true);
                this.creativeNicknameEdit.setEnabled(true);
                this.nextButton.setVisibility(View.VISIBLE);
                // No job is running, so the inputs are editable right away and no loop is
                // scheduled.
                this.progressBar.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "initialize_layout", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }

    /**
     * Attaches the Next handler. It rejects bad input with a focus change and a toast, and calls
     * startEditInfo only when both fields pass.
     */
    private void initializeClickListener() {
        try {
            SignInEditInfoFragment cFragment = this;
            //set the click of the button
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        //read the creative name
                        String creativeNameTxt = cFragment.creativeNameEdit.getText().toString().trim();
                        if(creativeNameTxt.isEmpty() || creativeNameTxt.length() < 3) {
                            //request the focus on the edittext
                            cFragment.creativeNameEdit.requestFocus();
                            // Toasts appear only when BinaryUtility.isZeroOrOne accepts the
                            // activity's lifecycleState; otherwise the rejection is silent apart
                            // from the focus change.
                            if(BinaryUtility.isZeroOrOne(cFragment.signInActivity.lifecycleState)) {
                                Toast.makeText(cFragment.signInActivity, cFragment.getResources().getString(R.string.signin_errorcreativename), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }else {
                            // A name that is long enough must also pass TextUtility.checkValidText
                            // with these flags; otherwise the special-characters message is shown.
                            if(TextUtility.checkValidText(cFragment.signInActivity, creativeNameTxt, true, false, false, false) == false) {
                                //request the focus on the edittext
                                cFragment.creativeNameEdit.requestFocus();
                                if(BinaryUtility.isZeroOrOne(cFragment.signInActivity.lifecycleState)) {
                                    Toast.makeText(cFragment.signInActivity, cFragment.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                        }
                        String creativeNicknameTxt = "";
                        //read the creative nickname
                        if(cFragment.creativeNicknameEdit != null) {
                            // The nickname is trimmed before checking, so spaces at the ends are
                            // never sent.
                            creativeNicknameTxt = cFragment.creativeNicknameEdit.getText().toString().trim();
                            if(creativeNicknameTxt.isEmpty()) {
                                //request the focus on the edittext
                                cFragment.creativeNicknameEdit.requestFocus();
                                if(BinaryUtility.isZeroOrOne(cFragment.signInActivity.lifecycleState)) {
                                    Toast.makeText(cFragment.signInActivity, cFragment.getResources().getString(R.string.signin_errorcreativenickname), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }else {
                                // The nickname must be 3 to 20 letters, digits or underscores, and
                                // the next line also rejects two underscores in a row. For example
                                // "my_nick" passes, while "my__nick", "ab" and "nick-name" fail.
                                Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{3,20}$");
                                Matcher matcher = pattern.matcher(creativeNicknameTxt);
                                if(!matcher.matches() || creativeNicknameTxt.contains("__")) {
                                    //request the focus on the edittext
                                    cFragment.creativeNicknameEdit.requestFocus();
                                    if(BinaryUtility.isZeroOrOne(cFragment.signInActivity.lifecycleState)) {
                                        Toast.makeText(cFragment.signInActivity, cFragment.getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                            }
                            // Reached only after the nickname field exists and both values are
                            // valid.
                            cFragment.startEditInfo();
                        }
                    }catch (Exception e) {
                        new ErrorLogger().logError(cFragment.signInActivity, "SignInEditInfo", "onClick", e.getMessage(), 2, true, cFragment.signInActivity.lifecycleState);
                    }
                }
            });
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "initialize_click", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }

    /**
     * Starts the edit-info worker only when neither job is running. A second click while a request
     * is in flight shows the several-actions toast instead.
     */
    private void startEditInfo() {
        try {
            if(this.editInfoState.isRunning() == false && this.removeInsertState.isRunning() == false) {
                //disable edit texts and show the progressbar
                this.creativeNameEdit.setEnabled(false);
                this.creativeNicknameEdit.setEnabled(false);
                this.nextButton.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
                //start runnable and handler
                ThreadHelper.stopThread(this.signInActivity, this.editInfoThread, this.editInfoHandler, this.editInfoState);
                this.editInfoThread = new Thread(this.editInfoRunnable);
                // submitEditInfo runs on this thread, so the network calls stay off the UI thread.
                this.editInfoThread.start();
            }else {
                if(BinaryUtility.isZeroOrOne(this.signInActivity.lifecycleState)) {
                    Toast.makeText(this.signInActivity, this.getResources().getString(R.string.error_severalactions), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "edit_info", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }

    /**
     * Runs on the worker thread and returns true only when all three requests succeed in order.
     * Any missing session value, empty id, empty response, failed response or exception returns
     * false. lastResponse is left holding the response of the last request sent.
     */
    private boolean submitEditInfo() {
        String creativeNameTxt = "";
        String creativeNicknameTxt = "";
        try {
            boolean check = false;
            // Stays empty when the user is unregistered and InsertIdHelper gives an invalid id. In
            // that case no request is sent and false is returned.
            String id = "";
            //reset the last response
            this.signInActivity.lastResponse = "";
            //check parameters
            if(this.signInActivity.clientId != null && !this.signInActivity.clientId.isEmpty()) {
                if(this.signInActivity.email != null && !this.signInActivity.email.isEmpty()) {
                    if(this.signInActivity.code != null && !this.signInActivity.code.isEmpty()) {
                        if(this.signInActivity.userInfo != null) {
                            if(this.signInActivity.userUtility.isRegisteredUser(this.signInActivity.userInfo)) {
                                // A registered user reuses its existing id, and creativeId is not
                                // set on this path.
                                id = this.signInActivity.userInfo.getUserId();
                            }else {
                                //user is new, we need to get a new temp creative id
                                //get the temp insert id
                                int insertId = InsertIdHelper.getInsertId(this.signInActivity);
                                if (InsertIdHelper.isValidId(insertId) == true) {
                                    //set the id
                                    id = this.getResources().getString(R.string.signinservice_creative) + insertId;
                                    this.creativeId = id;
                                }
                            }
                            if (id != null && !id.isEmpty()) {
                                // The name is read from the edit text on this worker thread.
                                creativeNameTxt = this.creativeNameEdit.getText().toString().trim();
                                //check if creative name exist into the server
                                RequestBuilder httpBuilder = new RequestBuilder(this.signInActivity);
                                httpBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "signin/check_creativename"));
                                httpBuilder.addParam(new RequestParam("client", this.signInActivity.clientId));
                                httpBuilder.addParam(new RequestParam("email", this.signInActivity.email));
                                httpBuilder.addParam(new RequestParam("code", this.signInActivity.code));
                                httpBuilder.addParam(new RequestParam("id", id));
                                httpBuilder.addParam(new RequestParam("creativename", creativeNameTxt));
                                // Each step overwrites lastResponse. After a failed name check it
                                // holds that response, which editInfoHandler compares with the
                                // duplicate-name code.
                                this.signInActivity.lastResponse = this.signInActivity.httpClient.executeRequest(httpBuilder.build(), true);
                                if (this.signInActivity.lastResponse != null && !this.signInActivity.lastResponse.isEmpty()) {
                                    if(this.signInActivity.httpClient.isSuccessResponse(this.signInActivity.lastResponse) == true) {
                                        // The nickname is checked only after the server accepted
                                        // the name.
                                        creativeNicknameTxt = this.creativeNicknameEdit.getText().toString().trim();
                                        //check if creativenickname exist into the server
                                        RequestBuilder httpBuilder1 = new RequestBuilder(this.signInActivity);
                                        httpBuilder1.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "signin/check_creativenickname"));
                                        httpBuilder1.addParam(new RequestParam("client", this.signInActivity.clientId));
                                        httpBuilder1.addParam(new RequestParam("email", this.signInActivity.email));
                                        httpBuilder1.addParam(new RequestParam("code", this.signInActivity.code));
                                        httpBuilder1.addParam(new RequestParam("id", id));
                                        httpBuilder1.addParam(new RequestParam("creativenickname", creativeNicknameTxt));
                                        // A failed nickname check leaves its response in
                                        // lastResponse, where the handler can match the
                                        // duplicate-nickname code.
                                        this.signInActivity.lastResponse = this.signInActivity.httpClient.executeRequest(httpBuilder1.build(), true);
                                        if (this.signInActivity.lastResponse != null && !this.signInActivity.lastResponse.isEmpty()) {
                                            if(this.signInActivity.httpClient.isSuccessResponse(this.signInActivity.lastResponse) == true) {
                                                //insert the new creativename and creativenickname
                                                RequestBuilder httpBuilder2 = new RequestBuilder(this.signInActivity);
                                                httpBuilder2.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "signin/insert_creativenamenickname"));
                                                httpBuilder2.addParam(new RequestParam("client", this.signInActivity.clientId));
                                                httpBuilder2.addParam(new RequestParam("email", this.signInActivity.email));
                                                httpBuilder2.addParam(new RequestParam("code", this.signInActivity.code));
                                                httpBuilder2.addParam(new RequestParam("id", id));
                                                httpBuilder2.addParam(new RequestParam("creativename", creativeNameTxt));
                                                httpBuilder2.addParam(new RequestParam("creativenickname", creativeNicknameTxt));
                                                // The insert sends both values under the same id
                                                // that was checked above.
                                                this.signInActivity.lastResponse = this.signInActivity.httpClient.executeRequest(httpBuilder2.build(), true);
                                                if (this.signInActivity.lastResponse != null && !this.signInActivity.lastResponse.isEmpty()) {
                                                    // On success, userInfo gets the temporary id (if one
                                                    // was made) plus the new name and nickname. Only
                                                    // then does check become true.
                                                    if(this.signInActivity.httpClient.isSuccessResponse(this.signInActivity.lastResponse) == true) {
                                                        //if a temp id was used, update the userinfo id
                                                        if(this.creativeId != null && !this.creativeId.isEmpty()) {
                                                            //set the userid
                                                            this.signInActivity.userInfo.setUserId(this.creativeId);
                                                        }
                                                        //set the creative name
                                                        this.signInActivity.userInfo.setCreativeName(creativeNameTxt);
                                                        //set the creative nickname
                                                        this.signInActivity.userInfo.setCreativeNickname(creativeNicknameTxt);
                                                        check = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // False unless the insert step succeeded.
            return check;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "run_editinfo", e.getMessage(), 2, false, this.signInActivity.lifecycleState);
        }
        // Reached only after an exception, which was logged with showing turned off.
        return false;
    }

    /**
     * Runs on the main looper, so it can touch views and start the session after the worker posts
     * its result.
     */
    private final Handler editInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int web_response = msg.getData().getInt("action");
                // Action 0 starts the session; action 1 first asks isSignInCodeError(true). After
                // either case initializeLayout runs to unlock the inputs or start polling.
                switch (web_response) {
                    case 0:
                        signInActivity.startSession();
                        break;
                    case 1:
                        if(signInActivity.isSignInCodeError(true) == false) {
                            // The two duplicate cases are told apart by exact string equality
                            // between lastResponse and the response-code resources.
                            if(signInActivity.lastResponse != null && signInActivity.lastResponse.equals(signInActivity.getResources().getString(R.string.responsecode_errorsignincreativename)) == true) {
                                //creative name already exist
                                //request the focus of the edit text creative name
                                creativeNameEdit.requestFocus();
                                if(BinaryUtility.isZeroOrOne(signInActivity.lifecycleState)) {
                                    Toast.makeText(signInActivity, getResources().getString(R.string.signin_errorduplicatecreativename), Toast.LENGTH_SHORT).show();
                                }
                            }else if(signInActivity.lastResponse != null && signInActivity.lastResponse.equals(signInActivity.getResources().getString(R.string.responsecode_errorsignincreativenickname)) == true) {
                                //creative nickname already exist
                                //request the focus of the edit text creative nickname
                                creativeNicknameEdit.requestFocus();
                                if(BinaryUtility.isZeroOrOne(signInActivity.lifecycleState)) {
                                    Toast.makeText(signInActivity, getResources().getString(R.string.signin_errorduplicatecreativenickname), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                //other error: if a temp user was inserted, remove it
                                if(creativeId != null && !creativeId.isEmpty()) {
                                    // A failure that is not a duplicate, after a temporary id was
                                    // made, starts a new remove-insert thread to delete that id on
                                    // the server.
                                    ThreadHelper.stopThread(signInActivity, removeInsertThread, removeInsertHandler, null);
                                    removeInsertThread = new Thread(removeInsertRunnable);
                                    removeInsertThread.start();
                                }else {
                                    // No temporary id exists, so there is nothing to roll back and
                                    // the failure is only logged.
                                    new ErrorLogger().logError(signInActivity, "SignInEditInfo", "handler_editinfo", getResources().getString(R.string.handler_error), 2, true, signInActivity.lifecycleState);
                                }
                            }
                        }
                        break;
                }
                //reinit the layout
                initializeLayout();
            }catch (Exception e) {
                new ErrorLogger().logError(signInActivity, "SignInEditInfo", "handler_editinfo", e.getMessage(), 2, true, signInActivity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker body. It sets editInfoState running, runs submitEditInfo and sends a single message
     * with action 0 for success or 1 for failure.
     */
    private final Runnable editInfoRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            // An exception still sends action 1, so the handler always gets a result to unlock the
            // layout.
            try {
                //set the runnable state
                editInfoState.setRunning(true);
                //submit the creative name and nickname
                if(submitEditInfo()) {
                    bundle.putInt("action", 0);

                }else {
                    bundle.putInt("action", 1);
                }
                message.setData(bundle);
                // The running flag is cleared only after this send. The handler's initializeLayout
                // may therefore still see it as running and fall back to the 1000 ms poll to
                // restore the inputs.
                editInfoHandler.sendMessage(message);
            }catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                editInfoHandler.sendMessage(message);
                new ErrorLogger().logError(signInActivity, "SignInEditInfo", "runnable_editinfo", e.getMessage(), 2, false, signInActivity.lifecycleState);
            }
            //set the runnable state
            editInfoState.setRunning(false);
        }
    };

    /**
     * Sends the remove_insertuser request for creativeId. It returns true only for a non-empty
     * success response, and returns false at once when creativeId is empty.
     */
    private boolean removeInsertUser() {
        try {
            boolean flag = false;
            //reset the last response
            this.signInActivity.lastResponse = "";
            //check creative id
            if(this.creativeId != null && !this.creativeId.isEmpty()) {
                //send a request to remove the temp user
                RequestBuilder httpBuilder = new RequestBuilder(this.signInActivity);
                // Uses the same client, email and code session values as the insert, plus the
                // temporary id.
                httpBuilder.addParam(new RequestParam(this.getResources().getString(R.string.httpbody_request), "signin/remove_insertuser"));
                httpBuilder.addParam(new RequestParam("client", this.signInActivity.clientId));
                httpBuilder.addParam(new RequestParam("email", this.signInActivity.email));
                httpBuilder.addParam(new RequestParam("code", this.signInActivity.code));
                httpBuilder.addParam(new RequestParam("id", this.creativeId));
                // lastResponse is overwritten here too, so isSignInCodeError in the runnable and
                // handler sees this response.
                this.signInActivity.lastResponse = this.signInActivity.httpClient.executeRequest(httpBuilder.build(), true);
                if(this.signInActivity.lastResponse != null && !this.signInActivity.lastResponse.isEmpty()) {
                    if(this.signInActivity.httpClient.isSuccessResponse(this.signInActivity.lastResponse) == true) {
                        flag = true;
                    }
                }
            }
            return flag;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "run_removeinsertuser", e.getMessage(), 1, false, this.signInActivity.lifecycleState);
        }
        return false;
    }

    /**
     * Receives the remove-insert result on the main looper. Action 1 is logged again when
     * isSignInCodeError(true) is false, and the layout is then refreshed.
     */
    private final Handler removeInsertHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                int web_response = msg.getData().getInt("action");
                new ErrorLogger().logError(signInActivity, "SignInEditInfo", "handler_removeinsertuser", getResources().getString(R.string.handler_error), 2, true, signInActivity.lifecycleState);
                switch (web_response) {
                    case 1:
                        if(signInActivity.isSignInCodeError(true) == false) {
                            new ErrorLogger().logError(signInActivity, "SignInEditInfo", "handler_removeinsertuser", getResources().getString(R.string.handler_error), 1, false, signInActivity.lifecycleState);
                        }
                        break;
                }
                //reinit the layout
                initializeLayout();
            }catch (Exception e) {
                new ErrorLogger().logError(signInActivity, "SignInEditInfo", "handler_removeinsertuser", e.getMessage(), 1, false, signInActivity.lifecycleState);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tries the removal once. If it fails and isSignInCodeError(false) is false, the worker sleeps
     * for the serverurl_sleep integer resource and tries exactly once more.
     */
    private final Runnable removeInsertRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();
            try {
                //set the runnable state
                removeInsertState.setRunning(true);
                //execute the request
                if(removeInsertUser()) {
                    //successfull
                    bundle.putInt("action", 0);
                }else {
                    /**
                     * check the error in the httpclient
                     */
                    if(signInActivity.isSignInCodeError(false)) {
                        // A sign-in code error ends the attempt without a retry.
                        bundle.putInt("action", 1);
                    }else {
                        //sleep and try again
                        Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                        //repeat the request
                        if(removeInsertUser()) {
                            // The second attempt succeeded.
                            bundle.putInt("action", 0);
                        }else {
                            //request failed
                            bundle.putInt("action", 1);
                        }
                    }
                }
                message.setData(bundle);
                // Sent from the worker thread; removeInsertHandler handles it on the main looper.
                removeInsertHandler.sendMessage(message);
            }catch (Exception e) {
                //request failed
                bundle.putInt("action", 1);
                message.setData(bundle);
                // An exception, including an interrupted sleep, is reported as action 1.
                removeInsertHandler.sendMessage(message);
                new ErrorLogger().logError(signInActivity, "SignInEditInfo", "runnable_removeinsertuser", e.getMessage(), 1, false, signInActivity.lifecycleState);
            }
            //set the runnable state
            removeInsertState.setRunning(false);
        }
    };

    /**
     * Looks up the four views from the inflated layout; they must exist before the layout and
     * listener setup use them.
     */
    private void bindViews(View view) {
        try {
            this.creativeNameEdit = view.findViewById(R.id.edittextcreativename_signin);
            this.creativeNicknameEdit = view.findViewById(R.id.edittextcreativenickname_signin);
            this.nextButton = view.findViewById(R.id.buttonnext_signin);
            this.progressBar = view.findViewById(R.id.progressbar_signin);
            // Clears the keyboard handler reference, so onCreateView always builds a new one right
            // after.
            this.showKeyboardHandler = null;
        }catch (Exception e) {
            new ErrorLogger().logError(this.signInActivity, "SignInEditInfo", "initialize_var", e.getMessage(), 0, true, this.signInActivity.lifecycleState);
        }
    }
}
