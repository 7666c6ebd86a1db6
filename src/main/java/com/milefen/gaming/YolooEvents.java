package com.milefen.gaming;

import com.appsflyer.AppsFlyerLib;

public class YolooEvents {

    /**
     * The AppsFlyer device id of this install.
     */
    public static String getAfDeviceId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(GameSDK.getMainContext());
    }
}
