/*
 * Each b call wraps a log system, a numbered n3_2 and a converter into a node, and a passes those
 * nodes to the logger.
 */
package com.google.android.libraries.play.games.internal

/** Collects [q3_2] nodes and builds a [UlexLoggerImpl] over them. */
class p3_2(private val globalDimensionData: Any) {

  private val b: d7<q3_2> = d7()
  var c: Int = 0

  fun a(): UlexLoggerImpl  {
    val logSystemNodes = this.b.g()
    return UlexLoggerImpl(logSystemNodes, this.globalDimensionData)
  }

  fun b(logSystem: k3_2, converter: c5_2): p3_2 {
    // Post-increment: with c at 0, this node gets index 0 and c becomes 1.
    val i = this.c++
    val uiNodeDataReaderWriter = n3_2(i)
    val logSystemNode = q3_2(logSystem, uiNodeDataReaderWriter, converter)
    b.f(logSystemNode)
    return this
  }

}
