/*
 * Persists one last-edit refresh time for comments as a decimal string in a TimestampedPreferences
 * file named by a string resource. The constructor opens the file once, setLastEditRefresh writes
 * the value and getLastEditRefresh parses it back; getRefreshTime is a second name for the getter.
 * Each method logs its failures and turns them into a no-op or a zero result.
 */
package comment;

import app.core.ErrorLogger;
import app.core.TimestampedPreferences;

import android.content.Context;

import com.garmera.creative.R;

public class CommentRefreshStore {

    private final Context context;

    private TimestampedPreferences refreshPrefs;

    public CommentRefreshStore(Context current) {

        this.context = current;

        try {
            // If this fails, refreshPrefs stays null; later calls then throw inside their own try,
            // and the getter returns 0.
            this.refreshPrefs = new TimestampedPreferences(this.context, this.context.getResources().getString(R.string.sharedpreferences_commentrefresh_file));

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentRefresh", "ClsCommentRefresh", ex.getMessage(), 0, false, 3);

        }
    }

    public long getLastEditRefresh() {

        try {

            // A missing or empty entry reads as 0, so a store that was never written reports the
            // earliest possible time; a non-numeric entry makes parseLong throw, and the catch
            // also returns 0.
            String refreshHistoryString = this.refreshPrefs.getString(this.context.getResources().getString(R.string.sharedpreferences_commentrefresh_key));

            if (refreshHistoryString != null && (!refreshHistoryString.isEmpty())) {
                return Long.parseLong(refreshHistoryString);
            } else {
                return 0;
            }

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentRefresh", "get_lasteditrefresh", ex.getMessage(), 0, false, 3);

            return 0;

        }

    }

    public void setLastEditRefresh(long value) {

        try {

            this.refreshPrefs.putString(this.context.getResources().getString(R.string.sharedpreferences_commentrefresh_key), String.valueOf(value));

        } catch (Exception ex) {

            ErrorLogger error = new ErrorLogger();

            error.logError(this.context, "ClsCommentRefresh", "set_lasteditrefresh", ex.getMessage(), 0, false, 3);

        }

    }

    // TraceTags reads the edit timestamp under this name.
    public long getRefreshTime() { return getLastEditRefresh(); }
}
