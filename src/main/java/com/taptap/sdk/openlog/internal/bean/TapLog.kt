/*
 * One log record: an integer time plus its key/value entries, encoded as protobuf fields 1 and 2.
 */
package com.taptap.sdk.openlog.internal.bean

import java.io.Serializable
import kotlinx.serialization.Required
import kotlinx.serialization.protobuf.ProtoNumber
import kotlinx.serialization.Serializable as KSerializable

@KSerializable
data class TapLog (
    @Required
    @ProtoNumber(1)
    var time: Int = 0,
    @ProtoNumber(2)
    var content: MutableList<TapLogContent> = ArrayList<TapLogContent>()
): Serializable
