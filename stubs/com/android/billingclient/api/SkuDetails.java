// Stand-in for Play Billing 1.x SkuDetails: the store details of one product.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;

    /**
     * Built from plain values; the library parses a SkuDetails from the store's JSON.
     */
    SkuDetails(String sku, String price, String title, String priceCurrencyCode, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
