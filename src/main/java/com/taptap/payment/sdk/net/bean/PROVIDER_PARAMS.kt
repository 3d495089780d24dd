/*
 * Pairs a payment provider name with its parameters. The optional client token and publishable key
 * are read from snake_case JSON keys.
 */
package com.taptap.payment.sdk.net.bean

import org.jetbrains.annotations.Nullable as Nullable2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PROVIDER_PARAMS {
    /**
     * Neither this field nor params has a default, so decoding fails if either key is missing.
     */
    lateinit var provider: String
    lateinit var params: PARAMS

    @Serializable
    class PARAMS {
        @Nullable2
        @SerialName("client_token")
        var clientToken: String? = null

        @Nullable2
        @SerialName("publishable_key")
        var publishableKey: String? = null
    }
}
