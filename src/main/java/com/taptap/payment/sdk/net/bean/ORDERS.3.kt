package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ORDERS {

    // params 字段
    class PARAMS {
        class ALIPAY {
            @Serializable
            class PLUS {

                // plus 数据
                @Serializable
                class PARAMS {
                    /**
                     * Neither property has a default, so decoding fails with a missing-field error
                     * unless the JSON has both "return_url" and "method".
                     */
                    @SerialName("return_url")
                    lateinit var returnUrl: String
                    lateinit var method: String
                }

                // plus 数据
                @Serializable
                class CONTENT {
                    /**
                     * Every field defaults to null, so any of these keys may be absent without
                     * failing decoding.
                     */
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null

                    @SerialName("schema_url")
                    var schemaUrl: String? = null

                    @SerialName("applink_url")
                    var applinkUrl: String? = null

                    @SerialName("normal_url")
                    var normalUrl: String? = null

                    // Prefers the applink URL, falling back to the normal URL
                    fun get(): String? = applinkUrl ?: normalUrl
                }
            }
        }
    }
}
