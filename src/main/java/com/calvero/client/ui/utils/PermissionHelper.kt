/*
 * Checks runtime permissions and drives the dialogs around them. checkPermissions reads every
 * permission the app manifest requests. When one is missing after requestWithRationale has
 * recorded a denial, it shows a dialog that sends the user to the app's system settings page.
 * showTipsDialog explains the need first and then asks the system for the given permissions under
 * one request code; requestFromFragment asks on behalf of a fragment. The object keeps two pieces
 * of state across calls: a denial flag that is never cleared here, and one stored settings dialog
 * that is dismissed once everything is granted.
 */
package com.calvero.client.ui.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calvero.client.api.callback.RequestPermissionCallback
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import kotlin.jvm.JvmStatic

/**
 * 权限检查帮助类
 */
object PermissionHelper {
    /**
     * Activity and fragment requests share this code, so result handlers receive 100 for both.
     */
    private const val REQUEST_CODE = 100
    private var permissionDenied = false
    private var alertDialog: AlertDialog? = null

    /**
     * Returns null when the package lookup fails. requestedPermissions is also null for an app
     * that declares none, and checkPermissions treats both cases as not granted.
     */
    private fun getManifestPermissions(context: Context): Array<String>? {
        return try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            packageInfo.requestedPermissions
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 在权限检查失败时显示提示框
     */
    @JvmStatic
    fun requestWithRationale(
        activity: Activity,
        permissions: Array<String>,
        title: String?,
        message: String?,
        callback: RequestPermissionCallback?,
        tag: String?
    ) {
        // The settings dialog appears only when no permission in the array warrants a rationale,
        // as happens before the first request or after "don't ask again". If any permission still
        // warrants one, nothing happens.
        if (!shouldShowRationale(activity, permissions)) {
            // Once set, later checkPermissions calls keep showing the settings dialog until every
            // permission is granted.
            permissionDenied = true
            // Replaces the stored dialog reference without dismissing the previous one.
            alertDialog = createResumeDialog(activity, message, callback, tag)
            if (alertDialog != null && !alertDialog!!.isShowing) {
                alertDialog!!.show()
            }
        }
    }

    /**
     * 检查权限是否全部通过
     */
    @JvmStatic
    fun allGranted(grantResults: IntArray): Boolean {
        // The system can deliver an empty array when a request is interrupted, so empty counts as
        // not granted.
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * 检查是否已获取到权限
     */
    @JvmStatic
    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean {
        // An empty array returns true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun requestPermissionsNow(activity: Activity, permissions: Array<String>) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }

    /**
     * True as soon as any single permission should get a rationale.
     */
    private fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true
            }
        }
        return false
    }
    private fun createResumeDialog(
        activity: Activity,
        message: String?,
        callback: RequestPermissionCallback?,
        tag: String?
    ): AlertDialog? {
        return try {
            // The text is a format string with the app name as its argument: a template with one
            // %s gets the app's name inserted, and text without a placeholder is shown unchanged.
            // A malformed % specifier throws and makes this method return null.
            val content = if (!message.isNullOrEmpty()) message else {
                RUtil.getString(activity, "nt_string_user_permission_tips_setting_content")
            }
            LanguageUtil.changeAppLanguage(activity)
            val appName = ApkUtils.getAppName(activity)
            val msg = String.format(content, appName)
            val dialog = AlertDialog.Builder(activity,
                RUtil.getStyleId(activity, "SDKAlertTheme"))
                .setTitle(RUtil.getString(activity, "nt_string_user_permission_tips"))
                .setMessage(msg)
                .setPositiveButton(RUtil.getString(activity, "nt_string_user_permission_btn_setting")) { _, _ -> onResumeSettingsClicked(activity) }
                .setNegativeButton(RUtil.getString(activity, "nt_string_user_permission_btn_cancel")) { dlg, _ -> onResumeCancelClicked(callback, tag, dlg) }
                .setOnKeyListener { dlg, keyCode, event -> onResumeKey(dlg, keyCode, event) }
                .create()
            // Outside taps cannot close it. The owner activity is recorded so checkPermissions can
            // tell whether the stored dialog belongs to the activity it is checking.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOwnerActivity(activity)
            dialog
        } catch (e: Exception) {
            NtLog.error("showResumeDialog..", e.toString())
            null
        }
    }

    private fun onResumeSettingsClicked(activity: Activity) {
        openAppSettings(activity)
    }

