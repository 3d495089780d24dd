package com.google.android.libraries.play.games.internal

/**
 * Forwards the calls, including [b], to the wrapped [e5].
 */
class y3_2(private val a: e5) : o3_2 {

  override fun a(
      cause: j3_2, backgroundEventBuilderFactory: t5_2): Any {
    return a.a(cause, backgroundEventBuilderFactory)
  }

  /**
   * Delegates to e5.b, which uses f5_2 as the factory.
   */
  fun b(cause: j3_2): b4_2 {
    return a.b(cause)
  }

  override fun zzb() {
    a.zzb()
  }
}
