package common.core.app.base;

import android.content.Context;

import com.garmera.creative.cls.ClsSettings;

/**
 * ClsSettings under the name the colour picker screen uses. This version's settings have no
 * status-bar choice, so the status bar keeps its colour, as on every other screen.
 */
public class AppSettings extends ClsSettings {

    public AppSettings(Context context) {
        super(context);
    }

    public boolean isDarkTheme() {
        return get_nightmode();
    }

    public boolean useStatusBarColor() {
        return true;
    }
}
