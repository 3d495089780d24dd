/*
 * Factory that passes each stager to v3.h and returns its result.
 */
package com.google.android.libraries.play.games.internal

object f5_2 : t5_2 {
  override fun a(it: u5_2): Any {
    return v3.h(it)
  }
}
