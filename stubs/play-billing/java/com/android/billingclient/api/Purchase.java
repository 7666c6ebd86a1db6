/*
 * Stand-in for Google Play Billing (stubs/play-billing), which no reachable registry serves:
 * only the members this SDK calls.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> skus = new ArrayList<String>();
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * Play Billing parses a Purchase from JSON and signature; this stub takes one sku and token.
     */
    Purchase(String sku, String purchaseToken, int purchaseState) {
        this.skus.add(sku);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<String>(skus);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase" + skus + " " + purchaseToken;
    }
}
