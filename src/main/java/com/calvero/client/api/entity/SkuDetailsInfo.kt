package com.calvero.client.api.entity

/**
 * 商品详情信息
 */
class SkuDetailsInfo {

    /**
     * Short product description.
     */
    var productDescription: String? = ""

    /**
     * Free trial period of the product.
     */
    var freeTrialPeriod: String? = ""

    /**
     * Product icon url.
     */
    var productIconUrl: String? = ""

    /**
     * Introductory price of the product.
     */
    var introductoryPrice: String? = ""

    /**
     * Introductory price in micro-units.
     */
    var introductoryPriceAmountMicros = 0L

    /**
     * Introductory price cycles.
     */
    var introductoryPriceCycles = 0

    /**
     * Introductory price period.
     */
    var introductoryPricePeriod: String? = ""

    /**
     * The original JSON representation of this product.
     */
    var originalJson: String? = ""

    /**
     * Formatted original product price.
     */
    var originalPrice: String? = ""

    /**
     * Original product price in micro-units.
     */
    var originalPriceAmountMicros = 0L

    /**
     * Formatted product price.
     */
    var price: String? = ""

    /**
     * Product price in micro-units.
     */
    var priceAmountMicros: Long = 0

    /**
     * Price currency code.
     */
    var currencyCode: String? = ""

    /**
     * Product ID.
     */
    var productId: String? = ""

    /**
     * Subscription period of the product.
     */
    var subscriptionPeriod: String? = ""

    /**
     * Short product title.
     */
    var productName: String? = ""

    /**
     * Product type.
     */
    var skuType: String? = ""

    /**
     * The String fields are nullable, so a null value prints as "null". Those fields are wrapped
     * in single quotes, which sets an empty value ('') apart from the text null. Numeric fields
     * are printed bare. The amount fields are in micro-units: priceAmountMicros=1990000 stands for
     * a price of 1.99.
     */
    override fun toString(): String {
        // The label reads SkuDetails, not the class name. '\''.toString() turns the Char into a
        // String before it is appended. The full originalJson is included, so the output can be
        // long.
        return "SkuDetails{" +
                "productDescription='" + productDescription + '\''.toString() +
                ", freeTrialPeriod='" + freeTrialPeriod + '\''.toString() +
                ", productIconUrl='" + productIconUrl + '\''.toString() +
                ", introductoryPrice='" + introductoryPrice + '\''.toString() +
                ", introductoryPriceAmountMicros=" + introductoryPriceAmountMicros +
                ", introductoryPriceCycles=" + introductoryPriceCycles +
                ", introductoryPricePeriod='" + introductoryPricePeriod + '\''.toString() +
                ", originalJson='" + originalJson + '\''.toString() +
                ", originalPrice='" + originalPrice + '\''.toString() +
                ", originalPriceAmountMicros=" + originalPriceAmountMicros +
                ", price='" + price + '\''.toString() +
                ", priceAmountMicros=" + priceAmountMicros +
                ", currencyCode='" + currencyCode + '\''.toString() +
                ", productId='" + productId + '\''.toString() +
                ", subscriptionPeriod='" + subscriptionPeriod + '\''.toString() +
                ", productName='" + productName + '\''.toString() +
                ", skuType='" + skuType + '\''.toString() +
                '}'.toString()
    }

}
