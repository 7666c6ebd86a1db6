/*
 * Stand-in for Google Play Billing (stubs/play-billing), which no reachable registry serves:
 * only the members this SDK calls.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
