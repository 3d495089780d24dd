/*
 * Serializable models for the checkout V2 call: REQUEST is encoded from the goods id, optional
 * order id and quantity, and RESPONSE is decoded from the reply.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payment V2
 *
 */

class CHECKOUTV2 {

    @Serializable
    class REQUEST {

        @SerialName("goods_open_id")
        var openId = ""

        @SerialName("order_id")
        var order: String? = null

        var quantity: Int = 1
    }

    @Serializable
    class RESPONSE {
        @SerialName("goods_name")
        lateinit var name: String

        // Always sent and expected, even though it has a default
        @Required
        var price: PRICE = PRICE()

        var quantity: Int = 1

        var app: APPINFO = APPINFO()

        /**
         * These lateinit fields have no default, so each must be present in the reply or decoding
         * fails.
         */
        lateinit var region: REGION

        lateinit var methods: MutableList<METHOD>

        @SerialName("last_used")
        var lastUsedMethod: METHOD? = null
    }
}
