/*
 * Checks and requests Android runtime permissions, gating each one on the API levels where it
 * applies. Notifications and audio apply from 33 up, images from 33 with a wider set from 34, and
 * external storage writing up to 32. Check methods return true where the permission does not apply
 * and also after a logged exception, so callers treat both as granted. Request methods start the
 * system prompt with a request code from integer resources, and the answer arrives in the
 * activity's permission result callback. Write settings differs: it opens a settings screen
 * through the caller's launcher.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.garmera.creative.R;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtility {

    /**
     * Below API 33 notifications need no runtime grant, so the true at the end applies.
     * AlarmUtility gates every alarm on this check.
     */
    public static boolean canPostNotifications(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 33)
                return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_postnotifications", e.getMessage(), 0, false, 3);
        }
        return true;
    }

    /**
     * Same pattern for audio files: checked from API 33, true below.
     */
    public static boolean canReadAudio(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 33)
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_readaudio", e.getMessage(), 0, false, 3);
        }
        return true;
    }

    /**
     * Contacts permissions have no API gate here; true without a grant comes only after an
     * exception.
     */
    public static boolean canReadContacts(Context context) {
        try {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_readcontacts", e.getMessage(), 0, false, 3);
            return true;
        }
    }

    /**
     * On 34 and up, either full image access or the partial grant for user-selected photos counts.
     * On 33 only full access counts, and below 33 no check is made and true comes back.
     */
    public static boolean canReadImages(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 34)
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
            else if (Build.VERSION.SDK_INT == 33)
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_readimages", e.getMessage(), 0, false, 3);
        }
        return true;
    }

    public static boolean canWriteContacts(Context context) {
        try {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_writecontacts", e.getMessage(), 0, false, 3);
            return true;
        }
    }

    /**
     * Reports the special write-settings access, which the user toggles in system settings rather
     * than through a runtime prompt.
     */
    public static boolean canWriteSettings(Context context) {
        try {
            return Settings.System.canWrite(context);
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_writesettings", e.getMessage(), 0, false, 3);
            return true;
        }
    }

    /**
     * Gated the other way from the media checks: checked only up to API 32 and always true from 33
     * on.
     */
    public static boolean canWriteStorage(Context context) {
        try {
            if (Build.VERSION.SDK_INT <= 32)
                return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            new ErrorLogger().logError(context, "ClsPermissionUtility", "check_writestorage", e.getMessage(), 0, false, 3);
        }
        return true;
    }

    /**
     * Does nothing below API 33, where canPostNotifications already reports true.
     */
    public static void requestPostNotifications(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 33)
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, activity.getResources().getInteger(R.integer.requestcode_postnotifications));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_postnotifications", e.getMessage(), 2, false, 3);
        }
    }

    public static void requestReadAudio(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 33)
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_MEDIA_AUDIO }, activity.getResources().getInteger(R.integer.requestcode_readaudio));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_readaudio", e.getMessage(), 2, false, 3);
        }
    }

    public static void requestReadContacts(Activity activity) {
        try {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_CONTACTS }, activity.getResources().getInteger(R.integer.requestcode_readcontacts));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_readcontacts", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * On 34 and up both image permissions are requested together, so the user can grant full or
     * partial access. Both branches use the same request code, so one result handler serves
     * either.
     */
    public static void requestReadImages(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= 34)
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED }, activity.getResources().getInteger(R.integer.requestcode_readimages));
            else if (Build.VERSION.SDK_INT == 33)
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, activity.getResources().getInteger(R.integer.requestcode_readimages));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_readimages", e.getMessage(), 2, false, 3);
        }
    }

    public static void requestWriteContacts(Activity activity) {
        try {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_CONTACTS }, activity.getResources().getInteger(R.integer.requestcode_writecontacts));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_writecontacts", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * The result comes back to the launcher's callback, not to a permission callback, so the
     * caller has to re-check canWriteSettings there. The "package:" URI opens this app's own
     * entry.
     */
    public static void requestWriteSettings(Activity activity, ActivityResultLauncher activityResultLauncher) {
        try {
            activityResultLauncher.launch(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_writesettings", e.getMessage(), 2, false, 3);
        }
    }

    /**
     * Mirrors canWriteStorage: prompts only up to API 32.
     */
    public static void requestWriteStorage(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT <= 32)
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, activity.getResources().getInteger(R.integer.requestcode_writestorage));
        } catch(Exception e) {
            new ErrorLogger().logError(activity, "ClsPermissionUtility", "request_writestorage", e.getMessage(), 2, false, 3);
        }
    }

}
