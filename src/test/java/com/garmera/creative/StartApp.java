/*
 * Runs the app's start-up path under Robolectric while the test server runs. It creates each
 * content provider the package declares, resolves the launcher activity from a main/launcher
 * intent for the package, builds it, and prints its visible, non-empty text views to standard
 * error. If the screen has a next button, it grants notification permission and clicks it. If an
 * activity was then started, that activity is built from the recorded intent and printed the same
 * way.
 */
package com.garmera.creative;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import server.TestServer;

/**
 * The README's start command: with the server stand-in running, Robolectric launches the
 * manifest's content providers and launcher activity and prints what its screen shows (on standard error, which Maven
 * shows even with -q); a press on the intro's button
 * goes on to the home activity, whose screen is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers as the app starts; Robolectric doesn't.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider class must load by name; asSubclass throws ClassCastException if a
            // class is not a ContentProvider.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Only the first matching activity is used; an empty result would throw
        // IndexOutOfBoundsException.
        ActivityInfo info = found.get(0).activityInfo;
        Class<? extends Activity> launcher = Class.forName(info.name).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent a launcher would send.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print(activity);
        View next = activity.findViewById(R.id.button_next);
        if (next != null) {
            // The permission is granted before the click, so a notification-permission check after
            // the press finds it granted.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            next.performClick();
            ShadowLooper.idleMainLooper();
        }
        // Robolectric records activities this one starts. Null means nothing was started, and then
        // only the launcher screen is printed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            Class<? extends Activity> home = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity homeActivity = Robolectric.buildActivity(home, started).setup().get();
            ShadowLooper.idleMainLooper();
            print(homeActivity);
        }
    }

    private static void print(Activity activity) {
        System.err.println("== " + activity.getClass().getName() + " ==");
        print(activity.getWindow().getDecorView(), activity, "");
    }

    private static void print(View view, Activity activity, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.err.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited depth first in index order, so text prints in layout order.
                print(group.getChildAt(i), activity, indent);
            }
        }
    }
}
