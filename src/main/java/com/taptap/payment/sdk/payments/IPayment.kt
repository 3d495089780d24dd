/*
 * Defines the contract a payment provider implements: create an order, register with a fragment,
 * process the payment, and confirm it as paid. preparePayment and setParams do nothing by default,
 * and confirmPaid goes to confirmPaidOrder unless overridden. createPurchaseNet is a shared helper
 * that builds an orders v2 create request, taking provider, method, type name and hash from the
 * given METHOD.
 */
package com.taptap.payment.sdk.payments

import androidx.fragment.app.Fragment

import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.confirmPaidOrder
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PROVIDER_PARAMS
import com.taptap.payment.sdk.net.bean.PURCHASE

interface IPayment<CONTENT> {
    /**
     * The nullable result lets an implementation return no order response instead of throwing.
     */
    suspend fun createPurchase(
        productId: String,
        method: METHOD,
        price: PRICE,
        extra: String? = null
    ): ORDERS.RESPONSE<CONTENT>?

    fun getProvider(): String

    fun register(fragment: Fragment)

    suspend fun processPayment(
        purchase: PURCHASE,
        content: Any?,
        method: METHOD
    )

    fun preparePayment() {}

    fun setParams(params: PROVIDER_PARAMS.PARAMS) {}

    /**
     * Providers whose confirmation differs override this; otherwise the order id goes straight to
     * confirmPaidOrder.
     */
    suspend fun confirmPaid(
        orderId: String
    ): PURCHASE =
        confirmPaidOrder(orderId)
}

// Creates the order through the v2 orders API; network failures are retried with backoff by the request helper.
suspend inline fun <reified PARAMS, reified CONTENT> IPayment<CONTENT>.createPurchaseNet(
    item: String,
    method: METHOD,
    price: PRICE,
    deviceData: String? = null,
    extra: String? = null,
    params: PARAMS? = null
): ORDERS.RESPONSE<CONTENT> {
    return PaymentNet.ordersV2.create<PARAMS, CONTENT>(
        item = item,
        provider = method.provider,
        method = method.method,
        methodType = method.type.name,
        methodHash = method.methodHash,
        price = price,
        deviceData = deviceData,
        extra = extra,
        params = params
    )
}
