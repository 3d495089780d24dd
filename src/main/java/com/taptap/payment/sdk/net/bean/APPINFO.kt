/*
 * Serializable app record that kotlinx.serialization decodes from JSON, reading titleLabels from
 * the title_labels key.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class APPINFO {
    var id: String? = null
    var title: String? = null
    @SerialName("title_labels")
    var titleLabels: List<String>? = null
    /**
     * Non-null: if the icon key is missing, decoding keeps this empty IMAGE.
     */
    var icon: IMAGE = IMAGE()
}
