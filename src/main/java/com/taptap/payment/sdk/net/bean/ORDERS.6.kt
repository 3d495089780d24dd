package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Serializable

class ORDERS {
    class CREATE {
        /**
         * Qualified ORDERS.REQUEST is needed because a bare REQUEST would mean this class.
         */
        @Serializable
        class REQUEST<PARAMS> : ORDERS.REQUEST<PARAMS>() {
            var extra: String? = null
        }

        @Serializable
        class RESPONSE<T> : ORDERS.RESPONSE<T>()
    }
}
