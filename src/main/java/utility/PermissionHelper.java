/*
 * Gives some screens the permission checks under their own names. Each method passes its context
 * to one PermissionUtility check and returns that result unchanged.
 */
package utility;

import android.content.Context;

import app.core.PermissionUtility;

/**
 * PermissionUtility under the name some screens use.
 */
public abstract class PermissionHelper extends PermissionUtility {

    /**
     * hasStoragePermission and checkWriteStorage both answer from the same canWriteStorage check.
     */
    public static boolean hasStoragePermission(Context context) { return canWriteStorage(context); }
    public static boolean checkWriteStorage(Context context) { return canWriteStorage(context); }
    public static boolean checkReadImages(Context context) { return canReadImages(context); }
    public static boolean checkPostNotifications(Context context) { return canPostNotifications(context); }
}
