/*
 * Reads the active network's info from ConnectivityManager, giving null when no network is active
 * or access is denied.
 */
package com.google.android.libraries.play.games.internal

import android.net.ConnectivityManager
import android.net.NetworkInfo

class h4_2(private val connectivityManager: ConnectivityManager) : g4_2 {
  override fun zza(): NetworkInfo? {
    return try {
      connectivityManager.activeNetworkInfo
    } catch (e: SecurityException) {
      // Treated as no active network.
      null
    }
  }
}
