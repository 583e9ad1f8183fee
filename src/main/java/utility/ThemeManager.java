package utility;

import android.content.Context;

import app.core.SettingsPreferences;

/**
 * SettingsPreferences under the name some screens use.
 */
public class ThemeManager extends SettingsPreferences {

    public ThemeManager(Context context) {
        super(context);
    }
}
