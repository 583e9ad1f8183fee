/*
 * Shortens values above 999 to thousands with at most one decimal and a K: 1234 gives 1.234 and
 * "1.2K", 1000 gives "1K". Values of 999 and below, negatives included, stay as plain digits.
 */
package app.core;

import android.content.Context;

import java.text.DecimalFormat;

public abstract class ThousandsFormatter {

    public static String formatThousands(Context context, int value) {
        String result = String.valueOf(value);
        if (value > 999) {
            double rounded = (double) value / 1000;
            try {
                DecimalFormat decimalFormat = new DecimalFormat("0.#");
                result = decimalFormat.format(rounded) + "K";
            } catch (Exception e) {
                new ErrorLogger().logError(context, "ClsRoundThousands", "get_roundthousands", e.getMessage(), 0, false, 3);
            }
        }
        return result;
    }

}
