// Stand-in for the TapTap kit's TapActivityLifecycleTracker (tap-kit, not served): tells its listeners
// when the app comes to the foreground (first activity started) and goes to the background (last one
// stopped).
package com.taptap.sdk.kit.internal.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import com.taptap.sdk.kit.internal.TapTapKit
import java.util.concurrent.CopyOnWriteArrayList

object TapActivityLifecycleTracker {

    interface TapActivityLifecycleCallbacks {
        fun onForeground(context: Context) {}

        fun onBackground(context: Context) {}
    }

    private val listeners = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private var started = 0
    private var registered = false

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            if (started++ == 0) listeners.forEach { it.onForeground(activity) }
        }

        override fun onActivityStopped(activity: Activity) {
            if (started > 0 && --started == 0) listeners.forEach { it.onBackground(activity) }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    @Synchronized
    fun registerActivityLifecycleCallbacks(listener: TapActivityLifecycleCallbacks) {
        if (!registered) {
            (TapTapKit.getContext().applicationContext as? Application)?.registerActivityLifecycleCallbacks(callbacks)
            if (isProcessForeground()) started = 1
            registered = true
        }
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    private fun isProcessForeground(): Boolean = runCatching {
        val am = TapTapKit.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.importance ==
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }.getOrDefault(false)

    @JvmStatic
    fun isAppForeground(): Boolean = if (registered) started > 0 else isProcessForeground()
}
