/*
 * Stand-in for PiracyChecker (not served by the registry). There is no licence server here, so the
 * check ALWAYS refuses: start() calls the callback's doNotAllow on the main thread, whatever was
 * enabled. Nothing lets it pass.
 */
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

public class PiracyChecker {

    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
    }

    public PiracyChecker enableGooglePlayLicensing(String licenseKeyBase64) {
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        if (callback != null) {
            PiracyCheckerCallback refused = callback;
            new Handler(Looper.getMainLooper()).post(() -> refused.doNotAllow(PiracyCheckerError.NOT_LICENSED, null));
        }
    }
}
