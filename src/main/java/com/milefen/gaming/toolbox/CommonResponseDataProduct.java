/*
 * Plain product record that the SDK fills and hands to a ProductListListener; its setters accept
 * any value without checks.
 */
package com.milefen.gaming.toolbox;

/**
 * One in-app product as the game sees it: amount is in minor units (450 for "$4.50").
 */
public class CommonResponseDataProduct {

    /**
     * In the lists the tests check, this is the position among the known ids asked for: 0 for the
     * first and 1 for the next.
     */
    private int productId;
    private String name;
    private String detail;
    private String currency;
    private String amountDesc;
    private int amount;
    /**
     * The store product id, such as gem_500, which OrderRequestTask sends to the payment server as
     * item.
     */
    private String item;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public void setAmountDesc(String amountDesc) {
        this.amountDesc = amountDesc;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
