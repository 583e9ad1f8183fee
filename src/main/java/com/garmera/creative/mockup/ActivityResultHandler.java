package com.garmera.creative.mockup;

import app.core.ErrorLogger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import f.a_2;
import f.b_2;

class ActivityResultHandler implements b_2 {

    final MockupCard mockupCard;

    ActivityResultHandler(MockupCard mockupCard) {this.mockupCard = mockupCard; }

    @Override
    public void a(Object object) {
        a_2 result = (a_2) object;
        handleResult(result);
    }

    /**
     * Acts only when result.b() equals RESULT_OK and result.a() gives an intent with an "id"
     * extra.
     */
    public void handleResult(a_2 result) {
        try {
            if(result.b() == Activity.RESULT_OK) {
                Intent intent = result.a();
                if(intent != null) {
                    if(intent.getStringExtra("id") != null) {
                        // Threads are stopped before checkIntent reads the intent and are
                        // restarted after it.
                        mockupCard.destroyThreads();
                        mockupCard.checkIntent(intent);
                        mockupCard.resumeThreads(false);

                        /*scroll to view position*/
                        mockupCard.scrollView.postDelayed(() -> mockupCard.scrollView.w(View.FOCUS_UP), 100);
                    }
                }
            }
        } catch (Exception e) {new ErrorLogger().logError(mockupCard, "MockupCard", "onActivityResult", e.getMessage(), 0, true, mockupCard.activityState);}
    }
}
