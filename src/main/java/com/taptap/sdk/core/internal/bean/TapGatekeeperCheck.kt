/*
 * Serializable holder whose single nullable flag maps to the JSON key "package".
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapGatekeeperCheck(
    @SerialName("package")
    var pkg: Boolean? = null
)
