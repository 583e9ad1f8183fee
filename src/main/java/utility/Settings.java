package utility;

import android.content.Context;

import app.core.SettingsPreferences;

/**
 * SettingsPreferences under the name some screens use.
 */
public class Settings extends SettingsPreferences {

    public Settings(Context context) {
        super(context);
    }
}
