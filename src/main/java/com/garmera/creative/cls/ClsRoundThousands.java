/*
 * Formats a count for display. Values of 1000 and above become thousands with at most one decimal
 * and a "K" suffix, so 1500 gives "1.5K" and 2000 gives "2K". Values up to 999 are returned as
 * plain digits. Millions stay in K, so 1500000 gives "1500K".
 */
package com.garmera.creative.cls;

import android.content.Context;

import java.text.DecimalFormat;

public class ClsRoundThousands {

    //round the value over 1000.
    public static String get_roundthousands(Context context, int number) {

        String decimalvalue = String.valueOf(number);

        if (number > 999) {
            double tempvalue = number / 1000.0;
            try {
                // The "#" in "0.#" drops a trailing zero, and DecimalFormat rounds half-even by
                // default, so 1250 gives "1.2K".
                DecimalFormat decimalformat = new DecimalFormat("0.#");
                decimalvalue = decimalformat.format(tempvalue) + "K";
            } catch (Exception e) {
                new ClsError().add_error(context, "ClsRoundThousands", "get_roundthousands", e.getMessage(), 0, false, 3);
            }
        }

        return decimalvalue;
    }
}
