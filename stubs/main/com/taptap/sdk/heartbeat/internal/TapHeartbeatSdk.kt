// Stand-in for the TapTap heartbeat module's TapHeartbeatSdk (tap-heartbeat, not served): the client
// settings the heartbeat parameters carry, taken from the kit.
package com.taptap.sdk.heartbeat.internal

import com.taptap.sdk.kit.internal.TapTapKit

object TapHeartbeatSdk {
    @JvmStatic
    fun getClientId(): String = TapTapKit.getClientId()

    @JvmStatic
    fun getClientToken(): String = TapTapKit.getClientToken()

    @JvmStatic
    fun getRegionType(): Int = TapTapKit.getRegionType()
}
