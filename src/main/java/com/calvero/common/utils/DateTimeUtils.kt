package com.calvero.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Current-time helpers and date formatting.
 */
object DateTimeUtils {

    @JvmStatic
    fun now(): Date = Date()

    @JvmStatic
    fun getCurrentDate(): Date = Date()

    /** Current time in milliseconds. */
    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis()

    @JvmStatic
    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000

    @JvmStatic
    fun formatTime(timestamp: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))

    /** Cookie `expires=` date: RFC 1123 in GMT, e.g. "Tue, 01 Jul 2025 10:00:00 GMT". */
    @JvmStatic
    fun formatCookieExpires(millis: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(Date(millis))
}
