/*
 * Stand-in for Google Play Billing (stubs/play-billing), which no reachable registry serves:
 * only the members this SDK calls.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
