/*
 * Base Activity that routes back presses through handleBackPressed, both the legacy onBackPressed
 * and, on API 33 and later, an OnBackInvokedCallback registered in onCreate and removed in
 * onDestroy. It also installs a text-repairing view factory and resource wrapper and registers
 * itself with ActivityStack. It reapplies window setup on configuration changes and density at
 * pause, restart and resume.
 */
package com.calvero.client.ui.mvp

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.core.view.LayoutInflaterCompat
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.ActivityStack
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.WindowUtils
import ui.textrepair.RepairingViewFactory
import ui.textrepair.TextRepairManager

/**
 * activity抽象类
 *
 */
abstract class AbstractActivity : Activity() {

    /**
     * Set to this in onCreate. Because it is lateinit, reading it earlier, for example through
     * findViewByName, throws.
     */
    lateinit var mContext: Activity

    /**
     * Held as Any so the field's declared type does not name OnBackInvokedCallback, which exists
     * only from API 33. It is cast back only inside version checks.
     */
    private var backCallback: Any? = null

    fun findViewByName(name: String?): View {
        return findViewById<View>(RUtil.getViewId(mContext, name))
    }

    /**
     * 处理返回键
     */
    protected open fun handleBackPressed() {
        // PlatWebActivity closes directly, while every other subclass asks through an exit dialog
        // first. Subclasses can override this method to change both paths.
        if (mContext is PlatWebActivity) {
            finish()
        } else {
            UiUtil2.showExitDialog(this)
        }
    }

    private fun registerBackCallback() {
        // The null check prevents a second registration if this runs again before
        // unregisterBackCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback == null) {
            val callback = OnBackInvokedCallback { handleBackPressed() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
            )
            backCallback = callback
        }
    }

    private fun unregisterBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (backCallback as? OnBackInvokedCallback)?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
            backCallback = null
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun getResources(): Resources {
        // Every call to getResources on this activity returns the wrapped object rather than the
        // framework's own.
        return TextRepairManager.wrapResources(super.getResources())
    }

    override fun onBackPressed() {
        handleBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        WindowUtils.setupWindow(this)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory is installed before super.onCreate so it is in place before any layout is
        // inflated. LayoutInflater accepts only one factory, so a subclass cannot set its own
        // afterwards.
        LayoutInflaterCompat.setFactory2(
            LayoutInflater.from(this),
            RepairingViewFactory()
        )

        super.onCreate(savedInstanceState)

        this.mContext = this
        ActivityStack.addActivity(this)
        WindowUtils.setupWindow(this)
        registerBackCallback()
    }

    override fun onDestroy() {
        unregisterBackCallback()
        super.onDestroy()
    }

    override fun onPause() {
        DeviceUtils2.applyDensity(this)
        super.onPause()
    }

    override fun onRestart() {
        DeviceUtils2.applyDensity(this)
        super.onRestart()

    }

    override fun onResume() {
        super.onResume()
        // Density is applied after super here, but before super in onPause and onRestart.
        DeviceUtils2.applyDensity(this)
    }

}
