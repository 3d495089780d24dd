/*
 * Forwards an analytics event to the Facebook internal logger only when its name contains "gps"
 * and this process won the one-time sample, so roughly one process in ten thousand logs anything.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.InternalAppEventsLogger
import kotlin.random.Random

class LocationEventLogger(context: Context) {
    val logger: InternalAppEventsLogger = InternalAppEventsLogger(context)


    fun isGpsEvent(eventName: String?): Boolean {
        // A null event name yields false, so it is never logged.
        return eventName?.contains(GPS_PROVIDER) ?: false
    }

    fun logEvent(eventName: String?, params: Bundle?) {
        if (sampled && isGpsEvent(eventName)) {
            logger.logEventImplicitly(eventName, params)
        }
    }

    companion object {

        const val SAMPLE_RATE: Double = 0.0001

        const val GPS_PROVIDER: String = "gps"

        // Decided once per process: only a small random share of processes logs.
        val sampled: Boolean = Random.nextDouble() <= SAMPLE_RATE
    }
}
