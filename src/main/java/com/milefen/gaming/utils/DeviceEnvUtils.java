package com.milefen.gaming.utils;

import android.content.Context;
import android.os.Build;

public class DeviceEnvUtils {

    /**
     * True on the Android emulator, told by its Build fingerprint, model or hardware.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
