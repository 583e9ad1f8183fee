package com.garmera.creative.homescreen;

import app.core.ErrorLogger;

import android.app.Activity;
import android.content.Intent;

import f.a_2;
import f.b_2;

/**
 * Handles a returned activity result. Only RESULT_OK with an "id" extra is acted on, and anything
 * else is ignored.
 */
class HomescreenResultHandler implements b_2 {

    private final HomescreenCard homescreenCard;

    HomescreenResultHandler(HomescreenCard homescreenCard) {
        this.homescreenCard = homescreenCard;
    }

    @Override
    public void a(Object object) {
        handleActivityResult((a_2) object);
    }

    public void handleActivityResult(a_2 result) {
        try {
            if(result.b() == Activity.RESULT_OK) {
                Intent intent = result.a();
                if (intent != null && intent.getStringExtra("id") != null) {
                    // Threads are stopped before the intent is applied and restarted after, so
                    // none runs across the switch to the new id.
                    homescreenCard.destroyThreads();

                    homescreenCard.checkIntent(intent);
                    homescreenCard.resumeThreads(false);

                    // The scroll runs 100 ms later on the scroll view's queue.
                    homescreenCard.scrollView.postDelayed(() -> homescreenCard.scrollView.fullScroll(33), 100L);
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(homescreenCard, "HomescreenCard", "onActivityResult", e.getMessage(), 0, true, homescreenCard.homescreenId);
        }
    }
}
