package com.milefen.gaming.oaid;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class OaidProvider {

    private static volatile String oaid;
    private static boolean requested;

    /**
     * Asks Umeng for the OAID on the first call. Returns null until Umeng has answered, then the
     * kept answer.
     */
    public static String getOaid(Context context) {
        synchronized (OaidProvider.class) {
            if (!requested) {
                requested = true;
                UMConfigure.getOaid(context, new OnGetOaidListener() {
                    @Override
                    public void onGetOaid(String id) {
                        oaid = id;
                    }
                });
            }
        }
        return oaid;
    }
}
