/*
 * Shows AlertDialogs in the Theme.AppCompat.Light.Dialog.Alert style and sets login-type icons.
 * Public entry points move work to the UI thread with runOnUiThread or a Main-dispatcher
 * coroutine. Private helpers then set title, message and buttons from named string resources,
 * check that the activity is still alive, and show the dialog. The guest logout dialog's buttons
 * hand control to LoginManager, either to bind an account or to leave the guest session.
 * Exceptions while building most dialogs are logged through NtsLogger and swallowed, so callers
 * never see them.
 */
package com.calvero.client.website.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.common.utils.NtsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UiUtil {

    /**
     * The builder is made on the calling thread, but the dialog is filled and shown on the UI
     * thread; clearLoginFirst picks what the continue button does in continueGuestLogout.
     */
    fun showGuestLogoutDialog(activity: Activity, clearLoginFirst: Boolean) {
        val builder = AlertDialog.Builder(activity,
            RUtil.getStyleId(
                activity,
                "Theme.AppCompat.Light.Dialog.Alert")
        )
        activity.runOnUiThread { buildGuestLogoutDialog(activity, builder, clearLoginFirst) }
    }

    fun showAlertDialog(
        activity: Activity,
        message: String?
    ) {
        // The outer catch covers failures before the coroutine starts; the inner one covers
        // building and showing the dialog.
        try {
            if (!activity.isFinishing) {
                // This scope is tied to no lifecycle, so the activity can start finishing before
                // the block runs, which is why isFinishing is checked again inside.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val dialog = AlertDialog.Builder(activity, RUtil.getStyleId(
                            activity,
                            "Theme.AppCompat.Light.Dialog.Alert")).setMessage(message)
                            .setPositiveButton(RUtil.getString(activity,
                                "nt_string_dialog_sure_button"
                            ) ) { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                // Confirming closes the activity as well as the dialog.
                                activity.finish()
                            }
                            .create()
                        if (!activity.isFinishing && !dialog.isShowing) dialog.show()
                    } catch (NtsEx: Exception) {
                        NtsLogger.errorAll("[CALVERO]", "Error ex  : ", NtsEx.toString())
                        NtsEx.printStackTrace()
                    }
                }
            }
        } catch (NtsEx: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", NtsEx.toString())
            NtsEx.printStackTrace()
        }
    }

    fun showMessageDialogOnUiThread(activity: Activity, msg: String) {
        // The check runs on the calling thread before posting, and again inside the posted block.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread { showMessageDialog(activity, msg) }
        }
    }

    /**
     * A null activity returns with no dialog. Title and cancel text come from resources, the
     * positive text and both listeners from the caller.
     */
    fun showDialogOnUiThread(
        activity: Activity?,
        message: String?,
        positiveStr: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean
    ) {
        if (activity == null) {
            return
        }
        val builder = AlertDialog.Builder(activity,
            RUtil.getStyleId(
                activity,
                "Theme.AppCompat.Light.Dialog.Alert")
        )
        activity.runOnUiThread {
            showConfirmDialog(
                builder,
                activity,
                message,
                positiveStr,
                positiveListener,
                negativeListener,
                cancelable
            )
        }
    }

    /**
     * Same as showDialogOnUiThread, but the cancel button only dismisses the dialog.
     */
    fun showDialogDefaultListener(
        activity: Activity?,
        message: String?,
        positiveStr: String?,
        positiveListener: DialogInterface.OnClickListener?,
        cancelable: Boolean
    ) {
        showDialogOnUiThread(
            activity,
            message,
            positiveStr,
            positiveListener,
            dismissDialogIfNotNull,
            cancelable
        )
    }

    /**
     * Null, finishing or destroyed all count as invalid; a finishing activity returns true without
     * reading isDestroyed, which needs API 17.
     */
    @TargetApi(17)
    fun isActivityInvalid(activity: Activity?): Boolean {
        return if (activity == null || activity.isFinishing) {
            true
        } else {
            activity.isDestroyed
        }
    }

    /**
     * Reached on the UI thread from showMessageDialogOnUiThread. Its single button sits in the
     * negative slot but carries the confirm text and only dismisses.
     */
    private fun showMessageDialog(activity: Activity, msg: String) {
        if (isActivityInvalid(activity)) return
        val builder = AlertDialog.Builder(activity,
            RUtil.getStyleId(
                activity,
                "Theme.AppCompat.Light.Dialog.Alert")
        )
            .setTitle(RUtil.getString(activity,
                "string_dialog_tips_title"
            ) )
            .setMessage(msg)
            .setNegativeButton(RUtil.getString(activity,
                "nt_string_dialog_sure_button"
            ) ) { dialog: DialogInterface, which: Int -> dismissDialog(dialog, which) }
        builder.create()
        // Builder.show() creates its own dialog and shows it; no isShowing check is made on this
        // path.
        builder.show()
    }

    fun setLoginTypeIcon(
        context: Context,
        type: Int,
        viewById: ImageView
    ) {
        // Each of the codes 2, 3, 4, 5 and 7 maps to its own drawable looked up by name; any other
        // value falls back to the guest logo. For example, type 3 shows nt_login_google_signin and
        // type 6 shows nt_other_login_guest_logo.
        when (type) {
            2 -> viewById.setImageResource(RUtil.getDrawableId(context,
                "nt_login_nt_account"
            ) )
            4 -> viewById.setImageResource(RUtil.getDrawableId(context,
                "nt_other_google_login_logo"
            ) )
            3 -> viewById.setImageResource(RUtil.getDrawableId(context,
                "nt_login_google_signin"
            ) )
            7 -> viewById.setImageResource(RUtil.getDrawableId(context,
                "nt_other_login_facebook_logo"
            ) )
            5 -> viewById.setImageResource(RUtil.getDrawableId(context,
                "nt_login_apple"
            ) )
            else -> viewById.setImageResource(RUtil.getDrawableId(context,
                "nt_other_login_guest_logo"
            ) )
        }
    }

    /**
     * Positive button of the guest logout dialog: it closes the dialog, then opens the bind
     * chooser with an empty string; which is ignored.
     */
    private fun dismissAndOpenLogin(
        activity: Activity,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        LoginManager.showBindChooser(activity, "")
    }

    /**
     * Runs on the UI thread. The title and message are both resource strings; the positive button
     * goes to dismissAndOpenLogin and the negative one to continueGuestLogout.
     */
    private fun buildGuestLogoutDialog(
        activity: Activity,
        builder: AlertDialog.Builder,
        clearLoginFirst: Boolean
    ) {
        try {
            // An activity that is gone shows no dialog. Any exception from building the dialog is
            // logged, and no dialog is shown.
            if (isActivityInvalid(activity)) return
            val dialog = builder
                .setTitle(
                    RUtil.getString(
                        activity,
                        "string_dialog_tips_title"
                    )
                )
                .setMessage(
                    RUtil.getString(
                        activity,
                        "string_guest_logout_tips_msg"
                    )
                )
                .setPositiveButton(RUtil.getString(
                    activity,
                    "string_login_guest_bind_tips_relate_btn"
                )) { di: DialogInterface, which: Int -> dismissAndOpenLogin(activity, di, which) }
                .setNegativeButton(RUtil.getString(
                    activity,
                    "string_guest_logout_tips_goon_button"
                )) { di: DialogInterface, which: Int ->
                    continueGuestLogout(
                        clearLoginFirst,
                        activity,
                        di,
                        which
                    )
                }
                .create()

            // Outside taps cannot close this dialog; the call leaves the back key's behaviour
            // unchanged.
            dialog.setCanceledOnTouchOutside(false)
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (ntsEx: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", ntsEx.toString())
            ntsEx.printStackTrace()
        }
    }

    private fun continueGuestLogout(
        clearLoginFirst: Boolean,
        activity: Activity,
        di: DialogInterface,
        which: Int
    ) {
        // true clears the login state and then starts the login activity, in that order; false
        // reports login done to LoginManager with type 3 and no extra data.
        if (clearLoginFirst) {
            val loginManager = LoginManager
            loginManager.clearLoginState()
            loginManager.startLoginActivity(activity)
        } else {
            LoginManager.onLoginDone(activity, 3, null)
        }
    }

    /**
     * Fills the builder made by showDialogOnUiThread. A null positiveStr or listener goes straight
     * to the builder, and failures are logged without showing anything.
     */
    private fun showConfirmDialog(
        builder: AlertDialog.Builder,
        activity: Activity,
        message: String?,
        positiveStr: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean
    ) {
        try {
            val dialog = builder
                .setTitle(
                    RUtil.getString(
                        activity,
                        "string_dialog_tips_title"
                    )
                )
                .setMessage(message)
                .setPositiveButton(positiveStr, positiveListener)
                .setNegativeButton(
                    RUtil.getString(
                        activity,
                        "nt_string_dialog_cancel_button"
                    ), negativeListener
                ).create()
            // cancelable controls outside taps only; for example, false keeps the dialog open when
            // the user taps beside it.
            dialog.setCanceledOnTouchOutside(cancelable)
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (ntsEx: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", ntsEx.toString())
            ntsEx.printStackTrace()
        }
    }

    fun isContextNull(context: Context?): Boolean {
        return context == null
    }

    /**
     * Click handler for showMessageDialog's button; which is not used.
     */
    private fun dismissDialog(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }

    // Default negative-button listener: just closes the dialog
    private val dismissDialogIfNotNull: DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> dismissDialogIfNotNull(dialog, which) }

    /**
     * The property getter above makes a new listener on each read, and each one forwards here; a
     * null dialog is ignored.
     */
    private fun dismissDialogIfNotNull(dialog: DialogInterface?, which: Int) {
        if (null != dialog) {
            dialog.dismiss()
        }
    }
}
