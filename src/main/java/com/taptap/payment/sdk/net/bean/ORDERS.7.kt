package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object ORDERS {

    class GET {

        @Serializable
        class REQUEST {
            /**
             * Assign before encoding, because reading an unset lateinit property throws.
             */
            @SerialName("order_id")
            lateinit var id: String
        }

        /**
         * Decodes with the same fields as PURCHASE.
         */
        @Serializable
        class RESPONSE : PURCHASE()
    }

    class QUERY_UNFINISHED {

        @Serializable
        class REQUEST {
            @SerialName("client_id")
            lateinit var clientId: String

            @SerialName("open_id")
            lateinit var openId: String
        }

        @Serializable
        class RESPONSE {
            @SerialName("list")
            lateinit var unfinisedPURCHASEList: List<PURCHASE>
        }
    }
}
