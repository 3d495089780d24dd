/*
 * Detects when the app as a whole enters or leaves the foreground by counting started activities
 * and notifies registered listeners of each change. Factory.getOrCreate lazily builds one tracker,
 * keeps it in the companion and registers it for the application's activity lifecycle callbacks.
 * Starting an activity raises the count and may fire onForeground. Stopping one lowers it and
 * fires onBackground at zero.
 */
package com.calvero.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
    companion object {
        @JvmField
        val factory: Factory = Factory()

        private var instance: AppLifecycleTracker? = null

        @JvmField
        var foregroundNotified: Boolean = false

        @JvmStatic
        fun install(application: Application?): AppLifecycleTracker? {
            return factory.getOrCreate(application)
        }
    }

    interface ForegroundListener {
        fun onForeground()

        fun onBackground()
    }

    class Factory internal constructor() {
        fun getOrCreate(application: Application?): AppLifecycleTracker? {
            // Only the first call creates and registers the tracker; later calls ignore their
            // application argument and return the stored instance.
            if (instance == null) {
                val appLifecycleTracker = AppLifecycleTracker()
                instance = appLifecycleTracker
                application?.registerActivityLifecycleCallbacks(appLifecycleTracker)
            }
            return instance
        }
    }

    private var startedCount: Int = 0

    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop is
     * iterating over it.
     */
    private val listeners: MutableList<ForegroundListener> = CopyOnWriteArrayList()

    fun addListener(listener: ForegroundListener?) {
        if (listener != null) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ForegroundListener?) {
        if (listener != null) {
            listeners.remove(listener)
        }
    }

    // While foregroundNotified is set, the transition counts at the second started activity instead of the first.
    private val isForeground: Boolean
        get() = if (foregroundNotified) this.startedCount == 2 else this.startedCount == 1

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // With foregroundNotified false, a first activity start takes the count from 0 to 1 and
        // fires onForeground; a second concurrent start, at 2, fires nothing.
        this.startedCount++
        if (this.isForeground) {
            for (listener: ForegroundListener? in this.listeners) {
                // The flag is cleared only inside the loop, so with no listeners registered it
                // stays set.
                foregroundNotified = false
                listener?.onForeground()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Switching activities normally starts the next one before stopping the previous one, so
        // the count stays above zero.
        this.startedCount--
        if (this.startedCount == 0) {
            for (listener: ForegroundListener? in this.listeners) {
                listener?.onBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
