/*
 * Serializable region record whose fields keep null or false defaults when JSON omits them.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class REGION {
    var id: String? = null

    var name: String? = null

    var icon: String? = null

    @SerialName("editable")
    var regionEditable: Boolean = false
}
