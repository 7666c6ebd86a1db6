/*
 * Stand-in for Google Play Billing (stubs/play-billing), which no reachable registry serves:
 * only the members this SDK calls.
 */
package com.android.billingclient.api;

/**
 * One catalogue entry, read by Gson from play-billing-catalog.json.
 */
public class SkuDetails {

    private String sku;
    private String title;
    private String description;
    private String price;
    private String priceCurrencyCode;

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + " " + price + "}";
    }
}
