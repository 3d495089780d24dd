package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.net.bean.ORDERS

@PublishedApi
internal open class PaymentNet {

    @PublishedApi
    internal object ordersV2 {
        private suspend inline fun finish(
            id: String,
            orderToken: String,
            purchaseToken: String
        ): ORDERS.FINISH.RESPONSE {
            val urlPath = CONFIG.ORDERSV2.FINISH
            val request = ORDERS.FINISH.REQUEST().apply {
                this.id = id
                this.orderToken = orderToken
                this.purchaseToken = purchaseToken
            }

            // Unlike get, the id and both tokens are sent in a POST body.
            return post<ORDERS.FINISH.REQUEST, ORDERS.FINISH.RESPONSE>(urlPath, request)
        }


        /**
         * The inner call passes type arguments, which this non-generic get cannot take, so it
         * resolves to the generic request helper instead of recursing.
         */
        private suspend inline fun get(
            id: String,
        ): ORDERS.GET.RESPONSE {
            val urlPath = CONFIG.ORDERSV2.GET
            val request = ORDERS.GET.REQUEST().apply {
                this.id = id
            }
            // The request parameters are sent in the query string
            return get<ORDERS.GET.REQUEST, ORDERS.GET.RESPONSE>(urlPath, request)
        }
    }

}
