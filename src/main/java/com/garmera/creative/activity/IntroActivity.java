/*
 * Shows a one-time intro screen and then leaves for home. If the intro is already marked seen,
 * onCreate skips the layout, initializes the onboarding store and finishes at once. Otherwise the
 * next button moves on directly when notifications may be posted, or asks for that permission and
 * moves on from onRequestPermissionsResult. Moving on always goes through navigateToMain, which is
 * also the fallback whenever onCreate or the permission callback throws.
 */
package com.garmera.creative.activity;

import com.garmera.creative.R;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.IntroState;
import app.core.PermissionUtility;
import app.core.ThemeUtility;
import ads.InterstitialRewardedCounter;
import analytics.ScreenTracker;
import onboarding.OnboardingStore;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class IntroActivity extends androidx.appcompat.app.AppCompatActivity {

    private IntroState introPreferences;
    private OnboardingStore onboardingStore;

    public void surtic() {

    }

    /**
     * Marks the intro seen, calls recordShow on a new InterstitialRewardedCounter and initializes
     * onboarding; finishToHome sits outside the try, so the user leaves even if any of these steps
     * fails.
     */
    private void navigateToMain() {
        try {
            introPreferences.markIntroSeen();
            new InterstitialRewardedCounter(this).recordShow();
            onboardingStore.initialize();
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "IntroActivity", "onCreate", e.getMessage(), 0, false, 3);
        }
        FinishUtility.finishToHome(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            introPreferences = new IntroState(this);
            onboardingStore = new OnboardingStore(this);

            // This early path skips the layout but still initializes onboardingStore, so both
            // paths do that before leaving.
            if (introPreferences.isIntroSeen()) {
                onboardingStore.initialize();
                FinishUtility.finishToHome(this);
                return;
            }

            ThemeUtility.setTheme(this, R.layout.intro_activity);
            TextView textView = findViewById(R.id.textview_intro);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            findViewById(R.id.button_next).setOnClickListener(v -> {
                try {
                    new ScreenTracker(IntroActivity.this).track();

                    if (PermissionUtility.canPostNotifications(IntroActivity.this)) {
                        navigateToMain();
                    }
                    else {
                        PermissionUtility.requestPostNotifications(IntroActivity.this);
                    }
                }
                catch (Exception e) {
                    ErrorLogger log = new ErrorLogger();
                    log.logError(IntroActivity.this, "IntroActivity", "onClick", e.getMessage(), 2, false, 3);
                }
            });
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "IntroActivity", "onCreate", e.getMessage(), 0, false, 3);
            // A failure during setup still moves the user on instead of leaving them on a partly
            // built intro.
            navigateToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the request code is checked and the grant results are ignored, so a denied
            // permission still moves the user on.
            if (requestCode == getResources().getInteger(R.integer.requestcode_postnotifications)) {
                navigateToMain();
            }
        }
        catch (Exception e) {
            ErrorLogger log = new ErrorLogger();
            log.logError(this, "IntroActivity", "onRequestPermissionsResult", e.getMessage(), 0, false, 3);
            navigateToMain();
        }
    }
}
