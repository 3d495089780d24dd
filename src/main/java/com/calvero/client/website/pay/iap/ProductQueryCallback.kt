package com.calvero.client.website.pay.iap

import com.android.billingclient.api.ProductDetails

/**
 * Answer of one BillingImpl product query: the products found on OK, otherwise the billing
 * response code and its debug message.
 */
interface ProductQueryCallback {
    fun onProductsLoaded(skuDetails: List<ProductDetails>)
    fun onQueryFailed(responseCode: Int, message: String?)
}
