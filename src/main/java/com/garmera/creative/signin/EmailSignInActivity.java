/*
 * Hosts the email sign-in screen. onCreate sets the theme and layout through ClsTheme, then
 * initialize_var creates the sign-in and HTTP helpers and finds the view pager. Each lifecycle
 * callback records a state code in activitystatus: 0 when started or resumed, 1 when paused or
 * stopped, and 2 when destroyed. Every error report passes that code to ClsError. Exceptions in
 * each callback are caught and reported rather than thrown, and the super calls outside the try
 * still run when the body fails.
 */
package com.garmera.creative.signin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsTheme;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.user.ClsSignIn;

public class EmailSignInActivity extends AppCompatActivity {

    /**
     * Lifecycle state code, also read by EmailSignInPagerAdapter for its error reports: 0 while
     * running, 1 after pause or stop, 2 after destroy.
     */
    public int activitystatus;
    private ViewPager viewpager;
    /**
     * Page layout ids that EmailSignInPagerAdapter counts as its pages; while this is null the
     * adapter reports zero pages.
     */
    public int[] layouts;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Theme and content view must be in place before initialize_var, because findViewById
            // there looks up the pager in this layout.
            ClsTheme.set_theme(EmailSignInActivity.this, R.layout.emailsignin_activity);
            initialize_var();
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            activitystatus = 2;
            // If initialize_var failed before signin was created, this call throws, and the error
            // is reported instead of stopping the activity.
            signin.destroy();
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    private void initialize_var() {
        try {
            signin = new ClsSignIn(EmailSignInActivity.this);
            httputility = new ClsHttpUtility(EmailSignInActivity.this);
            // Set to 0 here so that errors raised during setup are reported with the running
            // state.
            activitystatus = 0;

            viewpager = findViewById(R.id.viewpager_emailsignin);
        } catch (Exception e) {
            new ClsError().add_error(EmailSignInActivity.this, "EmailSignInActivity", "initialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

}
