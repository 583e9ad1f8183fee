/*
 * Remembers whether the intro has been seen by storing the resource value booleantype_true as a
 * string under one key in an EncryptedPreferences file named by resources. Exceptions are
 * swallowed, so any failure reads as not seen and a failed write is silently lost.
 */
package app.core;

import android.content.Context;

import com.garmera.creative.R;

public class IntroState {

    private final Context context;
    private EncryptedPreferences prefs;

    public IntroState(Context c) {
        this.context = c;
        try {
            String file = c.getResources().getString(R.string.sharedpreferences_intro_file);
            this.prefs = new EncryptedPreferences(c, file);
        } catch (Exception ignored) {
        }
    }

    public boolean isIntroSeen() {
        try {
            String pref = this.context.getResources().getString(R.string.sharedpreferences_intro_key);
            String value = this.prefs.getString(pref);
            // Only an exact match with booleantype_true counts as seen; an absent, empty or
            // different number gives false, and a non-numeric one throws and falls through to
            // false.
            return value != null && !value.isEmpty() && Integer.parseInt(value) == this.context.getResources().getInteger(R.integer.booleantype_true);
        } catch (Exception ignored) {
        }

        return false;
    }

    public void markIntroSeen() {
        try {
            String pref = this.context.getResources().getString(R.string.sharedpreferences_intro_key);
            this.prefs.putString(pref, String.valueOf(this.context.getResources().getInteger(R.integer.booleantype_true)));
        } catch (Exception ignored) {
        }
    }
}
