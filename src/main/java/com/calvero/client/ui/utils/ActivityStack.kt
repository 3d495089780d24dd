package com.calvero.client.ui.utils

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.LinkedList

object ActivityStack {
    /**
     * Entries are held weakly, so destroyed activities are not kept alive until exitApp.
     */
    private val activities: MutableList<WeakReference<Activity>> = LinkedList()


    /**
     * finish all activities
     */
    private fun finishAll() {
        for (ref in activities) {
            ref.get()?.finish()
        }
        if (activities.size > 0) {
            activities.clear()
        }
    }

    /**
     * add Activity to stack
     *
     * @param ac activity
     */
    fun addActivity(ac: Activity?) {
        if (ac == null || ac.isFinishing || ac.isDestroyed
        ) {
            return
            // 已结束的 activity 不应加入
        }
        activities.removeAll { it.get() == null }
        activities.add(WeakReference(ac))
    }

    //结束应用
    fun exitApp() {
        finishAll()
        // finish only requests finishing and the process ends right after, so onDestroy may not
        // run.
        System.exit(0)
    }
}
