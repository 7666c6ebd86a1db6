package com.milefen.gaming;

import java.nio.charset.StandardCharsets;

public class SdkConstants {

    /**
     * The HMAC key of the report body's token (see ReportPayload.sign).
     */
    public static final byte[] SIGN_KEY = "milefen-gaming-report-signature".getBytes(StandardCharsets.UTF_8);
}
