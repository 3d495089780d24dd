package config

import com.android.billingclient.api.BillingClient

/**
 * Billing response codes the pay flow reports for itself.
 */
object SkuErrorCodes {

    /**
     * Used when a product query answers OK but returns no product: the product is not on sale in
     * the store, which the pay flow handles like ITEM_UNAVAILABLE.
     */
    fun defaultErrorCode(): Int = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
}
