/*
 * Casts the data to w3 or a5 for the matching z4_2 method, and any other type throws
 * ClassCastException.
 */
package com.google.android.libraries.play.games.internal

class c5_2(private val playEnabledAnalyticsEventDataConverter: z4_2) {
  fun a(data: Any): Any? {
    return playEnabledAnalyticsEventDataConverter.a(data as w3)
  }

  fun b(data: Any): Any? {
    return playEnabledAnalyticsEventDataConverter.b(data as a5)
  }
}
