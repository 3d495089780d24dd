package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ORDERS {

    class PARAMS {

        // region params
        @Serializable
        class GENERIC {

            /**
             * Both fields must be assigned before encoding, since reading an unset lateinit
             * property throws.
             */
            @Serializable
            class PARAMS {
                @SerialName("return_url")
                lateinit var returnUrl: String

                @SerialName("method")
                lateinit var method: String
            }

            /**
             * Every field defaults to null, so keys absent from the response decode without error.
             */
            @Serializable
            class CONTENT {

                var error: String? = null

                @SerialName("msg")
                var message: String? = null

                @SerialName("schema_url")
                var schemaUrl: String? = null

                @SerialName("applink_url")
                var applinkUrl: String? = null

                @SerialName("normal_url")
                var normalUrl: String? = null

                @SerialName("payment_url")
                var paymentUrl: String? = null

                // First available of the app link, normal and payment URLs
                fun get(): String? {
                    // schemaUrl is never returned here; it is read only through its own property.
                    return applinkUrl ?: normalUrl ?: paymentUrl
                }
            }
        }
        // endregion
    }
}
