// Stand-in for the TapTap SDK's TapEventType (tap-core, not served): the "type" of a TapDB event.
package com.taptap.sdk.core.internal.event

object TapEventType {
    const val TRACK = "track"
    const val DEVICE_ADD = "device_add"
    const val DEVICE_INITIALISE = "device_initialize"
    const val DEVICE_UPDATE = "device_update"
    const val USER_ADD = "user_add"
    const val USER_INITIALISE = "user_initialize"
    const val USER_UPDATE = "user_update"
}
