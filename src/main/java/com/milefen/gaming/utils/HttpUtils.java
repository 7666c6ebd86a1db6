/*
 * Sends one JSON POST per call over HttpURLConnection and returns the answer's body as a string,
 * throwing IOException on any failure.
 */
package com.milefen.gaming.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    /**
     * The SDK server's base, as the URLs name it.
     */
    public static final String DEFAULT_SERVER = "https://r.sdk.payments.example";
    /**
     * A Java system property that, when set, replaces DEFAULT_SERVER in every URL posted to.
     */
    public static final String SERVER_PROPERTY = "milefen.sdk.server";

    /**
     * POSTs a JSON body and returns the answer's body. Blocks: call it off the main thread.
     */
    public static String postJson(String url, String json) throws IOException {
        // Read on each call, so setting or clearing the property affects the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && url.startsWith(DEFAULT_SERVER)) {
            // With the property set to S, PayTools.EVENT_URL, which is DEFAULT_SERVER plus
            // /event/pay, becomes S plus /event/pay; URLs with any other start pass unchanged.
            url = server + url.substring(DEFAULT_SERVER.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Ten seconds each to connect and to read; running out of time throws a
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any code but 200, even another 2xx code, throws with the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decoded as UTF-8, whatever charset the answer declares.
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }
}
