package com.taptap.payment.sdk.payments

import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE

// Creates the order through the v2 orders API; network failures are retried with backoff by the request helper.
suspend inline fun <reified PARAMS, reified CONTENT> IPayment<CONTENT>.createPurchaseNet(
    item: String,
    method: METHOD,
    price: PRICE,
    deviceData: String? = null,
    extra: String? = null,
    params: PARAMS? = null
): ORDERS.RESPONSE<CONTENT> {
    // Reified type parameters let callers' concrete PARAMS and CONTENT reach create. METHOD is
    // sent as separate fields, with its type sent by name.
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
