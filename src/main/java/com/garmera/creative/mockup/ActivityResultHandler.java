/*
 * Handles the result of an activity launched from MockupCard. Only RESULT_OK results whose data
 * intent carries an "id" extra are acted on; any other result is ignored. For those, the card's
 * threads are stopped, the card reloads from the returned intent, the threads restart, and the
 * scroll view is sent back to the top.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {

    final MockupCard mockupCard;

    ActivityResultHandler(MockupCard mockupCard) {this.mockupCard = mockupCard; }

    @Override
    public void onActivityResult(ActivityResult object) {
        ActivityResult result = object;
        handleResult(result);
    }

    public void handleResult(ActivityResult result) {
        try {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if(intent != null) {
                    if(intent.getStringExtra("id") != null) {
                        // Threads are stopped before checkIntent reloads the card and restarted
                        // only after it, so the reload happens with no card threads running.
                        mockupCard.destroyThreads();
                        mockupCard.checkIntent(intent);
                        mockupCard.resumeThreads(false);

                        /*scroll to view position*/
                        mockupCard.scrollView.postDelayed(() -> mockupCard.scrollView.fullScroll(View.FOCUS_UP), 100);
                    }
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(mockupCard, "MockupCard", "onActivityResult", e.getMessage(), 0, true, mockupCard.activityState);}
    }
}
