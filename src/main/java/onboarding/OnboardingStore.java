package onboarding;

import android.content.Context;

import com.garmera.creative.utility.IntroManager;

/**
 * The onboarding record behind the intro: initialize() marks the first launch as done in
 * IntroManager's preferences, once.
 */
public class OnboardingStore {

    private final IntroManager introManager;

    public OnboardingStore(Context context) {
        this.introManager = new IntroManager(context);
    }

    public void initialize() {
        if (introManager.isFirstTimeLaunch()) {
            IntroManager.setFirstTimeLaunch(false);
        }
    }
}
