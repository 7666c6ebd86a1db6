package com.android.billingclient.api;

/**
 * Test-side only: puts paid purchases into the Play Billing stand-in, which never takes a payment
 * itself.
 */
public class PlayTestPurchases {

    public static void addPaid(String sku, String purchaseToken) {
        BillingClient.OWNED.put(purchaseToken, new Purchase(sku, purchaseToken, Purchase.PurchaseState.PURCHASED));
    }

    public static void clear() {
        BillingClient.OWNED.clear();
    }
}
