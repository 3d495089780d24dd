/*
 * Logs nothing: each request hands the factory the m3_2 stager, which returns a new j3_2.
 */
package com.google.android.libraries.play.games.internal

class NoOpUlexLogger : o3_2 {

  companion object {
    private val noOpStager: u5_2 = m3_2
  }

  override fun a(cause: j3_2, backgroundEventBuilderFactory: t5_2): Any {
    return backgroundEventBuilderFactory.a(noOpStager)
  }

  override fun zzb() {
  }
}
