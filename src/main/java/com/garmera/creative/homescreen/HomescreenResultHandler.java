/*
 * Receives the result of an activity launched for the homescreen card. An OK result whose intent
 * carries an "id" extra makes the card reload from that intent and then scroll to the top. Any
 * other result is ignored.
 */
package com.garmera.creative.homescreen;

import app.core.ErrorLogger;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

class HomescreenResultHandler implements ActivityResultCallback<ActivityResult> {

    private final HomescreenCard homescreenCard;

    HomescreenResultHandler(HomescreenCard homescreenCard) {
        this.homescreenCard = homescreenCard;
    }

    @Override
    public void onActivityResult(ActivityResult object) {
        handleActivityResult(object);
    }

    public void handleActivityResult(ActivityResult result) {
        try {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null && intent.getStringExtra("id") != null) {
                    // The reload runs between stopping and restarting the card's threads, with
                    // resumeThreads given false.
                    homescreenCard.destroyThreads();

                    homescreenCard.checkIntent(intent);
                    homescreenCard.resumeThreads(false);

                    // 33 is View.FOCUS_UP, so fullScroll moves to the top. The call is posted 100
                    // ms later rather than run at once.
                    homescreenCard.scrollView.postDelayed(() -> homescreenCard.scrollView.fullScroll(33), 100L);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(homescreenCard, "HomescreenCard", "onActivityResult", e.getMessage(), 0, true, homescreenCard.homescreenId);
        }
    }
}
