/*
 * Runs a two-step account deletion flow. A warning dialog leads to a confirmation dialog where the
 * user must type a phrase, and only then is the server delete request sent. Control passes from
 * deleteAccount through the two dialogs to verifyAndDelete and doServerDeleteAccount, carrying the
 * same body string and callback at every step. The dialogs are posted with runOnUiThread and
 * skipped when the activity is finishing or destroyed. Cancelling either dialog dismisses it
 * without calling the callback. After the server responds, the callback gets 200 on success and an
 * error code otherwise.
 */
package com.calvero.client.website.user.model

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.ui.utils.ThemeResources
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.common.network.ApiResult
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.platform.SessionState

/**
 * Has no fields. It passes itself along as deleteLocalData, so the final server step runs on this
 * same instance.
 */
class DeleteUser {

    /**
     * Entry point of the flow. body is an optional JSON string whose entries
     * GameModel.deletePlatformAccount merges into the request, and a null callback just drops
     * every result.
     */
    fun deleteAccount(
        activity: Activity,
        body: String?,
        callback: GenericCallBack?,
    ) {
        // Returns quietly, without calling the callback, when the activity can no longer host a
        // dialog.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        // Dialogs have to be built on the main thread, so callers on background threads can still
        // start the flow.
        activity.runOnUiThread {
            showDeleteAccDialog(activity, body, callback)
        }
    }

