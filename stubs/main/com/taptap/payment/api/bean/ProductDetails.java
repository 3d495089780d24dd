// Stand-in for the TapTap payment API's ProductDetails (payment api, not served): one product as the
// payment server describes it, with its one-time price.
package com.taptap.payment.api.bean;

public class ProductDetails {
    private final String productType;
    private final String productId;
    private final String name;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final String description;
    private final String regionId;

    public ProductDetails(String productType, String productId, String name,
                          OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails, String description, String regionId) {
        this.productType = productType;
        this.productId = productId;
        this.name = name;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.description = description;
        this.regionId = regionId;
    }

    public String getProductType() { return productType; }
    public String getProductId() { return productId; }
    public String getName() { return name; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimePurchaseOfferDetails; }
    public String getDescription() { return description; }
    public String getRegionId() { return regionId; }

    @Override
    public String toString() {
        return "ProductDetails(productId=" + productId + ", type=" + productType + ", name=" + name + ", price="
                + oneTimePurchaseOfferDetails + ", regionId=" + regionId + ")";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formatterPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        public OneTimePurchaseOfferDetails(String formatterPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formatterPrice = formatterPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormatterPrice() { return formatterPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        @Override
        public String toString() {
            return formatterPrice + " (" + priceAmountMicros + " " + priceCurrencyCode + ")";
        }
    }
}
