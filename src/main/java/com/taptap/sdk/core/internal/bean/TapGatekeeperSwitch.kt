/*
 * Serializable pair of nullable switches, read from JSON keys auto_event and heartbeat.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapGatekeeperSwitch(
    @SerialName("auto_event")
    var autoEvent: Boolean? = null,
    var heartbeat: Boolean? = null
)
