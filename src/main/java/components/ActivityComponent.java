package components;

import android.app.Activity;

import app.session.BanManager;

/**
 * BanManager under the name some screens use: the banned-user dialog of the screen.
 */
public class ActivityComponent extends BanManager {

    public ActivityComponent(Activity activity) {
        super(activity);
    }
}
