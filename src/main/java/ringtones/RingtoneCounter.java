/*
 * Keeps a download count as a decimal string in one preferences file and compares it with two
 * integer resource thresholds. incrementDownloadCount reads the count, adds one and writes it
 * back, and resetDownloadCount writes 0. reachedShowLimit and isDueForShow both use >= against
 * different thresholds. Failures are logged and give false or 0.
 */
package ringtones;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class RingtoneCounter {
    private final Context context;
    /**
     * Null if the constructor failed; each method then catches the resulting exception and logs
     * it.
     */
    private TimestampedPreferences prefs;

    public RingtoneCounter(Context context) {
        this.context = context;
        try {
            this.prefs = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_ringtonescounter_file));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "ClsRingtonesCounter", e.getMessage(), 0, false, 3);
        }
    }

    private int readDownloadCount() {
        try {
            String value = this.prefs.getString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescounter_key));
            // A missing or empty value counts as 0. A value that Integer.parseInt rejects is
            // logged and also gives 0.
            return (value == null || value.isEmpty()) ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "get_setdownloadcount", e.getMessage(), 0, false, 3);
            return 0;
        }
    }

    private void writeDownloadCount(int i) {
        try {
            this.prefs.putString(this.context.getResources().getString(R.string.sharedpreferences_ringtonescounter_key), String.valueOf(i));
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "set_setdownloadcount", e.getMessage(), 0, false, 3);
        }
    }

    public void incrementDownloadCount() {
        try {
            // Example: a stored "4" becomes "5". An unparsable value reads as 0, so the count
            // restarts at "1".
            writeDownloadCount(readDownloadCount() + 1);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "add_setdownloadcount", e.getMessage(), 0, false, 3);
        }
    }

    public boolean reachedShowLimit() {
        try {
            return readDownloadCount() >= this.context.getResources().getInteger(R.integer.ringtonescounter_showlimit);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
            return false;
        }
    }

    public void resetDownloadCount() {
        try {
            // Writes the string "0" instead of removing the key; reads treat the two the same way.
            writeDownloadCount(0);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    public boolean isDueForShow() {
        try {
            // Uses the same count as reachedShowLimit, compared against
            // ringtonescounter_setdownloadcount instead of the show limit.
            return readDownloadCount() >= this.context.getResources().getInteger(R.integer.ringtonescounter_setdownloadcount);
        } catch (Exception e) {
            new ErrorLogger().logError(this.context, "ClsRingtonesCounter", "to_show", e.getMessage(), 0, false, 3);
            return false;
        }
    }
}
