/*
 * Registers as an activity lifecycle listener and, as each activity is created, installs a
 * RepairingViewFactory on that activity's LayoutInflater, so layouts inflated there pass through
 * the text-repair factory. Every other lifecycle callback is empty.
 */
package ui.textrepair

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater

import androidx.core.view.LayoutInflaterCompat

class ActivityLayoutInstaller : Application.ActivityLifecycleCallbacks {

    private fun installFactory(activity: Activity) {
        val inflater = LayoutInflater.from(activity)
        // Only the plain factory field is checked, and an inflater that already has one is left
        // unchanged.
        if (inflater.factory != null) return
        LayoutInflaterCompat.setFactory2(
            inflater,
            RepairingViewFactory()
        )
    }

    /**
     * A LayoutInflater accepts only one factory, so this installs one only when nothing else has set
     * one on the activity's inflater.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        installFactory(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
