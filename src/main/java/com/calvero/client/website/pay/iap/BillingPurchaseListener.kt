/*
 * Receives purchase-flow results: completed purchases, errors, and items the account already owns.
 */
package com.calvero.client.website.pay.iap

import com.android.billingclient.api.Purchase

interface BillingPurchaseListener {
    fun onPurchaseSuccess(purchase: Purchase?)
    fun onPurchaseError(errorCode: Int, msg: String)
    fun onPurchaseAlreadyOwned(purchases: List<Purchase>)
}
