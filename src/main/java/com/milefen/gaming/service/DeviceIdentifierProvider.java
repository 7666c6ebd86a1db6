/*
 * Keeps one id per install: the shared instance's getDeviceId reads it from a private
 * SharedPreferences file and, only when it is absent, makes and stores a random UUID.
 */
package com.milefen.gaming.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdentifierProvider {

    private static final String PREFS_NAME = "milefen_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static final DeviceIdentifierProvider instance = new DeviceIdentifierProvider();

    public static DeviceIdentifierProvider getInstance() {
        return instance;
    }

    /**
     * A random UUID made on the first call and kept, so every later call returns the same id.
     */
    public synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes at once, so the new id is stored before it is returned; the method's
            // lock keeps two first calls from making two different ids.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
