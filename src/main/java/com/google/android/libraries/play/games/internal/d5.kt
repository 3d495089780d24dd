/*
 * Each a call adds a log system to the wrapped p3_2, then b builds the logger wrapped in e5.
 */
package com.google.android.libraries.play.games.internal

class d5(private val ulexBuilder: p3_2) {

  fun a(logSystem: k3_2, converter: z4_2): d5 {
    val analyticsDataConverter = c5_2(converter)
    ulexBuilder.b(logSystem, analyticsDataConverter)
    return this
  }

  fun b(): e5 {
    val logger = ulexBuilder.a()
    return e5(logger)
  }
}
