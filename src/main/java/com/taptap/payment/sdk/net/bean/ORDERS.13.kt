package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ORDERS {
    @Serializable
    class INIT {
        class REQUEST(
            val itemID: String,
            val quantity: Int = 1,
            val extra: String,
            val price: PRICE = PRICE(),
            val region: REGION = REGION(),
        )

        /**
         * Missing keys fall back to these defaults; an explicit JSON null still decodes to null
         * for region and status.
         */
        @Serializable
        class RESPONSE(
            @SerialName("order_id") val orderID: String,
            @SerialName("order_token") val orderToken: String,
            @SerialName("purchase_token") val purchaseToken: String,
            val region: REGION? = REGION(),
            @SerialName("order_status") val status: String? = "",
        )
    }

    class FINISH {
        /**
         * Assign every lateinit field before encoding, or reading it throws. Keys match
         * INIT.RESPONSE, so its values carry across.
         */
        @Serializable
        class REQUEST {
            @SerialName("order_id")
            lateinit var id: String

            @SerialName("order_token")
            lateinit var orderToken: String

            @SerialName("purchase_token")
            lateinit var purchaseToken: String
        }

        // All serialized fields are inherited from PURCHASE.
        @Serializable
        class RESPONSE : PURCHASE()
    }

    class CLOSE {
        @Serializable
        class REQUEST {
            @SerialName("order_id")
            lateinit var id: String
        }
    }
}
