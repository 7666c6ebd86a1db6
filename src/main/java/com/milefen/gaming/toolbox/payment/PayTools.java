/*
 * reportPayEvent builds a ReportPayload keyed by the event's name, signs it, serializes its
 * @Expose fields and POSTs it to EVENT_URL on a new thread, ignoring the answer body.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.events.PayEvents;
import com.milefen.gaming.toolbox.ReportPayload;
import com.milefen.gaming.utils.HttpUtils;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

/**
 * Reports payment events to the SDK's server.
 */
public class PayTools {

    /**
     * Built on DEFAULT_SERVER so that HttpUtils.postJson can move it to the server named by
     * SERVER_PROPERTY.
     */
    static final String EVENT_URL = HttpUtils.DEFAULT_SERVER + "/event/pay";

    private static final Logger logger = new Logger(GameSDK.LOG_TAG);
    private static PayTools instance;

    private final Context context;

    private PayTools(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; every later call gets the same instance, whatever
     * context it passes.
     */
    public static synchronized PayTools getInstance(Context context) {
        if (instance == null) {
            instance = new PayTools(context);
        }
        return instance;
    }

    /**
     * Sends a signed report body with the event's name as key and map as data, off the main
     * thread. A failure is logged only.
     */
    public void reportPayEvent(PayEvents.PayEventType eventType, Map data) {
        ReportPayload payload = new ReportPayload(context);
        payload.setKey(eventType.name());
        payload.setData(data);
        payload.sign();
        final String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(payload);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-200 answer throws in postJson and ends here, where it is only logged;
                    // the event is not sent again.
                    HttpUtils.postJson(EVENT_URL, json);
                } catch (Exception e) {
                    logger.errorLog("report pay event failed", e);
                }
            }
        }).start();
    }
}
