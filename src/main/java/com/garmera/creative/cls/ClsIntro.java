/*
 * Records in its own preferences file whether the intro has been shown, storing the
 * booleantype_true integer resource as the marker. Every failure is swallowed silently, with no
 * error report.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;

public class ClsIntro {

    private final Context context;
    private ClsBaseSharedPreferences basesharedpreferences;

    public ClsIntro(Context context) {
        this.context = context;

        try {
            this.basesharedpreferences = new ClsBaseSharedPreferences(this.context, context.getResources().getString(R.string.sharedpreferences_intro_file));
        } catch (Exception e) {}
    }

    /**
     * Returns true only when the stored string parses to exactly that marker; null, empty, another
     * number or a parse error all give false.
     */
    public boolean get_intro() {

            boolean introshown = false;

            try {

                String intro = this.basesharedpreferences.get_value(this.context.getResources().getString(R.string.sharedpreferences_intro_key));

                if (intro != null) {
                    if (!intro.isEmpty()) {
                        if (Integer.parseInt(intro) == this.context.getResources().getInteger(R.integer.booleantype_true)) {
                            introshown = true;
                        }
                    }
                }

            } catch (Exception e) {}

            return introshown;

    }

    /**
     * Writes the marker as a decimal string; nothing in this class clears it again.
     */
    public void set_intro() {

        try {
            this.basesharedpreferences.set_value(this.context.getResources().getString(R.string.sharedpreferences_intro_key),String.valueOf(this.context.getResources().getInteger(R.integer.booleantype_true)));
        } catch (Exception e) {}

    }

}
