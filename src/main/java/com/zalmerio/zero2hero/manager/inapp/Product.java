/*
 * Models an in-app billing product: a store id and type, plus optional local display data and the
 * duration and timing identifier that the Timing interface exposes. Store data (price text, title,
 * currency and numeric price) stays unset until associateWithProduct copies it from a SkuDetails
 * and marks the product associated. Discounted variants get a new id with a discount segment
 * inserted, the discount string coming from the shared PurchaseManager; they keep the local data
 * but not the store data, so each variant needs its own association.
 */
package com.zalmerio.zero2hero.manager.inapp;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Product implements Timing {
    /**
     * Named reserved duration values; 0 is also what a constructor that takes no duration leaves
     * in the field.
     */
    static final long PRODUCT_NONE_DURATION = 0;
    static final long PRODUCT_ENDLESS_DURATION = -1;

    private String discount;
    private String formattedPrice;
    private String fakeFormattedPrice;
    private String currencyCode;
    private String productId;
    private PurchaseManager.ProductType productType;
    private int productImage;
    private int productDescription;
    private Double bonusValue;
    private long duration;
    /**
     * Stays empty only with the two-argument constructor; the others overwrite it with whatever
     * they are given, including null.
     */
    private String timingIdentifier = "";
    private String localizedTitle;
    private double price;
    private boolean isAssociated;

    public Product(String productId, int productDescription, PurchaseManager.ProductType productType, int productImage, Double bonusValue, long duration, String timingIdentifier) {
        this.productId = productId;
        this.productDescription = productDescription;
        this.productType = productType;
        this.productImage = productImage;
        this.bonusValue = bonusValue;
        this.duration = duration;
        this.timingIdentifier = timingIdentifier;
    }

    /**
     * Leaves the resource ids and duration at 0 and bonusValue null, which getBonusValue later
     * reads as 0.
     */
    public Product(String productId, PurchaseManager.ProductType productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public Product(String productId, PurchaseManager.ProductType productType, long duration, String timingIdentifier) {
        this.productId = productId;
        this.productType = productType;
        this.duration = duration;
        this.timingIdentifier = timingIdentifier;
    }

    void associateWithProduct(SkuDetails skuDetails) {
        formattedPrice = skuDetails.getPrice();
        localizedTitle = skuDetails.getTitle();
        currencyCode = skuDetails.getPriceCurrencyCode();
        isAssociated = true;

        // Converts micros to units, e.g. 1990000 micros gives 1.99; the division is done in float,
        // so precision is float's, not double's.
        price = (float) skuDetails.getPriceAmountMicros() / 1000000F;
    }

    private Product productWithDiscount(String discount) {
        String[] array = productId.split("\\."); //you need "\\" as regex is used
        List<String> list = new ArrayList<>(Arrays.asList(array));
        // Inserts the discount before the last segment, so "a.b.coins" with "50" becomes
        // "a.b.50.coins"; an id without dots becomes "50.coins".
        list.add(list.size() - 1, discount);
        String newProductId = TextUtils.join(".", list);
        // The copy has no discount, price or association yet; callers set discount, and store data
        // needs a separate associateWithProduct call.
        return new Product(newProductId, productDescription, productType, productImage, bonusValue, duration, timingIdentifier);
    }

    /**
     * Получение дневного предложения
     *
     * @param context контекст
     * @return продукт с дневной скидкой
     */
    public Product getDailyOfferProduct(Context context) {
        String dailyOfferDiscount = PurchaseManager.getSharedManager(context).getDailyOfferDiscount(context);
        Product product = productWithDiscount(dailyOfferDiscount);
        // Set here because productWithDiscount does not record the discount.
        product.discount = dailyOfferDiscount;
        return product;
    }

    /**
     * Рандомное спецпредложение
     *
     * @param context контекст
     * @return спецпредложение
     */
    public Product specialProduct(Context context) {
        String randomSpecialOfferDiscount = PurchaseManager.getSharedManager(context).getRandomSpecialOfferDiscount();
        Product product = productWithDiscount(randomSpecialOfferDiscount);
        product.discount = randomSpecialOfferDiscount;
        return product;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductDescription() {
        return productDescription;
    }

    public PurchaseManager.ProductType getProductType() {
        return productType;
    }

    public int getProductImage() {
        return productImage;
    }

    public double getBonusValue() {
        // Replaces a null bonus with 0 in the field itself, so the unboxing return cannot throw.
        if (bonusValue == null) {
            bonusValue = 0D;
        }
        return bonusValue;
    }

    @Override
    public String getTimingIdentifier() {
        return timingIdentifier;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public double getPrice() {
        return price;
    }

    String getLocalizedTitle() {
        return localizedTitle;
    }

    /**
     * Only stored and returned; associateWithProduct never sets it.
     */
    public void setFakeFormattedPrice(String fakeFormattedPrice) {
        this.fakeFormattedPrice = fakeFormattedPrice;
    }

    public String getFakeFormattedPrice() {
        return fakeFormattedPrice;
    }

    public boolean isAssociated() {
        return isAssociated;
    }
}
