/*
 * Adds b, a shortcut that logs through the f5_2 factory.
 */
package com.google.android.libraries.play.games.internal

/**
 * Forwards the calls to the wrapped [o3_2].
 */
class e5(private val a: o3_2) : o3_2 {

  /**
   * Throws ClassCastException if the result is not a b4_2.
   */
  fun b(cause: j3_2): b4_2 {
    return a(cause, f5_2) as b4_2
  }

  override fun a(cause: j3_2, backgroundEventBuilderFactory: t5_2): Any {
    return a.a(cause, backgroundEventBuilderFactory)
  }

  override fun zzb() {
    a.zzb()
  }
}
