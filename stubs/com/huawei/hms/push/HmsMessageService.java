/*
 * Stand-in for Huawei Push's HmsMessageService (not served by the registry): a plain Service that
 * nothing calls by itself; a caller drives it through onMessageReceived and onNewToken.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
