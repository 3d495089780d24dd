/*
 * Batches several TapLog records into one protobuf message as repeated field 1.
 */
package com.taptap.sdk.openlog.internal.bean

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
data class TapLogGroup (
    @ProtoNumber(1)
    var logs: MutableList<TapLog> = ArrayList<TapLog>()
)
