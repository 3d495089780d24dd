/*
 * Holds a user ID and an accumulated duration that starts at zero.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapUserDurationBean(
    var userId: String,
    var duration : Long = 0,
)
