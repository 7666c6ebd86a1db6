/*
 * Stand-in for Google Play Billing (stubs/play-billing), which no reachable registry serves:
 * only the members this SDK calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from the product catalogue play-billing-catalog.json and never takes a payment: every
 * purchase flow ends as USER_CANCELED, or as ITEM_ALREADY_OWNED for a product still owned.
 * Setup, queries and consumes answer at once on the caller's thread; the flow's outcome is posted
 * to the main looper.
 */
public class BillingClient {

    /**
     * Owned, not yet consumed purchases of this device by token. The stand-in only removes from it.
     */
    static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();

    private static List<SkuDetails> catalogue;

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static synchronized List<SkuDetails> catalogue() {
        if (catalogue == null) {
            InputStreamReader reader = new InputStreamReader(
                    BillingClient.class.getResourceAsStream("/play-billing-catalog.json"), StandardCharsets.UTF_8);
            catalogue = List.of(new Gson().fromJson(reader, SkuDetails[].class));
        }
        return catalogue;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTED;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * The catalogue's details of the asked ids, in the asked order; unknown ids are left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            for (SkuDetails details : catalogue()) {
                if (details.getSku().equals(sku)) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.getSkuDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        int outcome = BillingResponseCode.USER_CANCELED;
        for (Purchase purchase : OWNED.values()) {
            if (purchase.getSkus().contains(params.getSkuDetails().getSku())) {
                outcome = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        final BillingResult result = new BillingResult(outcome);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<Purchase>(OWNED.values()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = OWNED.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        listener.onConsumeResponse(new BillingResult(code), token);
    }
}
