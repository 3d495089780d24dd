package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ORDERS {

    @Serializable
    open class REQUEST<PARAMS> {
        /**
         * The lateinit fields must all be assigned before encoding; reading an unset one throws.
         */
        @SerialName("goods_open_id")
        lateinit var item: String
        lateinit var provider: String
        lateinit var method: String
        @SerialName("method_type")
        lateinit var methodType: String
        @SerialName("method_hash")
        var methodHash: String? = null
        var price: String? = null
        // Always sent and expected, even though it defaults to a single item.
        @Required
        var quantity: Int = 1
        @SerialName("device_data")
        var deviceData: String? = null
        var params: PARAMS? = null
    }

    @Serializable
    open class RESPONSE<T> : PURCHASE() {
        /**
         * The response's "params" key maps to typed content, mirroring the request's params field.
         */
        @SerialName("params")
        var content: T? = null
    }
}
