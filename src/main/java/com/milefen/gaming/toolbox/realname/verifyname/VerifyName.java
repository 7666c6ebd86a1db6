package com.milefen.gaming.toolbox.realname.verifyname;

import android.app.Activity;

/**
 * Holds the game's Activity, handed in by GameSDK's start; the payment flow runs in it.
 */
public class VerifyName {

    private static final VerifyName instance = new VerifyName();

    private Activity activity;

    public static VerifyName getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
