/*
 * Error body; decoding fails if code or error is absent, since both are @Required despite their
 * defaults.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ERROR {
    @Required
    var code: Int = -1

    @Required
    var error: String? = null

    /**
     * Without an initializer, this field is required too.
     */
    @SerialName("error_description")
    lateinit var description: String

    @SerialName("msg")
    lateinit var message: String
}
