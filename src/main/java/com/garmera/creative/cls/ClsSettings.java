/*
 * Keeps user preferences as strings in a ClsBaseSharedPreferences store opened on the settings
 * file named by a string resource, and reads them back as ints or booleans. Every getter looks up
 * its key from resources, parses a non-empty stored string and otherwise returns a fixed default.
 * Every setter formats its argument with String.valueOf and stores it under the same key. Booleans
 * are kept as the integer resources booleantype_true and booleantype_false rather than as text.
 * All access sits in catch-all blocks, so a failed read returns the default and a failed write is
 * dropped.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.res.Configuration;

import com.garmera.creative.R;

public class ClsSettings {

    /**
     * Values of the stored night-mode integer; get_nightmode turns each into a boolean, and any
     * other stored number counts as off.
     */
    public static final int NIGHTMODE_FALSE = 0;
    public static final int NIGHTMODE_TRUE = 1;
    public static final int NIGHTMODE_AUTO = 2;

    /**
     * Values for the stored home choice returned by get_home; neither get_home nor set_home checks
     * the range, so a stored 7 comes back as 7.
     */
    public static final int HOME_COMMUNITY = 0;
    public static final int HOME_WALLPAPER = 1;
    public static final int HOME_RINGTONES = 2;
    public static final int HOME_HOMESCREEN = 3;
    public static final int HOME_MOCKUP = 4;

    /**
     * Supplies the resource keys for every setting and, in auto night mode, the current
     * configuration's uiMode.
     */
    private final Context context;
    /**
     * Stays null when its construction throws; each later get_value or set_value then throws
     * inside the callers' try blocks, so getters return their defaults and setters write nothing.
     */
    private ClsBaseSharedPreferences basesharedpreferences;

    public ClsSettings(Context context) {

        this.context = context;

        try {

            // Opened once here and reused by all getters and setters of this instance.
            basesharedpreferences = new ClsBaseSharedPreferences(context, context.getResources().getString(R.string.sharedpreferences_settings_file));

        }
        catch(Exception ignored) {}

    }

    /**
     * Resolves the stored mode to the effective one: stored 2 (AUTO) with the device in night mode
     * gives true, stored 2 in day mode gives false, and stored 0 gives false.
     */
    public boolean get_nightmode() {

        // Starts false, so an exception or an unknown mode value means the day theme.
        boolean nightmode = false;

        try {

            // Reads through the method below so that an unset value already arrives as
            // NIGHTMODE_AUTO.
            int get_intnightmode = get_intnightmode();

            if (get_intnightmode == NIGHTMODE_TRUE) {

                nightmode = true;

            } else if (get_intnightmode == NIGHTMODE_AUTO && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {

                // auto mode follows the system night mode
                nightmode = true;

            }

        } catch (Exception ignored) {}

        return nightmode;

    }

    /**
     * Returns the raw stored mode without resolving AUTO; an absent, empty or non-numeric value
     * yields NIGHTMODE_AUTO, so with nothing stored the app follows the system setting.
     */
    public int get_intnightmode() {

        int intnightmode = NIGHTMODE_AUTO;

        try {

            String nightmodesetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsintnightmode_key));

            if (nightmodesetting != null && !nightmodesetting.isEmpty()) {

                // parseInt throws on non-numeric text, and the catch then leaves the AUTO default
                // in place.
                intnightmode = Integer.parseInt(nightmodesetting);

            }

        } catch (Exception ignored) {}

        return intnightmode;

    }

    /**
     * Stores any int without checking it against the NIGHTMODE constants; get_nightmode treats a
     * value outside them as off.
     */
    public void set_intnightmode(int intnightmode) {

        try {

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsintnightmode_key), String.valueOf(intnightmode));

        } catch (Exception ignored) {}

    }

    /**
     * Returns the stored wallpaper layout number, or 0 when the key is unset, empty or not a
     * number.
     */
    public int get_wallpaperlayout() {

        // 0 is also what the caller gets if the store is missing or parsing throws.
        int wallpaperlayout = 0;

        try {

            String wallpaperlayoutsetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingswallpaperlayout_key));

            if (wallpaperlayoutsetting != null && !wallpaperlayoutsetting.isEmpty()) {

                wallpaperlayout = Integer.parseInt(wallpaperlayoutsetting);

            }

        } catch (Exception ignored) {}

        return wallpaperlayout;

    }

    /**
     * Writes the number as decimal text, which get_wallpaperlayout parses back to the same int.
     */
    public void set_wallpaperlayout(int wallpaperlayout) {

        try {

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingswallpaperlayout_key), String.valueOf(wallpaperlayout));

        } catch (Exception ignored) {}

    }

    /**
     * Same read pattern as the wallpaper layout, with its own resource key and a default of 0.
     */
    public int get_ringtoneslayout() {

        int ringtoneslayout = 0;

        try {

            String ringtoneslayoutsetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsringtoneslayout_key));

            if (ringtoneslayoutsetting != null && !ringtoneslayoutsetting.isEmpty()) {

                ringtoneslayout = Integer.parseInt(ringtoneslayoutsetting);

            }

        } catch (Exception ignored) {}

        return ringtoneslayout;

    }

    /**
     * Stored as decimal text under the ringtones layout key; nothing is written if the store or
     * resource lookup fails.
     */
    public void set_ringtoneslayout(int ringtoneslayout) {

        try {

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsringtoneslayout_key), String.valueOf(ringtoneslayout));

        } catch (Exception ignored) {}

    }

    /**
     * Returns the stored home screen layout number, defaulting to 0 on an unset, empty or
     * non-numeric value.
     */
    public int get_homescreenlayout() {

        int homescreenlayout = 0;

        try {

            String homescreenlayoutsetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingshomescreenlayout_key));

            if (homescreenlayoutsetting != null && !homescreenlayoutsetting.isEmpty()) {

                homescreenlayout = Integer.parseInt(homescreenlayoutsetting);

            }

        } catch (Exception ignored) {}

        return homescreenlayout;

    }

    /**
     * Stores the number unchecked; any int read back later is returned as is.
     */
    public void set_homescreenlayout(int homescreenlayout) {

        try {

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingshomescreenlayout_key), String.valueOf(homescreenlayout));

        } catch (Exception ignored) {}

    }

    /**
     * Returns the stored mockup layout number, defaulting to 0 like the other layout getters.
     */
    public int get_mockuplayout() {

        int mockuplayout = 0;

        try {

            String mockuplayoutsetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsmockuplayout_key));

            if (mockuplayoutsetting != null && !mockuplayoutsetting.isEmpty()) {

                mockuplayout = Integer.parseInt(mockuplayoutsetting);

            }

        } catch (Exception ignored) {}

        return mockuplayout;

    }

    /**
     * Stored as decimal text under the mockup layout key.
     */
    public void set_mockuplayout(int mockuplayout) {

        try {

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsmockuplayout_key), String.valueOf(mockuplayout));

        } catch (Exception ignored) {}

    }

    /**
     * Notification switches default to true, so a category counts as on until something is stored;
     * a stored number other than booleantype_true reads as false.
     */
    public boolean get_notificationnews() {

        // True is also the result when the store is missing or the stored text cannot be parsed.
        boolean notificationnews = true;

        try {

            String notificationnewssetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationnews_key));

            if (notificationnewssetting != null && !notificationnewssetting.isEmpty()) {

                // The comparison uses the same booleantype_true resource the setters write, so a
                // value saved by a setter reads back as the boolean given.
                notificationnews = Integer.parseInt(notificationnewssetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationnews;

    }

    /**
     * Same encoding and default of true as the other notification switches, under the
     * download-save key.
     */
    public boolean get_notificationdownloadsave() {

        boolean notificationdownloadsave = true;

        try {

            String notificationdownloadsavesetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationdownloadsave_key));

            if (notificationdownloadsavesetting != null && !notificationdownloadsavesetting.isEmpty()) {

                notificationdownloadsave = Integer.parseInt(notificationdownloadsavesetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationdownloadsave;

    }

    /**
     * Converts the boolean to booleantype_true or booleantype_false before storing, the encoding
     * every boolean getter here reads.
     */
    public void set_notificationdownloadsave(boolean notificationdownloadsave) {

        try {

            // Both resource integers are read on each call, so the stored number follows whatever
            // the resources define.
            int notificationdownloadsaveinttype = notificationdownloadsave ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationdownloadsave_key), String.valueOf(notificationdownloadsaveinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Reads the follower switch; unset or unparseable means true.
     */
    public boolean get_notificationfollower() {

        boolean notificationfollower = true;

        try {

            String notificationfollowersetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationfollower_key));

            if (notificationfollowersetting != null && !notificationfollowersetting.isEmpty()) {

                notificationfollower = Integer.parseInt(notificationfollowersetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationfollower;

    }

    /**
     * Saves the follower switch as booleantype_true or booleantype_false text.
     */
    public void set_notificationfollower(boolean notificationfollower) {

        try {

            int notificationfollowerinttype = notificationfollower ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationfollower_key), String.valueOf(notificationfollowerinttype));

        } catch (Exception ignored) {}

    }
    /**
     * Reads the like switch; unset or unparseable means true.
     */
    public boolean get_notificationlike() {

        boolean notificationlike = true;

        try {

            String notificationlikesetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationlike_key));

            if (notificationlikesetting != null && !notificationlikesetting.isEmpty()) {

                notificationlike = Integer.parseInt(notificationlikesetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationlike;

    }

    /**
     * Saves the like switch with the same integer encoding.
     */
    public void set_notificationlike(boolean notificationlike) {

        try {

            int notificationlikeinttype = notificationlike ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationlike_key), String.valueOf(notificationlikeinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Reads the approve switch; unset or unparseable means true.
     */
    public boolean get_notificationapprove() {

        boolean notificationapprove = true;

        try {

            String notificationapprovesetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationapprove_key));

            if (notificationapprovesetting != null && !notificationapprovesetting.isEmpty()) {

                notificationapprove = Integer.parseInt(notificationapprovesetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationapprove;

    }

    /**
     * Saves the approve switch with the same integer encoding.
     */
    public void set_notificationapprove(boolean notificationapprove) {

        try {

            int notificationapproveinttype = notificationapprove ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationapprove_key), String.valueOf(notificationapproveinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Reads the comments switch; unset or unparseable means true.
     */
    public boolean get_notificationcomments() {

        boolean notificationcomments = true;

        try {

            String notificationcommentssetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationcomments_key));

            if (notificationcommentssetting != null && !notificationcommentssetting.isEmpty()) {

                notificationcomments = Integer.parseInt(notificationcommentssetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationcomments;

    }

    /**
     * Saves the comments switch with the same integer encoding.
     */
    public void set_notificationcomments(boolean notificationcomments) {

        try {

            int notificationcommentsinttype = notificationcomments ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationcomments_key), String.valueOf(notificationcommentsinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Reads the mentions switch; unset or unparseable means true.
     */
    public boolean get_notificationmentions() {

        boolean notificationmentions = true;

        try {

            String notificationmentionssetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationmentions_key));

            if (notificationmentionssetting != null && !notificationmentionssetting.isEmpty()) {

                notificationmentions = Integer.parseInt(notificationmentionssetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationmentions;

    }

    /**
     * Saves the mentions switch with the same integer encoding.
     */
    public void set_notificationmentions(boolean notificationmentions) {

        try {

            int notificationmentionsinttype = notificationmentions ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationmentions_key), String.valueOf(notificationmentionsinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Reads the quotes switch; unset or unparseable means true.
     */
    public boolean get_notificationquotes() {

        boolean notificationquotes = true;

        try {

            String notificationquotessetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationquotes_key));

            if (notificationquotessetting != null && !notificationquotessetting.isEmpty()) {

                notificationquotes = Integer.parseInt(notificationquotessetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationquotes;

    }

    /**
     * Reads the best-contents switch; unset or unparseable means true.
     */
    public boolean get_notificationbestcontents() {

        boolean notificationbestcontents = true;

        try {

            String notificationbestcontentssetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationbestcontents_key));

            if (notificationbestcontentssetting != null && !notificationbestcontentssetting.isEmpty()) {

                notificationbestcontents = Integer.parseInt(notificationbestcontentssetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return notificationbestcontents;

    }

    /**
     * Saves the best-contents switch with the same integer encoding.
     */
    public void set_notificationbestcontents(boolean notificationbestcontents) {

        try {

            int notificationbestcontentsinttype = notificationbestcontents ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingsnotificationbestcontents_key), String.valueOf(notificationbestcontentsinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Unlike the notification switches, this one defaults to false, so it stays off until a true
     * is stored.
     */
    public boolean get_senderror() {

        // An exception during the read also leaves it false.
        boolean senderror = false;

        try {

            String senderrorsetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingssenderror_key));

            if (senderrorsetting != null && !senderrorsetting.isEmpty()) {

                senderror = Integer.parseInt(senderrorsetting) == context.getResources().getInteger(R.integer.booleantype_true);

            }

        } catch (Exception ignored) {}

        return senderror;

    }

    /**
     * Uses the same booleantype_true or booleantype_false encoding as the notification setters.
     */
    public void set_senderror(boolean senderror) {

        try {

            int senderrorinttype = senderror ? context.getResources().getInteger(R.integer.booleantype_true) : context.getResources().getInteger(R.integer.booleantype_false);
            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingssenderror_key), String.valueOf(senderrorinttype));

        } catch (Exception ignored) {}

    }

    /**
     * Returns the stored home choice; unset or unparseable text yields 0, which equals
     * HOME_COMMUNITY.
     */
    public int get_home() {

        int home = 0;

        try {

            String homesetting = basesharedpreferences.get_value(context.getResources().getString(R.string.sharedpreferences_settingshome_key));

            if (homesetting != null && !homesetting.isEmpty()) {

                home = Integer.parseInt(homesetting);

            }

        } catch (Exception ignored) {}

        return home;

    }

    /**
     * Stores the value without checking it against the HOME constants.
     */
    public void set_home(int home) {

        try {

            basesharedpreferences.set_value(context.getResources().getString(R.string.sharedpreferences_settingshome_key), String.valueOf(home));

        } catch (Exception ignored) {}

    }

    /**
     * This version's settings hold no status-bar choice (AppSettings.useStatusBarColor answers the
     * same), so the screens that ask keep the status bar's colour.
     */
    public boolean get_statusbar() { return true; }
    // The compact community layout (1): no screen in the build stores it, so the standard one (0).
    public int get_communitylayout() { return 0; }
}
