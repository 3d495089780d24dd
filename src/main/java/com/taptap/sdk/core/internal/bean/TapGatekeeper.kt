/*
 * Serializable gatekeeper payload; both parts are nullable and default to null.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapGatekeeper(
    var check: TapGatekeeperCheck? = null,
    var switch: TapGatekeeperSwitch? = null
)
