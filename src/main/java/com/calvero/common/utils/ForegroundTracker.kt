/*
 * Counts the application's activities that have started and not yet stopped, and tells registered
 * listeners when that count crosses into or out of the foreground. getOrCreate builds one shared
 * instance and registers it for lifecycle callbacks. The start and stop callbacks change the count
 * and notify listeners, and isForeground reads the same count. The companion flag delayedMode
 * raises the foreground threshold from one started activity to two.
 */
package com.calvero.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class ForegroundTracker private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * Callbacks loop over a snapshot of this list, so a listener may add or remove listeners
     * during onForeground or onBackground without breaking the loop.
     */
    private val listeners: MutableList<ForegroundListener> = CopyOnWriteArrayList()
    private var activityCount = 0

    interface ForegroundListener {
        fun onForeground()
        fun onBackground()
    }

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

    // In delayed mode the app counts as foreground only once the second activity has started.
    fun isForeground(): Boolean {
        return if (delayedMode) {
            activityCount >= 2
        } else {
            activityCount >= 1
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        // The threshold must be hit exactly. With delayedMode true, the first start gives 1 and
        // notifies no one, the second gives 2 and fires onForeground, and a third gives 3 and
        // fires nothing.
        activityCount++
        if (activityCount == (if (delayedMode) 2 else 1)) {
            for (listener in listeners) {
                // This reset runs inside the loop, so delayedMode is cleared only if at least one
                // listener is registered at this moment. After that the threshold is 1.
                delayedMode = false
                listener.onForeground()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // onBackground fires only when the count returns to 0, whatever delayedMode is.
        activityCount--
        if (activityCount == 0) {
            for (listener in listeners) {
                listener.onBackground()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        @JvmField
        var delayedMode = false
        private var instance: ForegroundTracker? = null

        /**
         * Only the call that creates the instance registers it. If application is null on that
         * call, the tracker stays unregistered and later calls do not register it.
         */
        @JvmStatic
        fun getOrCreate(application: Application?): ForegroundTracker? {
            if (instance == null) {
                instance = ForegroundTracker()
                application?.registerActivityLifecycleCallbacks(instance)
            }
            return instance
        }
    }
}
