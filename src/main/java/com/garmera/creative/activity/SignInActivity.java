/*
 * Sign-in screen that requires the user to tick a terms checkbox before starting a Google or
 * Facebook sign-in through ClsSignIn. onCreate hands the layout to ClsTheme. Then initialize_var
 * binds views and helpers, initialize_layout shows the Google button, and initialize_click
 * registers the ClsSignIn callback and the click listeners. Each provider button passes through
 * check_signinconditions, which shows a progress dialog, and the provider's answer comes back
 * through onActivityResult to ClsSignIn.result_signin together with userclick. The callback then
 * dismisses the dialog and opens either the home screen or CommunityIntro, and back and up
 * navigation also lead home through ClsFinishUtility.
 */
package com.garmera.creative.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.login.widget.LoginButton;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsAlertDialogProgressBar;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFinishUtility;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsTheme;
import com.garmera.creative.cls.analytics.ClsAnalytics;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.community.CommunityIntro;

public class SignInActivity extends AppCompatActivity {

    //global object
    private ClsSignIn signin;
    /**
     * Progress dialog that check_signinconditions shows and that the sign-in callback and
     * onDestroy dismiss.
     */
    private ClsAlertDialogProgressBar alertdialogprogressbar;

    //global var
    private int activitystatus;
    /**
     * Records which provider started the pending sign-in: 0 for Google, or the Facebook or Twitter
     * request code resource. It is passed to result_signin and reset to 0 after each result.
     */
    private int userclick;

    //global layout
    private TextView textviewapprove;
    private CheckBox checkboxapprove;
    private Button buttonlogin_information;
    private Button buttonlogin_google;
    private Button buttonlogin_facebook;
    private Button buttonlogin_twitter;
    private LoginButton loginbuttonfacebook;

