/*
 * Mutable record of one product's listing details: display strings, long price amounts,
 * introductory-offer data, a subscription period, a type string and raw JSON, plus a toString that
 * dumps every field. String fields start as empty strings and numeric fields at zero, so a new
 * object prints '' and 0 rather than null. Setters store whatever they receive, null included,
 * without parsing. Nothing keeps the price strings consistent with the long amounts or with
 * originalJson.
 */
package com.calvero.client.api.entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SkuDetailsInfo {
    @Nullable
    private String currencyCode = "";
    @Nullable
    private String freeTrialPeriod = "";
    @Nullable
    private String introductoryPrice = "";
    /**
     * A long that defaults to 0; no link to the introductoryPrice string is enforced anywhere in
     * this class.
     */
    private long introductoryPriceAmountMicros;
    /**
     * Cycle count that defaults to 0; the setter stores negative values unchanged.
     */
    private int introductoryPriceCycles;
    @Nullable
    private String introductoryPricePeriod = "";
    /**
     * Raw text as handed to setOriginalJson; no other field here is filled from it.
     */
    @Nullable
    private String originalJson = "";
    @Nullable
    private String originalPrice = "";
    private long originalPriceAmountMicros;
    @Nullable
    private String price = "";
    /**
     * priceAmountMicros and originalPriceAmountMicros are independent longs; neither is computed
     * from the price or originalPrice strings.
     */
    private long priceAmountMicros;
    @Nullable
    private String productId = "";
    @Nullable
    private String productName = "";
    @Nullable
    private String productDescription = "";
    @Nullable
    private String productIconUrl = "";
    @Nullable
    private String subscriptionPeriod = "";
    @Nullable
    private String skuType = "";

    @Nullable
    public final String getProductDescription() {
        return this.productDescription;
    }

    public final void setProductDescription(@Nullable String productDescription) {
        this.productDescription = productDescription;
    }

    @Nullable
    public final String getFreeTrialPeriod() {
        return this.freeTrialPeriod;
    }

    public final void setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    @Nullable
    public final String getProductIconUrl() {
        return this.productIconUrl;
    }

    public final void setProductIconUrl(@Nullable String productIconUrl) {
        this.productIconUrl = productIconUrl;
    }

    @Nullable
    public final String getIntroductoryPrice() {
        return this.introductoryPrice;
    }

    public final void setIntroductoryPrice(@Nullable String introductoryPrice) {
        this.introductoryPrice = introductoryPrice;
    }

    public final long getIntroductoryPriceAmountMicros() {
        return this.introductoryPriceAmountMicros;
    }

    public final void setIntroductoryPriceAmountMicros(long introductoryPriceAmountMicros) {
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
    }

    public final int getIntroductoryPriceCycles() {
        return this.introductoryPriceCycles;
    }

    public final void setIntroductoryPriceCycles(int introductoryPriceCycles) {
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    @Nullable
    public final String getIntroductoryPricePeriod() {
        return this.introductoryPricePeriod;
    }

    public final void setIntroductoryPricePeriod(@Nullable String introductoryPricePeriod) {
        this.introductoryPricePeriod = introductoryPricePeriod;
    }

    @Nullable
    public final String getOriginalJson() {
        return this.originalJson;
    }

    /**
     * Stores the text as-is without checking that it is well-formed JSON.
     */
    public final void setOriginalJson(@Nullable String originalJson) {
        this.originalJson = originalJson;
    }

    @Nullable
    public final String getOriginalPrice() {
        return this.originalPrice;
    }

    public final void setOriginalPrice(@Nullable String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public final long getOriginalPriceAmountMicros() {
        return this.originalPriceAmountMicros;
    }

    public final void setOriginalPriceAmountMicros(long originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    @Nullable
    public final String getPrice() {
        return this.price;
    }

    public final void setPrice(@Nullable String price) {
        this.price = price;
    }

    public final long getPriceAmountMicros() {
        return this.priceAmountMicros;
    }

    public final void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    @Nullable
    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final void setCurrencyCode(@Nullable String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Nullable
    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(@Nullable String productId) {
        this.productId = productId;
    }

    @Nullable
    public final String getSubscriptionPeriod() {
        return this.subscriptionPeriod;
    }

    public final void setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    @Nullable
    public final String getProductName() {
        return this.productName;
    }

    public final void setProductName(@Nullable String productName) {
        this.productName = productName;
    }

    @Nullable
    public final String getSkuType() {
        return this.skuType;
    }

    public final void setSkuType(@Nullable String skuType) {
        this.skuType = skuType;
    }

    @Override
    @NotNull
    public String toString() {
        // Builds one line that opens with the literal SkuDetails{, in an order that differs from
        // the field declarations, and closes with '} after skuType. String fields are wrapped in
        // single quotes and numbers are left bare. For example, with productId "a1",
        // priceAmountMicros 990000 and everything else at defaults, the result contains ",
        // priceAmountMicros=990000", ", productId='a1'" and '' for each empty string. A null
        // string shows as 'null', because StringBuilder.append writes null as that text. Quote
        // characters inside values are not escaped.
        StringBuilder builder = new StringBuilder().append("SkuDetails{productDescription='").append(this.productDescription).append('\'').append(", freeTrialPeriod='").append(this.freeTrialPeriod).append('\'').append(", productIconUrl='").append(this.productIconUrl).append('\'').append(", introductoryPrice='").append(this.introductoryPrice).append('\'').append(", introductoryPriceAmountMicros=").append(this.introductoryPriceAmountMicros).append(", introductoryPriceCycles=").append(this.introductoryPriceCycles).append(", introductoryPricePeriod='").append(this.introductoryPricePeriod).append('\'').append(", originalJson='").append(this.originalJson).append('\'').append(", originalPrice='").append(this.originalPrice).append('\'').append(", originalPriceAmountMicros=").append(this.originalPriceAmountMicros).append(", price='").append(this.price).append('\'').append(", priceAmountMicros=").append(this.priceAmountMicros).append(", currencyCode='").append(this.currencyCode).append('\'').append(", productId='").append(this.productId).append('\'').append(", subscriptionPeriod='").append(this.subscriptionPeriod).append('\'').append(", productName='").append(this.productName).append('\'').append(", skuType='").append(this.skuType).append("'}");
        return builder.toString();
    }
}
