// Stand-in for the TapTap gid module's TapThemisData bean (tap-gid, not served): what the native device
// fingerprint library answers (code, length, data).
package com.taptap.sdk.gid.internal.bean

import kotlinx.serialization.Serializable

@Serializable
class TapThemisData(
    val code: Int? = null,
    val length: Int? = null,
    val data: String? = null
)