    private void initialize_var() {
        try {
            ClsSettings settings = new ClsSettings(this);
            this.signin = new ClsSignIn(this);
            this.alertdialogprogressbar = new ClsAlertDialogProgressBar(this, settings);

            // Lifecycle marker: 0 after start or resume, 1 after pause or stop, 2 once destroyed.
            // Toasts and the dialog are only shown while it is below 2.
            this.activitystatus = 0;

            // Toolbar is the action bar with an up arrow and an empty title; the up press is
            // handled in onOptionsItemSelected.
            Toolbar toolbarsigin = (Toolbar) findViewById(R.id.toolbar_sigin);
            setSupportActionBar(toolbarsigin);
            setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            this.textviewapprove = findViewById(R.id.textviewapprove_signin);
            this.checkboxapprove = findViewById(R.id.checkboxapprove_signin);
            this.buttonlogin_information = findViewById(R.id.buttonlogin_information);
            this.buttonlogin_google = findViewById(R.id.buttonlogin_google);
            this.buttonlogin_facebook = findViewById(R.id.buttonlogin_facebook);
            this.loginbuttonfacebook = findViewById(R.id.loginbuttonfacebook_signin);
            this.buttonlogin_twitter = findViewById(R.id.buttonlogin_twitter);

            this.userclick = 0;

            //analytics start
            ClsAnalytics analytics = new ClsAnalytics(this);
            analytics.track("SignInActivity");
            //analytics stop
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "initialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // Google button is made visible in code whatever its layout visibility is.
            this.buttonlogin_google.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "initialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Registered before any listener can start a sign-in, so every outcome reported by
            // ClsSignIn lands here.
            this.signin.add_signincallback(new ClsSignIn.Callback() {
                @Override
                public void error() {
                    try {
                        alertdialogprogressbar.dismiss();
                        // Skipped when the activity is already destroyed (status 2), so a late
                        // failure after leaving the screen shows no toast.
                        if (activitystatus < 2) Toast.makeText(SignInActivity.this, getResources().getString(R.string.signin_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        new ClsError().add_error(SignInActivity.this,"HomeActivity", "error", e.getMessage(), 0, true, activitystatus);
                    }
                }

                @Override
                public void success() {
                    try {
                        alertdialogprogressbar.dismiss();
                        // A non-empty creative nickname sends the user home; a null or empty one
                        // sends them to CommunityIntro to finish setting up.
                        if (signin.get_creativenickname() != null && !signin.get_creativenickname().isEmpty()) {
                            ClsFinishUtility.finish_starthome(SignInActivity.this);
                        } else {
                            Intent communityintro = new Intent(SignInActivity.this, CommunityIntro.class);
                            startActivity(communityintro);
                            // finish removes this screen so back from CommunityIntro does not
                            // return to sign-in.
                            finish();
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(SignInActivity.this,"HomeActivity", "success", e.getMessage(), 0, true, activitystatus);
                    }
                }
            });

            this.buttonlogin_information.setOnClickListener(view -> {
                try {
                    // normalizeScheme lower-cases the scheme so ACTION_VIEW matching on the scheme
                    // succeeds.
                    Uri uri = Uri.parse("https://www.appstudio.example/creative/creative-terms-of-service/").normalizeScheme();
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    new ClsError().add_error(this,"SignInActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

            // Tapping the label toggles the checkbox, so either view can accept the terms.
            this.textviewapprove.setOnClickListener(view -> {
                try {
                    this.checkboxapprove.setChecked(!this.checkboxapprove.isChecked());
                } catch (Exception e) {
                    new ClsError().add_error(this,"SignInActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

            this.buttonlogin_google.setOnClickListener(view -> {
                try {
                    if (check_signinconditions()) {
                        // Google uses 0 as its userclick marker before the sign-in starts.
                        this.userclick = 0;
                        this.signin.signin_google(this);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this,"SignInActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

            this.buttonlogin_facebook.setOnClickListener(view -> {
                try {
                    if (check_signinconditions()) {
                        // Facebook stores its request code first, then drives the SDK LoginButton
                        // loginbuttonfacebook rather than the button that was tapped.
                        this.userclick = getResources().getInteger(R.integer.requestcode_facebooksignin);
                        this.signin.signin_facebook(this.loginbuttonfacebook, this);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this,"SignInActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

            this.buttonlogin_twitter.setOnClickListener(view -> {
                try {
                    if (check_signinconditions()) {
                        this.userclick = getResources().getInteger(R.integer.requestcode_twittersignin);

                    }
                } catch (Exception e) {
                    new ClsError().add_error(this,"SignInActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "initialize_click", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Returns true only when the terms box is ticked, and in that case also shows the progress
     * dialog. Unticked gives a toast and false, and any exception is logged and also gives false.
     */
    private boolean check_signinconditions() {
        try {
            if (this.checkboxapprove.isChecked()) {
                // Every caller that receives true therefore has the dialog up, and the sign-in
                // callback dismisses it.
                if (activitystatus < 2) this.alertdialogprogressbar.show();
                return true;
            } else {
                if (activitystatus < 2) Toast.makeText(SignInActivity.this, getResources().getString(R.string.signin_error_conditions), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "check_signinconditions", e.getMessage(), 2, true,  activitystatus);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intentdata) {
        super.onActivityResult(requestcode, resultcode, intentdata);

        try {
            // Every result is forwarded whatever its request code; ClsSignIn uses userclick to
            // tell providers apart. The reset afterwards keeps a stale marker out of the next
            // result.
            this.signin.result_signin(requestcode, resultcode, intentdata, this.userclick);
            this.userclick = 0;
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onActivityResult", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // super is not called, so the system back action is replaced by going to the home
            // screen.
            ClsFinishUtility.finish_starthome(this);
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity","onBackPressed",  e.getMessage(), 2, true, activitystatus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout resource handed to ClsTheme.set_theme before the view lookups in initialize_var
        // run.
        int LAYOUT = R.layout.sigin_activity;

        try{
            super.onCreate(savedInstanceState);

            ClsTheme.set_theme(this, LAYOUT);

            // initialize_click must follow initialize_var, because its listeners are set on the
            // fields filled there. A null field throws inside initialize_click and is logged,
            // leaving the remaining listeners unset.
            initialize_var();

            initialize_layout();

            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onDestroy() {

        try{
            // Set before releasing ClsSignIn and the dialog, so any callback still arriving
            // suppresses its toast.
            this.activitystatus = 2;

            this.signin.destroy();
            this.alertdialogprogressbar.dismiss();
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                // Up arrow goes home like back does; the super result is still returned.
                ClsFinishUtility.finish_starthome(this);
            }
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onOptionsItemSelected", e.getMessage(), 0, true, activitystatus);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        try{
            // Paused counts as 1, which still allows toasts and the dialog, since only 2 blocks
            // them.
            this.activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try{
            // Resume and start both reset the marker to 0.
            this.activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        try {
            this.activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        try{
            this.activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this,"SignInActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }

        super.onStop();
    }

}