    private fun onResumeCancelClicked(callback: RequestPermissionCallback?, tag: String?, dialog: DialogInterface) {
        // Reports result code 4020 with the caller's tag before closing; with a null callback the
        // dialog just closes.
        callback?.onRequestPermissionResult(4020, tag)
        dialog.dismiss()
    }

    /**
     * Dismisses on release of the back key; returning false leaves the event to the dialog's own
     * handling as well.
     */
    private fun onResumeKey(dialog: android.content.DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
           dialog.dismiss()
        }
        return false
    }
    @JvmStatic
    fun showTipsDialog(activity: Activity, message: String?, permissions: Array<String>) {
        // No dialog is shown for a finishing or destroyed activity.
        if (activity.isFinishing || activity.isDestroyed) {
            NtLog.error("showTipsDialog..activity is null or finishing or destroyed")
            return
        }
        try {
            LanguageUtil.changeAppLanguage(activity)
            // Unlike the settings dialog, this message is shown as given, without any format
            // arguments.
            val msg = if (!TextUtils.isEmpty(message)) {
                message
            } else {
                RUtil.getString(activity, "nt_string_user_permission_tips_content")
            }
            val dialog = AlertDialog.Builder(activity,
                RUtil.getStyleId(activity, "SDKAlertTheme"))
                .setTitle(RUtil.getString(activity, "nt_string_user_permission_tips"))
                .setMessage(msg)
                .setPositiveButton(RUtil.getString(activity, "nt_string_user_permission_btn_yes")) { dlg, _ -> onTipsYesClicked(activity, permissions, dlg) }
                .setNegativeButton(RUtil.getString(activity, "nt_string_user_permission_btn_cancel")) { dlg, _ -> onTipsCancelClicked(dlg) }
                .setOnKeyListener { dlg, keyCode, event -> onTipsKey(dlg, keyCode, event) }
                .create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            NtLog.error("showTipsDialog..", e.toString())
        }
    }

    /**
     * Closes the tips dialog before starting the system request.
     */
    private fun onTipsYesClicked(activity: Activity, permissions: Array<String>, dialog: android.content.DialogInterface) {
        dialog.dismiss()
        requestPermissionsNow(activity, permissions)
    }

    private fun onTipsCancelClicked(dialog: android.content.DialogInterface) {
        dialog.dismiss()
    }

    /**
     * Auto-repeated key-down events, which have a repeatCount above 0, are ignored; returning
     * false lets the dialog process the key too.
     */
    private fun onTipsKey(dialog: android.content.DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            dialog.dismiss()
        }
        return false
    }


    /**
     * 跳转权限设置页
     *
     * @param activity Activity
     */
    private fun openAppSettings(activity: Activity) {
        // Opens the system details page for this package, where the user can grant permissions by
        // hand.
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            data = Uri.parse("package:" + activity.packageName)
        }
        activity.startActivity(intent)
    }
    /**
     * 检查清单中声明的权限是否全部授予
     * true.表示权限全部获取或无需申请权限，
     * false.表示存在未授予的权限
     */
    fun checkPermissions(activity: Activity): Boolean {
        // When the platform flag turns permission requests off, the check passes without reading
        // the manifest.
        if (!PlatInfo.isRequestPermission) {
            return true
        }
        // A failed manifest lookup, or a manifest that declares no permissions, makes the check
        // fail.
        val perms = getManifestPermissions(activity) ?: return false

        // 表示全部通过
        if (hasAllPermissions(activity, perms)) {
            // Closes a settings dialog left open from an earlier denial once everything is
            // granted.
            if (alertDialog != null) {
                if (alertDialog!!.isShowing) alertDialog!!.dismiss()
            }
            return true
        }
        //如果出现了权限不通过, 弹出一个提示框
        if (permissionDenied) {
            // Reuses an existing dialog of this activity. An empty message falls back to the default setting text.
            if (alertDialog?.ownerActivity !== activity) {
                // No callback is passed here, so pressing cancel on this dialog reports nothing.
                alertDialog = createResumeDialog(activity, "", null, "")
            }
            // The isShowing check keeps repeated checks from calling show on a dialog that is
            // already visible.
            if (alertDialog != null && !alertDialog!!.isShowing) {
                alertDialog!!.show()
            }
        }
        // Returns false both while the settings dialog is shown and when no denial has been
        // recorded yet.
        return false
    }

    fun requestFromFragment(fragment: Fragment, permissions: Array<String>) {
        // Requesting through the fragment delivers the result to the fragment's own callback.
        fragment.requestPermissions(permissions, REQUEST_CODE)
    }
}
