package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ORDERS {
    class AUTHORIZE {

        /**
         * Encoding needs a serializer for T passed in, as with any generic serializable class.
         */
        @Serializable
        class REQUEST<T : Any?>(
            val order_id: String,
            var params: T? = null
        )

        @Serializable
        class RESPONSE<T : Any?> : PURCHASE() {

            /**
             * Defaults to null, so a response without params still decodes.
             */
            var params: T? = null

            class PARAMS {

                @Serializable
                class BRAINTREE {
                    var error: String? = null
                }

                @Serializable
                class ALIPAY {
                    var error: String? = null

                    /**
                     * The payload key is "msg"; renaming this property does not change the key it
                     * reads.
                     */
                    @SerialName("msg")
                    var message: String? = null
                }

                @Serializable
                class ALIPAYPLUS {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null
                }
            }
        }
    }

}
