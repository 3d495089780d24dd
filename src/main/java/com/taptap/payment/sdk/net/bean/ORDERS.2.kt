/*
 * Holds an order result as a numeric code, optional data and message, plus nested parameter and
 * Braintree token types.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class ORDERS(
    var code: Int = 0,
    var data: LAYER_DATA? = null,
    var msg: String? = null
) {
    data class PARAMS(
        var method: String? = null,
        var local: String? = null,
    ) {
        /**
         * Only this class is serializable; JSON key client_token maps to clientToken, and null
         * defaults let absent keys decode.
         */
        @Serializable
        class BRAINTREE(
            @SerialName("client_token")
            var clientToken: String? = null,//客户端token
            var error: String? = null,
        )

    }
}
