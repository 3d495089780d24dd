package com.calvero.client.website.pay.iap

import com.android.billingclient.api.Purchase

/**
 * Receives the in-app purchases the player holds; called only for an OK, non-empty answer.
 */
fun interface QueryListener {
    fun onQueryResult(purchases: List<Purchase>)
}
