/*
 * Builds a platform NotificationChannel from an id, a name and an importance through one static
 * call; release holds no state and does nothing.
 */
package com.garmera.creative.cls;

import android.app.NotificationChannel;

public final class ClsNotificationChannelFactory {

    public static NotificationChannel create(String channelId, CharSequence name, int importance) {

        return new NotificationChannel(channelId, name, importance);

    }

    public static void release() {

    }

}
