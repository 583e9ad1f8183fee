/*
 * Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (not served by the registry):
 * there is no Huawei configuration here, so every key reads as absent (null).
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
