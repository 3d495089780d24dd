package com.taptap.payment.sdk.payments

import androidx.fragment.app.Fragment

import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PROVIDER_PARAMS
import com.taptap.payment.sdk.net.bean.PURCHASE

interface IPayment<CONTENT> {
    suspend fun createPurchase(
        productId: String,
        method: METHOD,
        price: PRICE,
        extra: String? = null
    ): ORDERS.RESPONSE<CONTENT>?

    val provider: String

    fun register(fragment: Fragment)

    suspend fun processPayment(
        purchase: PURCHASE,
        content: Any?,
        method: METHOD
    )

    /**
     * Optional hooks whose default bodies do nothing, so implementations override only what they
     * need.
     */
    fun preparePayment() {}

    fun setParams(params: PROVIDER_PARAMS.PARAMS) {}

    /**
     * By default the order is confirmed through the V2 orders endpoint, keyed by order id.
     */
    suspend fun confirmPaid(
        orderId: String
    ): PURCHASE? =
        PaymentNet.ordersV2.confirmPaid(orderId)
}
