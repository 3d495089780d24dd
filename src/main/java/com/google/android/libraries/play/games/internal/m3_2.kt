/*
 * Stager that ignores its input and returns a new j3_2.
 */
package com.google.android.libraries.play.games.internal

object m3_2 : u5_2 {
  override fun zza(it: Any): Any {
    return j3_2()
  }
}
