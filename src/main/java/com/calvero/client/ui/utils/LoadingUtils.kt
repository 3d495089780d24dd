/*
 * Shows and hides a modal loading dialog whose image spins with a linearly interpolated animation.
 * It looks up the theme, layout, view ids and animation by name through RUtil. An instance builds
 * the dialog for its own activity on the UI thread and keeps its text and image views for later
 * updates. The static helpers build and tear down dialogs in a coroutine on the main dispatcher.
 * Instances and helpers all share the one companion dialog, so the call that ran last owns it.
 */
package com.calvero.client.ui.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.common.utils.NtLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class LoadingUtils(private val mActivity: Activity) {

    private var loadingImage: ImageView? = null
    private var progressText: TextView? = null

    /**
     * Acts on the shared companion dialog. Before any dialog is built this does nothing, and
     * afterwards it may affect a dialog created by another instance or by showLoading.
     */
    fun setCancelable(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
    }

    /**
     * progressText is set only by createDialogOnUi, so this has no effect before showDialog has
     * run, or on a dialog built by showLoading.
     */
    fun setMessage(message: String?) {
        progressText?.text = message
    }

    /**
     * Dialog creation and show must happen on the UI thread; runOnUiThread runs the block at once
     * if already there, otherwise it posts it.
     */
    fun showDialog() {
        try {
            mActivity.runOnUiThread {
                createDialogOnUi()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createDialogOnUi() {
        try {
            // Assigns the shared companion reference directly, so a dialog built earlier by
            // another instance or by showLoading is no longer tracked here.
            dialog = Dialog(mActivity, RUtil.getStyleId(mActivity, "SDKDialogTheme"))
            dialog?.also {
                it.setContentView(RUtil.getLayoutId(mActivity, "nt_progress_dialog"))
                progressText = it.findViewById(RUtil.getViewId(mActivity, "nt_progress_text"))
                loadingImage = it.findViewById(RUtil.getViewId(mActivity, "nt_loading_iv"))
                progressText?.setTextColor(Color.WHITE)
            }
            val rotateAnimation = AnimationUtils.loadAnimation(mActivity, RUtil.getAnimId(mActivity, "nt_anim_loading"))
            rotateAnimation.interpolator = LinearInterpolator()
            // The animation is attached through the animation property rather than started with
            // startAnimation.
            loadingImage?.animation = rotateAnimation

            if (dialog != null && !dialog!!.isShowing) {
                dialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Shared by every instance and both static helpers. showLoading dismisses a showing one
         * before replacing it, and dismiss clears it.
         */
        private var dialog: Dialog? = null

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        fun isUnavailable(activity: Activity?): Boolean {
            // True for a null activity or one that is finishing or destroyed; isDestroyed needs
            // API 17, which the annotation declares.
            return activity == null || activity.isFinishing || activity.isDestroyed
        }

        @JvmStatic
        fun dismiss(activity: Activity) {
            // Returns early only for an activity that is destroyed but not finishing; a finishing
            // activity still goes on to dismiss, so its dialog is cleaned up.
            if (isUnavailable(activity) && !activity.isFinishing) return
            try {
                // launch returns at once, so this catch only sees failures while setting up the
                // coroutine. The dismiss call is wrapped in runCatching so dialog is still cleared
                // to null if it fails.
                CoroutineScope(Dispatchers.Main).launch {
                    if (dialog != null && dialog!!.isShowing) {
                        runCatching { dialog!!.dismiss() }
                    }
                    dialog = null
                }
            } catch (e: Exception) {
                NtLog.error("[CALVERO]", "Error ex  : ", e.toString())
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun showLoading(activity: Activity) {
            // Nothing is shown for a null, finishing or destroyed activity.
            if (isUnavailable(activity)) return
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // Dismissing a showing dialog first keeps a single loading dialog on screen
                    // when showLoading is called twice.
                    dialog?.takeIf { it.isShowing }?.let { runCatching { it.dismiss() } }
                    dialog = Dialog(activity, RUtil.getStyleId(activity, "SDKDialogTheme"))
                    dialog?.also {
                        it.setContentView(RUtil.getLayoutId(activity, "nt_progress_dialog"))
                        // These are locals, so an instance's setMessage never reaches the text of
                        // a dialog built here.
                        val progressText = it.findViewById<TextView>(RUtil.getViewId(activity, "nt_progress_text"))
                        val loadingImage = it.findViewById<ImageView>(RUtil.getViewId(activity, "nt_loading_iv"))
                        progressText?.setTextColor(Color.WHITE)
                        val rotateAnimation = AnimationUtils.loadAnimation(activity, RUtil.getAnimId(activity, "nt_anim_loading"))
                        rotateAnimation.interpolator = LinearInterpolator()
                        loadingImage?.animation = rotateAnimation
                    }
                    if (dialog != null && !dialog!!.isShowing) {
                        dialog!!.show()
                    }
                } catch (e: Exception) {
                    NtLog.error("[CALVERO]", "Error ex  : ", e.toString())
                    e.printStackTrace()
                }
            }
        }
    }
}
