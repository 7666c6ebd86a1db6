/*
 * The SDK's start: the game calls init first, with its Activity, app key, channel and debug
 * switch. The other parts read these values back through the static getters.
 */
package com.milefen.gaming;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;

public class GameSDK {

    public static final String LOG_TAG = "YolooSDK";

    private static Context mainContext;
    private static String appKey;
    private static String channel;
    private static boolean debugable;

    public static void init(Activity activity, String appKey, String channel, boolean debug) {
        GameSDK.mainContext = activity.getApplicationContext();
        GameSDK.appKey = appKey;
        GameSDK.channel = channel;
        GameSDK.debugable = debug;
        VerifyName.getInstance().setActivity(activity);
    }

    public static Context getMainContext() {
        return mainContext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isdebugApk() {
        return (mainContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The game's own debug switch, as passed to init.
     */
    public static boolean isDebugable() {
        return debugable;
    }

    public static boolean isLoggable() {
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }
}
