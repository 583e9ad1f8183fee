/*
 * Typed settings stored as strings in an EncryptedPreferences file, whose file name and keys come
 * from string resources. Each getter reads its key's string and parses it as an int. It returns
 * that int, or compares it with the booleantype_true resource to give a boolean. An empty, missing
 * or unparsable value, or any exception, gives a fixed default instead. Setters turn ints, and
 * booleans via the booleantype_true and booleantype_false resources, back into strings. Every
 * failure is swallowed, so callers never see an exception and get the defaults instead.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;

import com.garmera.creative.R;

public class SettingsPreferences {

    /**
     * Used on every call to resolve key names from resources; the keys are not cached.
     */
    private final Context context;
    /**
     * Stays null if opening the file fails in the constructor. After that, every call throws
     * inside its own try, so getters return their defaults and setters store nothing.
     */
    private EncryptedPreferences prefs;

    public SettingsPreferences(Context context) {
        this.context = context;
        try {
            prefs = new EncryptedPreferences(context, context.getResources().getString(R.string.sharedpreferences_settings_file));
        } catch (Exception ignored) {}
    }

    // Getter settings
    public int getHome() {
        // Returns 0 when nothing is stored. Any int saved by setHome comes back unchanged, with no
        // range check.
        try {
            String strHome = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingshome_key));
            if (strHome != null && !strHome.isEmpty()) {
                return Integer.parseInt(strHome);
            }
        } catch (Exception ignored) {}
        return 0;
    }

    public int getHomeScreenLayout() {
        try {
            String strHomeScreenLayout = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingshomescreenlayout_key));
            if (strHomeScreenLayout != null && !strHomeScreenLayout.isEmpty()) {
                return Integer.parseInt(strHomeScreenLayout);
            }
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * The default of 2 makes an unset value lead isDarkMode to follow the system setting.
     */
    public int getNightMode() {
        try {
            String strNightMode = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsintnightmode_key));
            if (strNightMode != null && !strNightMode.isEmpty()) {
                return Integer.parseInt(strNightMode);
            }
        } catch (Exception ignored) {}
        return 2;
    }

    /**
     * Layout getters, like this one, default to 0, and the stored number is passed through as is.
     */
    public int getMockupLayout() {
        try {
            String strMockupLayout = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsmockuplayout_key));
            if (strMockupLayout != null && !strMockupLayout.isEmpty()) {
                return Integer.parseInt(strMockupLayout);
            }
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * A night mode of 1 forces dark, and 2 follows the current configuration. Any other value,
     * such as 0, gives light. With nothing stored, getNightMode returns 2, so a device in system
     * night mode reports true.
     */
    public boolean isDarkMode() {
        boolean darkMode = false;
        try {
            int nightMode = getNightMode();
            switch (nightMode){
                case 1:
                    darkMode = true;
                    break;
                case 2:
                    // The mask separates the night bits from the rest of uiMode. Only
                    // UI_MODE_NIGHT_YES counts, so NO and UNDEFINED both stay false.
                    int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    switch (nightModeFlags) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            darkMode = true;
                            break;
                    }
                    break;
            }
        } catch (Exception ignored) {}
        return darkMode;
    }

    /**
     * A notification flag reads true only when the stored int equals booleantype_true, so any
     * other int, including booleantype_false, reads false. An empty or missing value falls back to
     * true. So does a non-numeric value, because its parse exception is caught before the default
     * return.
     */
    public boolean getNotificationApprove() {
        try {
            String strNotificationApprove = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationapprove_key));
            if (strNotificationApprove != null && !strNotificationApprove.isEmpty()) {
                return Integer.parseInt(strNotificationApprove) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationBestContents() {
        try {
            String strNotificationBestContents = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationbestcontents_key));
            if (strNotificationBestContents != null && !strNotificationBestContents.isEmpty()) {
                return Integer.parseInt(strNotificationBestContents) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationComments() {
        try {
            String strNotificationComments = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationcomments_key));
            if (strNotificationComments != null && !strNotificationComments.isEmpty()) {
                return Integer.parseInt(strNotificationComments) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationDownloadSave() {
        try {
            String strNotificationDownloadSave = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationdownloadsave_key));
            if (strNotificationDownloadSave != null && !strNotificationDownloadSave.isEmpty()) {
                return Integer.parseInt(strNotificationDownloadSave) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationFollower() {
        try {
            String strNotificationFollower = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationfollower_key));
            if (strNotificationFollower != null && !strNotificationFollower.isEmpty()) {
                return Integer.parseInt(strNotificationFollower) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationLike() {
        try {
            String strNotificationLike = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationlike_key));
            if (strNotificationLike != null && !strNotificationLike.isEmpty()) {
                return Integer.parseInt(strNotificationLike) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationMentions() {
        try {
            String strNotificationMentions = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationmentions_key));
            if (strNotificationMentions != null && !strNotificationMentions.isEmpty()) {
                return Integer.parseInt(strNotificationMentions) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    /**
     * Follows the same read rule and the same default of true as the other notification flags.
     */
    public boolean getNotificationNews() {
        try {
            String strNotificationNews = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationnews_key));
            if (strNotificationNews != null && !strNotificationNews.isEmpty()) {
                return Integer.parseInt(strNotificationNews) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    public boolean getNotificationQuotes() {
        try {
            String strNotificationQuotes = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationquotes_key));
            if (strNotificationQuotes != null && !strNotificationQuotes.isEmpty()) {
                return Integer.parseInt(strNotificationQuotes) == context.getResources().getInteger(R.integer.booleantype_true);
            }
        } catch (Exception ignored) {}
        return true;
    }

    /**
     * Falls back to 0 like the other layout settings when the key is unset or unparsable.
     */
    public int getRingtonesLayout() {
        try {
            String strRingtonesLayout = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingsringtoneslayout_key));
            if (strRingtonesLayout != null && !strRingtonesLayout.isEmpty()) {
                return Integer.parseInt(strRingtonesLayout);
            }
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Unlike the notification flags, this one defaults to false. A missing, empty, unparsable or
     * non-true value all read as false, so error sending stays off until true is stored.
     */
    public boolean getSendError() {
        try {
            String strSendError = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingssenderror_key));
            if (strSendError != null && !strSendError.isEmpty()) {
                int sendError = Integer.parseInt(strSendError);
                if (sendError == context.getResources().getInteger(R.integer.booleantype_true)) {
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    public int getWallpaperLayout() {
        try {
            String strWallpaperLayout = prefs.getString(context.getResources().getString(R.string.sharedpreferences_settingswallpaperlayout_key));
            if (strWallpaperLayout != null && !strWallpaperLayout.isEmpty()) {
                return Integer.parseInt(strWallpaperLayout);
            }
        } catch (Exception ignored) {}
        return 0;
    }

    // Setter settings
    public void setHome(int home) {
        // Stored as decimal text so that Integer.parseInt in the getter can read it back; for
        // example, 3 is saved as "3".
        try {
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingshome_key), String.valueOf(home));
        } catch (Exception ignored) {}
    }

    public void setHomeScreenLayout(int homeScreenLayout) {
        try {
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingshomescreenlayout_key), String.valueOf(homeScreenLayout));
        } catch (Exception ignored) {}
    }

    /**
     * Values other than 1 and 2 are accepted here, and isDarkMode reads them as light.
     */
    public void setNightMode(int nightMode) {
        try {
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsintnightmode_key), String.valueOf(nightMode));
        } catch (Exception ignored) {}
    }

    public void setMockupLayout(int mockupLayout) {
        try {
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsmockuplayout_key), String.valueOf(mockupLayout));
        } catch (Exception ignored) {}
    }

    public void setNotificationApprove(boolean notificationApprove) {
        try {
            // Booleans are saved as the string form of the booleantype_true or booleantype_false
            // resource, which is exactly what the getters compare with. The two resources must
            // differ for a stored false to read back as false.
            int intNotificationApprove = (notificationApprove ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationapprove_key), String.valueOf(intNotificationApprove));
        } catch (Exception ignored) {}
    }

    public void setNotificationBestContents(boolean notificationBestContents) {
        try {
            int intNotificationBestContents = (notificationBestContents ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationbestcontents_key), String.valueOf(intNotificationBestContents));
        } catch (Exception ignored) {}
    }

    public void setNotificationComments(boolean notificationComments) {
        try {
            int intNotificationComments = (notificationComments ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationcomments_key), String.valueOf(intNotificationComments));
        } catch (Exception ignored) {}
    }

    public void setNotificationDownloadSave(boolean notificationDownloadSave) {
        try {
            int intNotificationDownloadSave = (notificationDownloadSave ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationdownloadsave_key), String.valueOf(intNotificationDownloadSave));
        } catch (Exception ignored) {}
    }

    public void setNotificationFollower(boolean notificationFollower) {
        try {
            int intNotificationFollower = (notificationFollower ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationfollower_key), String.valueOf(intNotificationFollower));
        } catch (Exception ignored) {}
    }

    public void setNotificationLike(boolean notificationLike) {
        try {
            int intNotificationLike = (notificationLike ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationlike_key), String.valueOf(intNotificationLike));
        } catch (Exception ignored) {}
    }

    public void setNotificationMentions(boolean notificationMentions) {
        try {
            int intNotificationMentions = (notificationMentions ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsnotificationmentions_key), String.valueOf(intNotificationMentions));
        } catch (Exception ignored) {}
    }

    public void setRingtonesLayout(int ringtonesLayout) {
        try {
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingsringtoneslayout_key), String.valueOf(ringtonesLayout));
        } catch (Exception ignored) {}
    }

    public void setSendError(boolean sendError) {
        // After setSendError(false), the flag reads the same as an unset key, since both give
        // false.
        try {
            int intSendError = (sendError ? context.getResources().getInteger(R.integer.booleantype_true) :
                    context.getResources().getInteger(R.integer.booleantype_false));
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingssenderror_key), String.valueOf(intSendError));
        } catch (Exception ignored) {}
    }

    public void setWallpaperLayout(int wallpaperLayout) {
        try {
            // No validation is done; any int round-trips through getWallpaperLayout.
            prefs.putString(context.getResources().getString(R.string.sharedpreferences_settingswallpaperlayout_key), String.valueOf(wallpaperLayout));
        } catch (Exception ignored) {}
    }

    // The same settings under the other names the screens read them by.
    public boolean isDarkTheme() { return isDarkMode(); }
    /**
     * get_nightmode returns the resolved dark or light answer from isDarkMode, not the stored int
     * that getNightMode returns.
     */
    public boolean get_nightmode() { return isDarkMode(); }
    /**
     * Both navigation names read the home setting, so they always agree. The same holds for the
     * two layout names, which are backed by the ringtones layout.
     */
    public int getCloseMode() { return getHome(); }
    public int getBackNavigationMode() { return getHome(); }
    public int getLayoutType() { return getRingtonesLayout(); }
    public int getLayoutMode() { return getRingtonesLayout(); }
    /**
     * Reports only the download-save notification flag, so it is true by default and ignores every
     * other notification flag.
     */
    public boolean isNotificationEnabled() { return getNotificationDownloadSave(); }
}
