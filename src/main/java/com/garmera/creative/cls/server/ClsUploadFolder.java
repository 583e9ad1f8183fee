/*
 * Returns a relative year/month/ folder path built from the device's current calendar, with the
 * month zero-padded to two digits; on any exception it logs the error and returns an empty string.
 */
package com.garmera.creative.cls.server;

import android.content.Context;

import com.garmera.creative.cls.ClsError;

import java.util.Calendar;

public class ClsUploadFolder {

    public static String get_uploadfolder(Context context) {
        String uploadfolder = "";
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Calendar.MONTH is zero-based, so March gives 2, becomes 3, and is padded to 03.
            int imonth = calendar.get(Calendar.MONTH) + 1;
            String smonth = imonth < 10? "0" + imonth : String.valueOf(imonth);

            uploadfolder = calendar.get(Calendar.YEAR) + "/" + smonth + "/";
        }
        catch(Exception e)
        {
            new ClsError().add_error(context, "ClsUploadFolder", "get_uploadfolder", e.getMessage(), 0, false, 3);
            uploadfolder = "";
        }
        return uploadfolder;
    }
}
