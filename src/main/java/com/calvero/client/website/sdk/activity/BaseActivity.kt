/*
 * Base Activity that adds each instance to ActivityStack, sets up its window on creation and on
 * configuration change, and reapplies DeviceUtils2 density on restart, resume and pause. Back
 * navigation ends in handleBack, which subclasses may override; the default shows an exit dialog.
 * On API 33+ it arrives through the OnBackInvokedCallback registered in onCreate, and on older
 * versions through onBackPressed. That callback is unregistered in onDestroy before super runs.
 */
package com.calvero.client.website.sdk.activity

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.calvero.client.ui.utils.ActivityStack
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.common.utils.WindowUtils
import com.calvero.common.utils.DeviceUtils2

/**
 * 基类activity
 */
open class BaseActivity : Activity() {

    /**
     * Typed as Any? and cast only under the API 33 check, so the field never names
     * OnBackInvokedCallback, a type present from API 33; null means no callback is registered.
     */
    private var backCallback: Any? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.addActivity(this)
        WindowUtils.setupWindow(this)
        registerBackCallback()
    }

    override fun onRestart() {
        super.onRestart()
        DeviceUtils2.applyDensity(this)
    }

    override fun onResume() {
        super.onResume()
        DeviceUtils2.applyDensity(this)
    }

    override fun onPause() {
        super.onPause()
        DeviceUtils2.applyDensity(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        WindowUtils.setupWindow(this)
        super.onConfigurationChanged(newConfig)
    }

    protected open fun handleBack() {
        UiUtil2.showExitDialog(this)
    }

    protected fun registerBackCallback() {
        // The null check makes repeat calls a no-op, so a subclass calling this again adds no
        // second callback.
        if (Build.VERSION.SDK_INT >= 33 && backCallback == null) {
            val callback = OnBackInvokedCallback { handleBack() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
            )
            backCallback = callback
        }
    }

    protected fun unregisterBackCallback() {
        if (Build.VERSION.SDK_INT >= 33) {
            (backCallback as? OnBackInvokedCallback)?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
            // Resetting to null lets registerBackCallback register a fresh callback later.
            backCallback = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBack()
    }

    override fun onDestroy() {
        unregisterBackCallback()
        super.onDestroy()
    }
}
