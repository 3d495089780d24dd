package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

internal class ORDERS {

    class PAY {
        @Serializable
        class REQUEST<T> {
            @SerialName("order_id")
            var id: String = ""

            /**
             * Assign provider, method and methodType before encoding, because reading an unset
             * lateinit property throws UninitializedPropertyAccessException.
             */
            @SerialName("provider")
            lateinit var provider: String

            @SerialName("method")
            lateinit var method: String

            @SerialName("method_type")
            lateinit var methodType: String

            @SerialName("method_hash")
            var methodHash: String? = null

            var params: T? = null
        }

        @Serializable
        class RESPONSE<T> : ORDERS.RESPONSE<T>()
    }

}
