/*
 * Holds static pairs that check and request runtime permissions: storage writing, media images,
 * audio, notifications, contact reading and writing, and system settings writing. Each check
 * returns the grant state only on the API levels its version test selects. On other levels, and
 * after any caught exception, it returns true. Each request asks only on those same levels, using
 * a request code from integer resources, so the answer reaches the activity's permission-result
 * callback under that code. Settings writing instead opens a system settings screen through an
 * ActivityResultLauncher the caller supplies.
 */
package com.garmera.creative.cls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garmera.creative.R;

public class ClsPermissionUtility {

    /**
     * STORAGE
     **/

    //check the permission to write to the external storage.
    public static boolean check_writestorage(Context context) {

        try {
            // Checked only from API 23 through 32. On API 33 and above, this method returns true
            // without asking the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 32) {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_writestorage", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to write to the external storage.
    public static void request_writestorage(Activity activity) {
        try {

            // Uses the same version range as check_writestorage, so no request is made where the
            // check already reports true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 32) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.getResources().getInteger(R.integer.requestcode_writestorage));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_writestorage", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * IMAGES
     **/

    //check the permission to read the images.
    public static boolean check_readimages(Context context) {

        try {
            // READ_MEDIA_IMAGES exists only from API 33. Below that, this method returns true with
            // no check of its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_readimages", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to read the images.
    public static void request_readimages(Activity activity) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                // The request code from resources lets the result callback tell this request apart
                // from the others in this class.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        activity.getResources().getInteger(R.integer.requestcode_readimages));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_readimages", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * AUDIO
     **/

    //check the permission to read audio.
    public static boolean check_readaudio(Context context) {

        try {
            // Same API 33 gate as images. Older devices report true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_readaudio", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to read audio.
    public static void request_readaudio(Activity activity) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                        activity.getResources().getInteger(R.integer.requestcode_readaudio));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_readaudio", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * NOTIFICATIONS
     **/

    //check the permission to post the notifications.
    public static boolean check_postnotifications(Context context) {

        try {
            // Notification permission is checked only from API 33. Below that, this method reports
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_postnotifications", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to post the notifications.
    public static void request_postnotifications(Activity activity) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        activity.getResources().getInteger(R.integer.requestcode_postnotifications));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_postnotifications", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * CONTACTS
     **/

    //check the permission to read the contacts.
    public static boolean check_readcontacts(Context context) {

        try {
            // Contacts are checked from API 23, the level where runtime permissions begin. Below
            // it, this method returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_readcontacts", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to read the contacts.
    public static void request_readcontacts(Activity activity) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        activity.getResources().getInteger(R.integer.requestcode_readcontacts));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_readcontacts", e.getMessage(), 2, false, 3);
        }
    }

    //check the permission to write the contacts.
    public static boolean check_writecontacts(Context context) {

        try {
            // Same API 23 gate as reading contacts, but for write access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_writecontacts", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to write the contacts.
    public static void request_writecontacts(Activity activity) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        activity.getResources().getInteger(R.integer.requestcode_writecontacts));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_writecontacts", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * SETTINGS
     **/

    //check the permission to write the system settings.
    public static boolean check_writesettings(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Settings.System.canWrite reports the special write-settings grant, which is not
                // handled by the requestPermissions call used elsewhere in this class.
                return Settings.System.canWrite(context);
            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsPermissionUtility", "check_writesettings", e.getMessage(), 0, false, 3);
        }

        return true;

    }

    //request the permission to write the system settings.
    public static void request_writesettings(Activity activity, ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The "package:" URI opens the settings screen for this app. The outcome arrives
                // through the launcher's callback, not through a request code.
                activityResultLauncher.launch(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            }
        } catch (Exception e) {
            new ClsError().add_error(activity, "ClsPermissionUtility", "request_writesettings", e.getMessage(), 2, false, 3);
        }
    }
}
