/*
 * Static lookups of device traits and ids, each read straight from platform services on every
 * call.
 */
package com.milefen.gaming.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

public class DeviceIdUtils {

    public static boolean isTablet(Context context) {
        // Masks out the screen size bits. Large and xlarge rank above normal and small, so both of
        // them count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Null without READ_PHONE_STATE, or where the platform refuses the id.
     */
    public static String getImei(Context context) {
        // The permission check comes first; the catch covers platforms that refuse the id even
        // when the permission is granted.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAdvertisingId(Context context) {
        // Reads the secure setting named advertising_id, and gives null when the device has no
        // such entry.
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
