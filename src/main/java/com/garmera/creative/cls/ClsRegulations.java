/*
 * Stores two integer counters in the private "Regulations" shared preferences file. Each getter
 * falls back to its default if reading fails, and each setter silently ignores errors.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsRegulations {

    private SharedPreferences regulations;

    public ClsRegulations(Context context) {
        regulations = context.getSharedPreferences("Regulations", context.MODE_PRIVATE);
    }

    public int get_lastversion() {
        // Defaults to 1 when the key is missing or reading throws.
        int lastversion = 1;

        try {
            lastversion = regulations.getInt("lastversion", 1);
        } catch (Exception ignored) {}

        return lastversion;
    }

    public void set_lastversion(int lastversion) {
        try {
            SharedPreferences.Editor editor = regulations.edit();
            editor.putInt("lastversion", lastversion);
            // apply() writes asynchronously, so a read right after this call still sees the new
            // value in memory.
            editor.apply();
        } catch (Exception ignored) {}
    }

    public int get_readversion() {
        // Defaults to 0 when the key is missing or reading throws, so a fresh install reports 0
        // here and 1 for the last version.
        int readversion = 0;

        try {
            readversion = regulations.getInt("readversion", 0);
        } catch (Exception ignored) {}

        return readversion;
    }

    public void set_readversion(int readversion) {
        try {
            SharedPreferences.Editor editor = regulations.edit();
            editor.putInt("readversion", readversion);
            editor.apply();
        } catch (Exception ignored) {}
    }

    // Intentionally empty.
    public void citrus() {}

}
