package com.calvero.client.`fun`.taptap.inner

import com.taptap.payment.api.bean.ProductDetails

/**
 * Answer of TapPaymentImpl.getSkuDetailAsync: the products the payment server knows, or the failure
 * code (the payment SDK's response code, or 300 when the SDK is not ready or the list is empty).
 */
interface ISkuDetailCallback {
    fun onSkuDetailList(productDetailsList: List<ProductDetails>)

    fun onSkuFailed(code: Int, msg: String?)
}
