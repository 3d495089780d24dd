/*
 * Serializable wrapper whose nested response carries a list of PROVIDER_PARAMS.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Serializable

@Serializable
class GET_PARAMS {
    @Serializable
    class RESPONSE {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var list: List<PROVIDER_PARAMS>
    }

}
