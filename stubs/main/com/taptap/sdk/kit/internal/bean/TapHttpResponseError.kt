// Stand-in for the TapTap kit's TapHttpResponseError (tap-kit, not served): the "data" of a failed
// envelope, or an error built locally from the HTTP code and body ("error_local").
package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TapHttpResponseError(
    val code: Int? = null,
    val msg: String? = null,
    val error: String? = null,
    @SerialName("error_description")
    val description: String? = null
) {
    override fun toString(): String =
        "TapHttpResponseError(code=$code, msg=$msg, error=$error, description=$description)"
}
