// Stand-in for the TapTap SDK's TapTapSdkOptions (tap-core, not served): the options TapTapSdk.init
// takes (region 0 = CN, 1 = global).
package com.taptap.sdk.core

import org.json.JSONObject

class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val region: Int = 0,
    val channel: String? = null,
    val gameVersion: String? = null,
    val autoIAPEventEnabled: Boolean = true,
    val overrideBuiltInParameters: Boolean = false,
    val properties: JSONObject? = null,
    val oaidCert: String? = null,
    val enableLog: Boolean = false
) {
    override fun toString(): String =
        "TapTapSdkOptions(clientId=$clientId, clientToken=***, region=$region, channel=$channel, " +
            "gameVersion=$gameVersion, autoIAPEventEnabled=$autoIAPEventEnabled, " +
            "overrideBuiltInParameters=$overrideBuiltInParameters, properties=$properties, enableLog=$enableLog)"
}
