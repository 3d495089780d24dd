/*
 * Receives owned in-app purchases, called only when the query finds at least one.
 */
package com.calvero.client.website.pay.iap

import com.android.billingclient.api.Purchase

interface PurchaseQueryCallback {
    fun onPurchasesFound(purchases: List<Purchase>)
}
