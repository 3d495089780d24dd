// Stand-ins for the TapTap payment API's listener interfaces (payment api, not served).
package com.taptap.payment.api

import com.taptap.payment.api.bean.ProductDetails
import com.taptap.payment.api.bean.Purchase
import com.taptap.payment.api.bean.TapPaymentResult

fun interface PurchaseUpdatedListener {
    fun onPurchaseUpdated(result: TapPaymentResult, purchase: Purchase?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(
        result: TapPaymentResult,
        productDetailsList: List<ProductDetails>?,
        unavailableProductIds: List<String>?
    )
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: TapPaymentResult, purchases: List<Purchase>?)
}

fun interface FinishPurchaseResponseListener {
    fun onFinishPurchaseResponse(result: TapPaymentResult, purchase: Purchase?)
}
