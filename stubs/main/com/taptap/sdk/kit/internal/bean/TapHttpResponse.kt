// Stand-in for the TapTap kit's TapHttpResponse (tap-kit, not served): the envelope of the TapTap SDK
// servers, {"success": bool, "now": epoch seconds, "data": {...}}.
package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class TapHttpResponse(
    val success: Boolean = false,
    val now: Int? = null,
    val data: JsonObject? = null
)
