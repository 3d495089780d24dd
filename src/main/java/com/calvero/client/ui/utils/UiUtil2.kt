/*
 * Provides UI helpers that open a store page for rating the app and show alert, confirm and exit
 * dialogs. scoreApp calls openTapTap when PlatInfo.channelId is "5" and openGooglePlay otherwise.
 * When no activity can handle the view intent, it falls back first to openGooglePlay and then to a
 * toast. The dialog helpers post their work through runOnUiThread only while the activity is still
 * alive, and they build each AlertDialog with a style and button strings looked up by name through
 * RUtil. showExitDialog goes through showConfirmDialogSafely, so confirming the dialog reaches
 * ActivityStack.exitApp.
 */
package com.calvero.client.ui.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.calvero.client.api.config.ParamKey
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.WindowUtils
import com.calvero.common.ui.ToastUtils

object UiUtil2 {
    const val TAG = "[UiUtil]"

    /**
     * An ActivityNotFoundException from the first store is caught here. For channel "5" a second
     * attempt goes to openGooglePlay, and a toast appears only if that also fails. Both toasts
     * cast context to Activity, so the caller has to pass an Activity. openTapTap can also reach
     * openGooglePlay on its own when no app id is configured.
     */
    @JvmStatic
    fun scoreApp(context: Context) {
        if (isContextNull(context)) return

        try {
            NtsLogger.infoAll(TAG, "Start to score,target store is ", PlatInfo.channelId)
            if ("5" == PlatInfo.channelId) {
                openTapTap(context)
            } else {
                openGooglePlay(context)
            }

        } catch (e: ActivityNotFoundException) {
            NtsLogger.errorWithTag(TAG, "The target store not installed.")
            if ("5" == PlatInfo.channelId) {
                try {
                    NtsLogger.infoWithTag(TAG, "Try to google play.")
                    openGooglePlay(context)
                } catch (e2: ActivityNotFoundException) {
                    NtsLogger.errorWithTag(TAG, "Google play not installed.")
                    ToastUtils.showToast(context as Activity, "The store has NOT install!")
                    e.printStackTrace()
                }
            } else {
                NtsLogger.errorWithTag(TAG, "Google play channel not installed.")
                ToastUtils.showToast(context as Activity, "The play store has NOT install!")
                e.printStackTrace()
            }
        }
    }

    /**
     * Nothing is posted once the activity is finishing. Any exception thrown while posting is
     * printed and swallowed rather than passed to the caller.
     */
    @JvmStatic
    fun showAlertDialog(activity: Activity, message: String?) {
        try {
            if (!activity.isFinishing) {
                activity.runOnUiThread { this.showAlertDialogNow(activity, message) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the UI thread through showAlertDialog. WindowUtils.prepareDialog runs before the
     * builder, and the single positive button only dismisses the dialog.
     */
    private fun showAlertDialogNow(activity: Activity, message: String?) {
        try {
            WindowUtils.prepareDialog(activity)
            AlertDialog.Builder(
                activity,
                RUtil.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")
            )
                .setMessage(message)
                .setPositiveButton(
                    RUtil.getString(
                        activity,
                        "nt_string_dialog_sure_button"
                    )
                ) { dialog, which -> this.dismissDialog(dialog, which) }
                .create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Touches views directly, so it expects to run on the UI thread, which showConfirmDialogSafely
     * arranges. The positive button runs the given listener, which may be null. The negative
     * button only dismisses the dialog.
     */
    fun showConfirmDialog(
        activity: Activity,
        message: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        WindowUtils.prepareDialog(activity)
        val builder = AlertDialog.Builder(
            activity,
            RUtil.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")
        )
            .setTitle(
                RUtil.getString(
                    activity,
                    "string_dialog_tips_title"
                )
            )
            .setMessage(message)
            .setPositiveButton(
                RUtil.getString(
                    activity,
                    "nt_string_dialog_sure_button"
                ), listener
            )
            .setNegativeButton(
                RUtil.getString(
                    activity,
                    "nt_string_dialog_cancel_button"
                )
            ) { dialog, which -> this.cancelDialog(dialog, which) }
        builder.create()
        builder.show()
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Confirming calls exitApp, which ignores the dialog and button arguments and delegates to
     * ActivityStack.exitApp.
     */
    @JvmStatic
    fun showExitDialog(activity: Activity) {
        showConfirmDialogSafely(
            activity,
            RUtil.getString(activity, "string_exit_app_dialog_message")
        ) { dialog, which -> this.exitApp(dialog, which) }
    }

    fun exitApp(dialog: DialogInterface, which: Int) {
        ActivityStack.exitApp()
    }

    /**
     * Builds the store details URI from the app's own package name. startActivity throws
     * ActivityNotFoundException when nothing handles ACTION_VIEW, and scoreApp catches it.
     */
    private fun openGooglePlay(context: Context) {
        val packageName = context.packageName
        NtsLogger.infoAll(TAG, "packageName", packageName)
        val uri = Uri.parse("http://play.google.com/store/apps/details?id=$packageName")

        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Reads the app id from PlatInfo config. An empty or missing id goes straight to
     * openGooglePlay. Otherwise a custom-scheme review URI is opened, which throws
     * ActivityNotFoundException when no installed app handles that scheme.
     */
    private fun openTapTap(context: Context) {

        val tapAppId = PlatInfo.getValue(ParamKey.CONFIG_KEY_TAP_APP_ID)
        if (TextUtils.isEmpty(tapAppId)) {
            openGooglePlay(context)
            return
        }
        val uri =
            Uri.parse("tapglobal://taptap.tw/app?tab_name=review&app_id=$tapAppId")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * A null, finishing or destroyed activity is skipped without any message. Otherwise
     * showConfirmDialog is posted to the UI thread.
     */
    fun showConfirmDialogSafely(
        activity: Activity?,
        message: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread { this.showConfirmDialog(activity, message, listener) }
        }
    }

    private fun isContextNull(context: Context?): Boolean = context == null
}
