/*
 * Builds a relative "year/month/" folder path from the current local date, with the month padded
 * to two digits. If anything throws, the error is logged and an empty string is returned.
 */
package app.http;

import app.core.ErrorLogger;

import android.content.Context;

import java.util.Calendar;

public abstract class UploadFolder {

    public static String getUploadFolder(Context context){
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added; March gives 2 + 1 = 3.
            int month0 = 1 + calendar.get(Calendar.MONTH);

            String month;
            if (month0 < 10) {
                // Adding the int 0 to a String concatenates, so 3 becomes "03" and the result ends
                // in "/03/".
                month = 0 + String.valueOf(month0);
            } else {
                month = String.valueOf(month0);
            }

            return year + "/" + month + "/";
        }catch (Exception e){
            new ErrorLogger().logError(context, "ClsUploadFolder", "get_uploadfolder", e.getMessage(),0,false, 3);
        }

        return "";
    }
}
