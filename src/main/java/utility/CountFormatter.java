package utility;

import android.content.Context;

import app.core.ThousandsFormatter;

/**
 * ThousandsFormatter under the name the account screens use.
 */
public abstract class CountFormatter extends ThousandsFormatter {

    public static String format(Context context, int value) { return formatThousands(context, value); }
}
