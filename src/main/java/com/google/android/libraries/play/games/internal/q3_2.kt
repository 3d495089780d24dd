package com.google.android.libraries.play.games.internal

import android.os.Parcelable

/** A node of the logger chain: a log system and the converter for its data. */
class q3_2(
     val logSystem: k3_2,
    uiNodeDataReaderWriter: n3_2,
    private val converter: c5_2) {

  fun b(data: Any, globalDimensionData: Any, cause: j3_2, logId: j3_2) {
    val tag = cause.a.get(logSystem.zza()) as Parcelable?
    val previous  = (if (tag != null) tag else logSystem.zzb())
    val next = logSystem.a(previous, converter.a(data), converter.b(globalDimensionData))
    logId.a.putParcelable(logSystem.zza(), next)
  }

}
