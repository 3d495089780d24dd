// Stand-in for the TapTap kit's TapTapSdkBaseOptions (tap-kit, not served): the client's id, token and
// region (0 = CN, 1 = global), handed to every module service on init.
package com.taptap.sdk.kit

class TapTapSdkBaseOptions(
    val clientId: String,
    val clientToken: String,
    val regionType: Int
) {
    override fun toString(): String =
        "TapTapSdkBaseOptions(clientId=$clientId, clientToken=***, regionType=$regionType)"
}
