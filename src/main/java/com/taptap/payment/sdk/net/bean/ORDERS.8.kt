package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ORDERS {

    class AUTHORIZE {

        @Serializable
        class REQUEST<T> {

            /**
             * Must be assigned before encoding; reading it unset throws.
             */
            @SerialName("order_id")
            lateinit var id: String

            var params: T? = null

        }

    }
}
