/*
 * Reads the current connection and the mobile operator from the platform services. Connection
 * checks use activeNetworkInfo, so they describe only the default network, and any exception is
 * logged and turned into false or "NONE". Each operator getter returns an empty string when the
 * telephony service is missing or reports null.
 */
package com.calvero.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * Network state from ConnectivityManager and the mobile operator from TelephonyManager.
 */
object NetworkUtil2 {
    private const val TAG = "[NetworkUtil]"

    @Suppress("DEPRECATION")
    private fun activeNetworkInfo(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // Comparing with == true also maps a null network info to false.
        return try {
            @Suppress("DEPRECATION")
            activeNetworkInfo(context)?.isConnected == true
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "isNetworkAvailable error: ${e.message}")
            false
        }
    }

    /** "WIFI", "MOBILE", "ETHERNET", "OTHER", or "NONE" when there is no active network. */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        return try {
            // With no active network this returns "NONE" before the type switch, so "OTHER" means
            // an active network of some other type.
            val info = activeNetworkInfo(context) ?: return "NONE"
            @Suppress("DEPRECATION")
            when (info.type) {
                ConnectivityManager.TYPE_WIFI -> "WIFI"
                ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                else -> "OTHER"
            }
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "getNetworkType error: ${e.message}")
            "NONE"
        }
    }

    @JvmStatic
    fun isMobileNetwork(context: Context): Boolean = getNetworkType(context) == "MOBILE"

    private fun telephony(context: Context): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /** MCC+MNC of the registered network, e.g. "46000". */
    @JvmStatic
    fun getNetworkOperator(context: Context): String = telephony(context)?.networkOperator.orEmpty()

    @JvmStatic
    fun getNetOperatorName(context: Context): String = telephony(context)?.networkOperatorName.orEmpty()

    @JvmStatic
    fun getNetOperatorCountry(context: Context): String = telephony(context)?.networkCountryIso.orEmpty()
}
