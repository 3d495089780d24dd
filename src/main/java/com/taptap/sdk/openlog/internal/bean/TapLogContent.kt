/*
 * One key/value entry of a TapLog, as protobuf fields 1 and 2; value may be null.
 */
package com.taptap.sdk.openlog.internal.bean

import java.io.Serializable
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class TapLogContent (
    @ProtoNumber(1)
    var key: String = "",
    @ProtoNumber(2)
    var value: String? = null
):Serializable {
}
