/*
 * Holds device duration, -1 by default, plus a mutable list of per-user durations.
 */
package com.taptap.sdk.core.internal.bean

import kotlinx.serialization.Serializable

@Serializable
internal data class TapPlayGameDurationBean(
    var deviceDuration: Long = -1L,
    var userDuration: MutableList<TapUserDurationBean> = mutableListOf()
)
