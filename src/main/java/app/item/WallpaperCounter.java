/*
 * Tracks official wallpaper sets and user downloads in one preference file, with each value stored
 * as a decimal string and read back as 0 when missing or unparsable. Official sets keep a lifetime
 * count and a count inside a time window that starts at a stored timestamp; addOfficial opens a
 * new window once the period resource has passed. canSetOfficial caps sets inside a window,
 * shouldShow and exceededShowLimit compare totals with resource thresholds, and the reset methods
 * zero them. Every failure is logged and swallowed, leaving defaults.
 */
package app.item;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class WallpaperCounter {

    private final Context context;
    private TimestampedPreferences counterPrefs;

    public WallpaperCounter(Context c) {
        context = c;

        try {
            counterPrefs = new TimestampedPreferences(c, context.getResources().getString(R.string.sharedpreferences_wallpapercounter_file));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "ClsWallpaperCounter", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Also sets the window start to 0, so the next addOfficial or canSetOfficial sees the window
     * as elapsed as long as the current time exceeds the period.
     */
    public void reset() {
        try {
            resetOfficial();
            setOfficialPeriod(0);
            setFirstOfficialPeriod(0L);

            resetUser();
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    public void resetUser() {
        try {
            setDownloadUserCount(0);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "reset_user", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Zeroes only the lifetime official count; the window count and its start stay, so
     * canSetOfficial is unaffected.
     */
    public void resetOfficial() {
        try {
            setOfficialCount(0);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "reset_garmera", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Example: for period P and a window started at T, a set at T+P or later restarts the window
     * at now with count 0 and then counts this set as 1; a set before T+P adds 1 to the window
     * count. The lifetime count rises by 1 either way.
     */
    public void addOfficial() {
        try {
            long firstTime = getFirstOfficialPeriod();
            long currentTime = System.currentTimeMillis();

            // The resource period is compared with a difference of System.currentTimeMillis
            // values, so it acts as milliseconds; being an int resource, it cannot exceed about
            // 24.8 days.
            if ((currentTime - firstTime) >= context.getResources().getInteger(R.integer.wallpapercounter_setkubixperiod)) {
                firstTime = System.currentTimeMillis();

                setFirstOfficialPeriod(firstTime);
                setOfficialPeriod(0);
            }

            incrementOfficialPeriod();
            incrementOfficialCount();
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "add_setkubix", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing or unparsable stored value reads as 0, so the first call after that stores 1.
     */
    public void incrementDownloadUserCount() {
        try {
            int usercount = getDownloadUserCount();

            setDownloadUserCount(usercount + 1);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "add_setdownloadusercount", e.getMessage(), 0, false, 3);
        }
    }

    private void incrementOfficialCount() {
        try {
            int officialcount = getOfficialCount();

            setOfficialCount(officialcount + 1);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "add_setkubixcount", e.getMessage(), 0, false, 3);
        }
    }

    private void incrementOfficialPeriod() {
        try {
            int officialperiod = getOfficialPeriod();

            setOfficialPeriod(officialperiod + 1);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "add_setkubixperiod", e.getMessage(), 0, false, 3);
        }
    }

    public boolean canSetOfficial() {
        boolean canset = true;

        try {
            long firstTime = getFirstOfficialPeriod();
            long currentTime = System.currentTimeMillis();

            // Refuses only while the window is still open and its count has reached the max; once
            // the period has passed a set is allowed even before addOfficial restarts the window.
            // An error leaves the default true.
            if ((currentTime - firstTime) < context.getResources().getInteger(R.integer.wallpapercounter_setkubixperiod)) {
                if (getOfficialPeriod() >= context.getResources().getInteger(R.integer.wallpapercounter_setkubixmaxcount)) {
                    canset = false;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "check_setkubix", e.getMessage(), 0, false, 3);
        }

        return canset;
    }

    /**
     * Uses the show-limit resource, a separate threshold from the one shouldShow uses for user
     * downloads; errors give false.
     */
    public boolean exceededShowLimit() {
        boolean exceed = false;

        try {
            int downloadusercount = getDownloadUserCount();
            int maxcount = context.getResources().getInteger(R.integer.wallpapercounter_showlimit);

            if (downloadusercount >= maxcount) {
                exceed = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }

        return exceed;
    }

    /**
     * The official branch reads the lifetime count, not the window count, so once it reaches the
     * threshold it stays true until resetOfficial zeroes it. Both branches use >=, so a count
     * equal to the threshold already shows.
     */
    public boolean shouldShow(boolean official) {
        boolean toshow = false;

        try {
            if (official == true) {
                int officialcount = getOfficialCount();
                int maxcount = context.getResources().getInteger(R.integer.wallpapercounter_setkubixcount);

                if (officialcount >= maxcount) {
                    toshow = true;
                }
            } else {
                int downloadusercount = getDownloadUserCount();
                int maxcount = context.getResources().getInteger(R.integer.wallpapercounter_setdownloadusercount);

                if (downloadusercount >= maxcount) {
                    toshow = true;
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "to_show", e.getMessage(), 0, false, 3);
        }

        return toshow;
    }

    private void setDownloadUserCount(int i) {
        try {
            counterPrefs.putString(context.getResources().getString(R.string.sharedpreferences_postcountersetdownloadusercount_key), String.valueOf(i));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "set_setdownloadusercount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Public, unlike the other setters here, so callers can write the lifetime official count
     * directly.
     */
    public void setOfficialCount(int i) {
        try {
            counterPrefs.putString(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixcount_key), String.valueOf(i));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "set_setkubixcount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Only the class itself writes the window count: to 0 on reset or a new window, and one up per
     * addOfficial.
     */
    private void setOfficialPeriod(int i) {
        try {
            counterPrefs.putString(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixperiod_key), String.valueOf(i));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "set_setkubixperiod", e.getMessage(), 0, false, 3);
        }
    }

    private void setFirstOfficialPeriod(long l) {
        try {
            counterPrefs.putString(context.getResources().getString(R.string.sharedpreferences_postcounterfirstsetkubixperiod_key), String.valueOf(l));
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "set_firstsetkubixperiod", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Integer.parseInt throws on a non-numeric value; the catch logs it and the method returns 0.
     */
    private int getDownloadUserCount() {
        int i = 0;

        try {
            String text = counterPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_postcountersetdownloadusercount_key));

            if (text != null && (!text.isEmpty())) {
                i = Integer.parseInt(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "get_setdownloadusercount", e.getMessage(), 0, false, 3);
        }

        return i;
    }

    private int getOfficialCount() {
        int i = 0;

        try {
            String text = counterPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixcount_key));

            if (text != null && (!text.isEmpty())) {
                i = Integer.parseInt(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "get_setkubixcount", e.getMessage(), 0, false, 3);
        }

        return i;
    }

    private int getOfficialPeriod() {
        int i = 0;

        try {
            String text = counterPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_postcountersetkubixperiod_key));

            if (text != null && (!text.isEmpty())) {
                i = Integer.parseInt(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "get_setkubixperiod", e.getMessage(), 0, false, 3);
        }

        return i;
    }

    /**
     * A missing start reads as 0, which puts the window start at the epoch.
     */
    private long getFirstOfficialPeriod() {
        long l = 0L;

        try {
            String text = counterPrefs.getString3(context.getResources().getString(R.string.sharedpreferences_postcounterfirstsetkubixperiod_key));

            if (text != null && (!text.isEmpty())) {
                l = Long.parseLong(text);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsWallpaperCounter", "get_firstsetkubixperiod", e.getMessage(), 0, false, 3);
        }

        return l;
    }

    // the same counters under the names the fullscreen pager calls (a premium credit is an
    // official set, a free one a user download)
    public void addPremiumCredit() { addOfficial(); }
    /**
     * addFreeCredit counts one user download.
     */
    public void addFreeCredit() { incrementDownloadUserCount(); }
    public boolean hasPremiumCredit() { return canSetOfficial(); }
    public boolean needsAd(boolean official) { return shouldShow(official); }
    /**
     * usePremiumCredit zeroes only the lifetime official count, so hasPremiumCredit still follows
     * the current window.
     */
    public void usePremiumCredit() { resetOfficial(); }
    /**
     * useFreeCredit zeroes the user download count, which both exceededShowLimit and the user
     * branch of shouldShow read.
     */
    public void useFreeCredit() { resetUser(); }
    /**
     * useInterstitial compares the user download count with the show limit.
     */
    public boolean useInterstitial() { return exceededShowLimit(); }
}