    private fun showDeleteAccDialog(activity: Activity, body: String?, callback: GenericCallBack?) {
        try {
            LanguageUtil.updateApplicationLocale(activity)
            // setCancelable(false) means only the two buttons close this dialog. Cancel ends the
            // flow with no callback, and the positive button moves on to the typed confirmation.
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                .setTitle(RUtil.getString(activity, "string_remove_account"))
                .setMessage(RUtil.getString(activity, "string_remove_account_tip"))
                .setCancelable(false)
                .setNegativeButton(
                    RUtil.getString(
                        activity,
                        "nt_string_dialog_cancel_button"
                    )
                ) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                }
                .setPositiveButton(
                    RUtil.getString(
                        activity,
                        "string_forget_password_next_step_button"
                    )
                ) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    // Goes through runCheckDeleteDialog so the activity state is checked again
                    // before the second dialog is shown.
                    runCheckDeleteDialog(activity, body, callback)
                }
            builder.create().show()
        } catch (e: java.lang.Exception) {
            // A failure here is only logged. Unlike the second dialog, the callback is not
            // notified.
            NtLog.error("[DeleteUser]","showDeleteAccDialog error",e.toString())
        }
    }

    private fun runCheckDeleteDialog(activity: Activity, delBody: String?, callback: GenericCallBack?) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        activity.runOnUiThread {
            // this@DeleteUser is passed down so verifyAndDelete can call doServerDeleteAccount on
            // the same object.
            showCheckDeleteAccDialog(activity, callback, this@DeleteUser, delBody)
        }
    }

    private fun showCheckDeleteAccDialog(
        activity: Activity,
        callback: GenericCallBack?,
        deleteLocalData: DeleteUser,
        delBody: String?
    ) {
        try {
            LanguageUtil.updateApplicationLocale(activity)
            // Layout and view ids are looked up by name at runtime. If the id finds no view, or
            // the view is not an EditText, the cast below throws, and the catch turns that into
            // callback code 9999.
            val id = RUtil.getLayoutId(activity, "nt_delete_dialog_layout")
            val deleteDialogView =
                LayoutInflater.from(activity).inflate(id, null as ViewGroup?)
            val nxtDeleteEditID = RUtil.getViewId(activity, "nt_delete_dialog_input")
            val editText = deleteDialogView.findViewById<View>(nxtDeleteEditID) as EditText
            val deleteReminder: String =
                RUtil.getString(activity, "string_remove_account")
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                .setTitle(deleteReminder)
                .setCancelable(false)
                .setView(deleteDialogView)
                .setNegativeButton(
                    RUtil.getString(
                        activity,
                        "nt_string_dialog_cancel_button"
                    )
                ) { dialog, _ ->
                    dismissCheckDialog(dialog,0)
                }
                .setPositiveButton(
                    RUtil.getString(
                        activity,
                        "string_remove_account"
                    )
                ) { dialog, _ ->
                    verifyAndDelete(
                        editText,
                        activity,
                        deleteLocalData,
                        delBody,
                        callback,
                        dialog,
                        0
                    )
                }
            val dialog: AlertDialog = builder.create()
            dialog.show()
            // getButton only returns the button once the dialog has been shown, so the red color
            // has to be set after show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ThemeResources.getColor(
                    activity,
                    "nt_long_btn_red"
                )
            )
        } catch (e: java.lang.Exception) {
            NtLog.error("[DeleteUser]","showCheckDeleteAccDialog error",e.toString())
            // Reports 9999 with success false when the confirmation dialog could not be built or
            // shown.
            callback?.onGenericCallBack(9999, "", false)
        }
    }

    private fun dismissCheckDialog(dialog: DialogInterface, ignoredWhich: Int) {
        dialog.dismiss()
    }

    /**
     * Compares the trimmed input with the localized phrase. Surrounding spaces are ignored, but
     * case is not, so the phrase typed in a different case fails.
     */
    private fun verifyAndDelete(
        editText: EditText,
        activity: Activity,
        deleteLocalData: DeleteUser,
        delBody: String?,
        callback: GenericCallBack?,
        dialog: DialogInterface,
        ignoredWhich: Int
    ) {
        // If this resource resolves to an empty string, every input is rejected below and deletion
        // cannot go ahead.
        val key: String =
            RUtil.getString(activity, "string_remove_account_verify")
        var value = editText.text?.toString()?.trim()

        // The typed text has to match the confirmation phrase exactly
        if (key.isNullOrEmpty() || key != value) {
            ToastUtils.showNormalToast(
                activity, RUtil.getString(activity,
                "string_remove_account_verify_error",
            ))
            // A mismatch only shows the toast. No callback is sent and no request is made.
            return
        }
        NtLog.info("[DeleteUser]","Confirm to deleteAccount")
        dialog.dismiss()
        // Called on the instance passed in, which is the one that opened the dialog.
        deleteLocalData.doServerDeleteAccount(activity, delBody, callback)
    }

    /**
     * Sends the delete request and turns the ApiResult into GenericCallBack codes, clearing the
     * local session only on success.
     */
    private fun doServerDeleteAccount(
        activity: Activity,
        body: String?,
        callback: GenericCallBack?
    ) {
        // The loading overlay is taken down first in the response handler, for both success and
        // failure.
        LoadingUtils.showLoading(activity)
        // A fresh GameModel is created for each request. It has no state, so nothing is shared
        // between calls.
        GameModel().deletePlatformAccount(activity, body) {res->
            LoadingUtils.dismiss(activity)
            when (res) {
                is ApiResult.Success -> {
                    // Remove the locally stored account in the background
                    CoroutineScope(Dispatchers.IO).launch {
                        NtLog.debug("[DeleteUser]"," l|uid:",SessionState.openId)
                        // If accountDao returns null, no local row is removed.
                        DBHelper.getInstance(activity).accountDao()?.deleteByLongUid(SessionState.openId)
                    }
                    // These lines run without waiting for the IO coroutine, so the callback can
                    // fire before the local account row is removed.
                    LoginManager.clearLoginState()
                    FunChannelIml.logout(activity)
                    callback?.onGenericCallBack(200, "", true)
                }
                is ApiResult.Failure -> {
                    // Error code -4 is passed on as 2110 with no toast. Every other error code
                    // shows the failure toast and reaches the callback unchanged.
                    if(res.errorCode == -4){
                        callback?.onGenericCallBack(2110, "", false)
                    }else{
                        ToastUtils.showToast(
                            activity, RUtil.getString(activity,
                            "string_remove_account_failure",
                        ))
                        callback?.onGenericCallBack(res.errorCode, "", false)
                    }
                }
            }
        }
    }
}
