package com.calvero.client.api

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle

/**
 * Lifecycle hooks an implementer receives with the Activity. Every method here except getResources
 * is abstract, so each implementer must supply all of them.
 */
interface IActivityLifeCycle {
    /**
     * Activity生命周期改造
     *
     * @param activity
     * @param savedInstanceState
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    /**
     * Activity生命周期改造
     *
     * @param activity
     */
    fun onRestart(activity: Activity)

    /**
     * Activity生命周期改造
     *
     * @param activity
     */
    fun onStart(activity: Activity)

    /**
     * Activity生命周期改造
     *
     * @param activity
     */
    fun onResume(activity: Activity)

    /**
     * Activity生命周期改造
     *
     * @param activity
     * @param intent
     */
    fun onNewIntent(activity: Activity, intent: Intent?)

    /**
     * Activity生命周期改造
     *
     * @param activity
     */
    fun onPause(activity: Activity)

    /**
     * Activity生命周期改造
     *
     * @param activity
     */
    fun onStop(activity: Activity)

    /**
     * Activity生命周期改造
     *
     * @param activity
     * @param outState
     */
    fun onSaveInstanceState(activity: Activity, outState: Bundle?)
    /**
     * The saved state may be null.
     */
    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?)

    /**
     * Activity生命周期改造
     *
     * @param activity
     */
    fun onDestroy(activity: Activity)

    /**
     * Activity生命周期改造
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Activity生命周期改造
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    /**
     * There is no default body, so every implementer must handle configuration changes, even with
     * an empty method.
     */
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)

    /**
     * Activity生命周期改造
     */
    fun onBackPressed(activity: Activity)

    /**
     * 替换资源，默认不替换
     */
    fun getResources(resources: Resources): Resources? {
        // Null means no replacement, and the passed resources stay in use.
        return null
    }
}
