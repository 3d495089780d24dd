/*
 * Keeps one shared offset between the local clock and server time, which fixInvalidTime sets from
 * server seconds and getCurrentTimeInMillis adds to local milliseconds.
 */
package com.taptap.sdk.kit.internal.net

import com.taptap.sdk.kit.internal.TapLogger
import kotlin.math.abs

object TapTime {
    private const val ALLOWABLE_DEVIATION = 10000L // 允许误差
    private const val UNIT_MILLIS: Long = 1000L

    @Volatile
    private var delta: Long = 0
    private const val TAG: String = "TapTime"

    @Synchronized
    fun fixInvalidTime(serverNow: Int?) {
        try {
            if (serverNow != null && serverNow > 0) {
                // Multiplying by a Long constant keeps seconds-to-millis in Long, avoiding Int
                // overflow.
                val newDelta = serverNow * UNIT_MILLIS - System.currentTimeMillis()
                // Shifts of 10 seconds or less keep the old offset, so small jitter is ignored.
                if (abs(delta - newDelta) > ALLOWABLE_DEVIATION) {
                    delta = newDelta
                    TapLogger.logd(TAG, "new timeDelta = $delta")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCurrentTimeInMillis(): Long {
        return System.currentTimeMillis() + delta
    }
}
