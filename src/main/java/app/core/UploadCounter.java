/*
 * Keeps a persistent upload count in timestamped preferences and compares it with two separate
 * resource thresholds: a show limit and an upload-prompt count. Each check reads the stored value
 * again rather than caching it in memory. Failures are logged without a toast and fall back to 0
 * or false.
 */
package app.core;

import android.content.Context;

import com.garmera.creative.R;

public class UploadCounter {

    private final Context context;
    private TimestampedPreferences counterPreferences;

    public UploadCounter(Context context) {

        this.context = context;

        try
        {
            this.counterPreferences = new TimestampedPreferences(context, context.getResources().getString(R.string.sharedpreferences_uploadcounter_file));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(context, "ClsUploadCounter", "ClsUploadCounter", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * A missing or empty stored value gives 0. An unparsable value also gives 0, with the error
     * logged.
     */
    private int getUploadCount() {

        int uploadcount = 0;

        try
        {
            String uploadCountAux = this.counterPreferences.getString(this.context.getResources().getString(R.string.sharedpreferences_uploadcounter_key));

            if (uploadCountAux != null && !uploadCountAux.isEmpty())
            {
                uploadcount = Integer.parseInt(uploadCountAux);
            }
        }
        catch (Exception e)
        {
            uploadcount = 0;
            new ErrorLogger().logError(this.context, "ClsUploadCounter", "get_uploadcount", e.getMessage(), 0, false, 3);
        }

        return uploadcount;
    }

    private void setUploadCount(int uploadcount) {

        try
        {
            this.counterPreferences.putString(this.context.getResources().getString(R.string.sharedpreferences_uploadcounter_key), String.valueOf(uploadcount));
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsUploadCounter", "set_uploadcount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Reads, increments and writes back the stored count, so a stored "4" becomes "5" and a
     * missing value becomes "1".
     */
    public void addUploadCount() {

        try
        {
            int uploadcount = this.getUploadCount();
            uploadcount++;

            this.setUploadCount(uploadcount);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsUploadCounter", "add_uploadcount", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Reaching the limit counts as exceeding it: with a limit of 3, a count of 3 already returns
     * true.
     */
    public boolean exceededShowLimit() {

        boolean exceededlimit = false;

        try
        {
            int uploadcount = this.getUploadCount();
            int uploadcountlimit = this.context.getResources().getInteger(R.integer.uploadcounter_showlimit);

            if (uploadcount >= uploadcountlimit)
            {
                exceededlimit = true;
            }
        }
        catch (Exception e)
        {
            exceededlimit = false;
            new ErrorLogger().logError(this.context, "ClsUploadCounter", "exceeded_showlimit", e.getMessage(), 0, false, 3);
        }

        return exceededlimit;
    }

    /**
     * Stores "0" rather than removing the key; getUploadCount parses it back as 0.
     */
    public void resetUploadCount() {

        try
        {
            this.setUploadCount(0);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(this.context, "ClsUploadCounter", "reset", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Uses the same reach-or-pass rule as exceededShowLimit, but against the
     * uploadcounter_uploadcount resource.
     */
    public boolean isUploadPromptDue() {

        boolean uploadprompt = false;

        try
        {
            int uploadcount = this.getUploadCount();
            int uploadcountlimit = this.context.getResources().getInteger(R.integer.uploadcounter_uploadcount);

            if (uploadcount >= uploadcountlimit)
            {
                uploadprompt = true;
            }
        }
        catch (Exception e)
        {
            uploadprompt = false;
            new ErrorLogger().logError(this.context, "ClsUploadCounter", "to_show", e.getMessage(), 0, false, 3);
        }

        return uploadprompt;
    }

    // The same calls under the other names the screens use.
    public void increase() { addUploadCount(); }
    public void reset() { resetUploadCount(); }
    /**
     * Unlike TraceUploadLimiter.isLimitReached, this uses the local show limit; both interstitial
     * aliases below use the prompt threshold.
     */
    public boolean isLimitReached() { return exceededShowLimit(); }
    public boolean isInterstitialDue() { return isUploadPromptDue(); }
    public boolean isInterstitialRequired() { return isUploadPromptDue(); }
}
