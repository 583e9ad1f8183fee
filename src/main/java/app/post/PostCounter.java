/*
 * Keeps a single counter in a timestamped preference file, stored as a decimal string.
 * addDownloadCount reads it, adds one and writes it back, and resetDownloadCount writes 0.
 * isShowLimitExceeded and isDownloadLimitReached compare the stored value with the
 * postcounter_showlimit and postcounter_downloadcount resources.
 */
package app.post;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class PostCounter {

    private final Context context;
    private TimestampedPreferences prefs;

    public PostCounter(Context context) {

        this.context = context;

        try {
            this.prefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_postcounter_file));

        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "ClsPostCounter", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing or empty value reads as 0. A value that Integer.parseInt rejects is logged and
     * also reads as 0, so the next addDownloadCount writes 1.
     */
    private int getDownloadCount() {
        int downloadCount = 0;
        try {
            String prefsDownloadCount = this.prefs.getString(this.context.getResources().getString(R.string.sharedpreferences_postcounter_key));
            if(prefsDownloadCount != null && !prefsDownloadCount.isEmpty()) {
                downloadCount = Integer.parseInt(prefsDownloadCount);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "get_downloadcount", e.getMessage(), 0, false, 3);
        }
        return downloadCount;
    }

    private void setDownloadCount(int downloadCount) {
        try {
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_postcounter_key), String.valueOf(downloadCount));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "set_downloadcount", e.getMessage(), 0, false, 3);
        }
    }

    public void addDownloadCount() {
        try {
            this.setDownloadCount(this.getDownloadCount() + 1);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "add_downloadcount", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isShowLimitExceeded() {
        boolean exceeded = false;
        try {
            // Both limit checks use >=, so a limit of 5 is met once the count reaches 5.
            if(this.getDownloadCount() >= this.context.getResources().getInteger(R.integer.postcounter_showlimit)) {
                exceeded = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }
        return exceeded;
    }

    public void resetDownloadCount() {
        try {
            this.setDownloadCount(0);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isDownloadLimitReached() {
        boolean showPost = false;
        try {
            if(this.getDownloadCount() >= this.context.getResources().getInteger(R.integer.postcounter_downloadcount)) {
                showPost = true;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsPostCounter", "to_show", e.getMessage(), 0, false, 3);
        }
        return showPost;
    }

}
