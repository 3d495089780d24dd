package com.calvero.client.website.pay.iap

import com.android.billingclient.api.Purchase

/**
 * Results of a billing flow launched through BillingImpl. onPurchaseFailed gets the response
 * code (or a purchase state that is not PURCHASED), the debug message and the sub response code.
 */
interface PurchaseUpdateListener {
    fun onPurchaseSuccess(purchase: Purchase?)
    fun onPurchaseFailed(responseCode: Int, message: String, subCode: Int)
    fun onPurchaseOwn(purchases: List<Purchase>)
}
