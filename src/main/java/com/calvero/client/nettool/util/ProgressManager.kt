/*
 * Shows and updates a modal progress dialog for the network check. showProgressDialog builds the
 * dialog on a main-thread scope, fills in its description and keeps references to the message view
 * and progress bar. updateProgress later writes into those references, so calls made before the
 * dialog coroutine has run change nothing. The close header stops the check through NetToolManager
 * and dismisses the dialog, while dismissDialog only dismisses it.
 */
package com.calvero.client.nettool.util

import android.content.Context
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.nettool.NetToolManager
import com.calvero.common.ui.CustomDialog
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @className:      ProgressManager
 *
 * @description:    检测过程弹窗
 *
 */
class ProgressManager {
    private var progressBar: ProgressBar? = null // 进度条
    private var messageView: TextView? = null // 信息提示
    private var dialog: CustomDialog? = null
    /**
     * showProgressDialog and updateProgress launch on this main-thread scope so their view work
     * runs on the UI thread; dismissDialog calls dismiss directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * 关闭弹窗
     */
    fun dismissDialog() {
        // A null dialog makes this a no-op, and exceptions from dismiss are logged and swallowed.
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {
            NtLog.error("[CALVERO]",  "Error ex " + " : ", ex.toString())
            ex.printStackTrace()
        }
    }

    /**
     * 展示弹窗
     * @param context Context
     */
    fun showProgressDialog(context: Context){
        scope.launch {
            try {
                // This runs before the dialog is inflated and before the string lookups below.
                LanguageUtil.updateApplicationLocale(context)
                dialog = CustomDialog.Builder(context)
                    .withCanceledOnTouchOutside(false)
                    .withLayout(RUtil.getLayoutId(context, "dialog_net_monitor"))
                    .withHeightResource(RUtil.getDimenId(context, "net_monitor_dialog_height"))
                    .withWidthResource(RUtil.getDimenId(context, "net_monitor_dialog_width"))
                    .withTheme(RUtil.getStyleId(context, "NTThemeDialog"))
                    .create()
                dialog?.show()
                val panda = dialog?.findViewById<TextView>(RUtil.getViewId(context, "net_desc_tv"))
                val desc = RUtil.getString(context, "net_monitor_dialog_desc")
                // "1~2min" is substituted into the placeholder of the description format string.
                panda?.text = String.format(desc, "1~2min")
                // updateProgress writes into these references. If an id is not found, the
                // reference stays null and later updates to that view are skipped.
                messageView = dialog?.findViewById(RUtil.getViewId(context, "net_ping_tv"))
                progressBar = dialog?.findViewById(RUtil.getViewId(context, "net_ping_pb"))

                // Button Actions
                val close = dialog?.findViewById<RelativeLayout>(RUtil.getViewId(context, "header_close_rl"))

                // Closing stops the network check first, then dismisses the dialog.
                close?.setOnClickListener {
                    NetToolManager.stopCheckNet()
                    dialog?.apply {
                        dismiss()
                    }
                }
            } catch (ex: Exception) {
                // A failure partway through is logged, and fields set before it keep their values.
                NtLog.error("[ProgressManager]", "Error ex " + " : ", ex.toString())
                ex.printStackTrace()
            }
        }
    }

    /**
     * 更新弹窗
     * @param context Context
     * @param progress Int
     * @param message Message
     */
    fun updateProgress(context: Context, progress: Int, message: String) {
        // The given progress is added to the bar's current value, not assigned: a bar at 30
        // updated with 20 becomes 50, and ProgressBar clamps the result to its range.
        scope.launch {
            progressBar?.let { pb ->
                pb.progress = progressBar?.progress?.plus(progress) ?: 0
            }
            // The message replaces the previous text instead of being appended.
            messageView?.let { tv -> tv.text = message }
        }
    }
}
