/*
 * Application subclass that forwards the attach, create and terminate events to CALVERO.instance.
 * In onCreate, SDK initialization and WebView warm-up run inside a try block, so an exception
 * there is logged and startup continues. Only after that does it call super.onCreate and the SDK's
 * create hook.
 */
package com.calvero.client.api

import android.app.Application
import android.content.Context
import android.webkit.WebView
import com.calvero.common.utils.ForegroundTracker
import com.calvero.common.utils.SafeExecutor
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.SdkInitializer

open class PlatApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        CALVERO.instance.onApplicationAttachBaseContext(base)
    }

    override fun onCreate() {
        // Referencing the object forces its class initialization before SdkInitializer runs.
        SafeExecutor
        try {
            SdkInitializer.initialize(this)
            // Warm up the WebView so later web pages open faster
            WebView(this).destroy()
        } catch (e: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", e.toString())
            e.printStackTrace()
        }

        super.onCreate()
        // Set before onApplicationCreate, so code run by that call already sees delayed mode.
        ForegroundTracker.delayedMode = true
        CALVERO.instance.onApplicationCreate(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        CALVERO.instance.onApplicationTerminate(applicationContext)
    }
}
