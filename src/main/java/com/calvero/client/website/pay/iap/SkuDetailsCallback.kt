/*
 * Receives product-detail query results: the list on success, otherwise the response code.
 */
package com.calvero.client.website.pay.iap

import com.android.billingclient.api.ProductDetails

interface SkuDetailsCallback {
    fun onSkuDetailList(skuDetailsList: List<ProductDetails>)
    fun onSkuFailed(responseCode: Int, debugMessage: String?)
}
