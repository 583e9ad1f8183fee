/*
 * Stand-in for Huawei Push's HmsInstanceId (not served by the registry): there is no Huawei push
 * service here, so no token is ever issued (null).
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) {
        return null;
    }
}
