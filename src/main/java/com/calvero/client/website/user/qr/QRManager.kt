/*
 * Runs a QR-code login: it checks camera permission, opens the ZXing CaptureActivity, reads the
 * scanned JSON, and posts a signed login request for the current account. It then tells the user
 * the outcome by dialog or toast and reports it through the stored GenericCallBack. The host
 * activity must pass its onRequestPermissionsResult to onCameraPermissionResult and its
 * onActivityResult to onScanActivityResult. Both methods react only to request code 2000. The
 * callBack field is the one piece of shared state: startScan sets it, and every later result
 * handler reads it.
 */
package com.calvero.client.website.user.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.king.zxing.CaptureActivity
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.PermissionHelper
import com.calvero.client.website.user.LoginManager
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtsLogger as Logger
import org.json.JSONObject
import app.request.RequestParams

class QRManager {
    /**
     * Each startScan call overwrites this, so outcomes go to the most recently passed callback;
     * when null, outcomes are only shown on screen.
     */
    private var callBack: GenericCallBack? = null

    companion object {
        private const val TAG = "[QRManager]"
        /**
         * Used for both the permission request and the scanner launch, so both result handlers
         * filter on this same value.
         */
        private const val REQUEST_CODE_SCAN = 2000

        // Backend status codes
        private const val STATUS_SUCCESS = 0
        /**
         * Values compared against the "status" field of a successful scan-login response in
         * handleResult.
         */
        private const val STATUS_INVALID = 1
        private const val STATUS_NOT_SAME_APP = 2

        private val CAMERA_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
        )
    }

    /**
     * The callback is stored before the permission check, so it is still available when the flow
     * resumes in onCameraPermissionResult after the system dialog.
     */
    fun startScan(activity: Activity, callBack: GenericCallBack?) {
        this.callBack = callBack

        val permGranted = PermissionHelper.hasAllPermissions(activity, CAMERA_PERMISSIONS)
        Logger.info(TAG, "start scan$permGranted")

        if (permGranted) {
            startScanner(activity)
        } else {
            ActivityCompat.requestPermissions(
                activity,
                CAMERA_PERMISSIONS,
                REQUEST_CODE_SCAN,
            )
        }
    }

    /**
     * Null or empty arrays, such as from an interrupted request, make it return without any
     * callback or message.
     */
    fun onCameraPermissionResult(activity: Activity, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (requestCode == REQUEST_CODE_SCAN) {
            if (grantResults == null || permissions == null || permissions.isEmpty()) return

            if (PermissionHelper.allGranted(grantResults)) {
                Logger.info(TAG, "onRequestPermissionsResult granted result.")
                // Re-enters startScan with the stored callback, so permissions are checked again
                // before the scanner opens.
                startScan(activity, callBack)
            } else {
                Logger.info(TAG, "onRequestPermissionsResult NOT granted result.show message dialog.")
                // Denial shows a rationale built from the two camera tip strings; the callback is
                // not notified in this case.
                PermissionHelper.requestWithRationale(activity, arrayOf(*permissions),
                    RUtil.getString(activity, "nt_string_user_permission_camra_tips_content"),
                    RUtil.getString(activity, "nt_string_user_permission_camra_tips_setting_content"), null, "",
                )
            }
        }
    }

    /**
     * Cancelled scans, a missing Intent and other request codes are ignored silently; only an OK
     * result is read, from its "SCAN_RESULT" extra.
     */
    fun onScanActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_CODE_SCAN) {
            val result = data.getStringExtra("SCAN_RESULT")
            if (TextUtils.isEmpty(result)) {
                Logger.error(TAG, "qr scan result empty.")
                ToastUtils.showToast(activity, RUtil.getString(activity, "nt_string_qr_failed_tips"))
            } else {
                Logger.debug(TAG, "qr result", result!!)
                // A null result means the scanned text was not a JSON object, so no request is
                // sent and the same failure toast is shown.
                val scanResult = parseQrResult(result)
                if (scanResult != null) {
                    requestScanLogin(activity, scanResult)
                } else {
                    ToastUtils.showToast(activity, RUtil.getString(activity, "nt_string_qr_failed_tips"))
                    Logger.error(TAG, "qr result parse failed.")
                }
            }
        }
    }

    /**
     * Launch the ZXing CaptureActivity to scan a QR code.
     */
    private fun startScanner(activity: Activity) {
        val intent = Intent(activity, CaptureActivity::class.java)
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN)
    }

    /**
     * Expects text such as {"uniqueCode":"abc","type":1}. Text that JSONObject cannot parse
     * throws, the exception is logged, and null is returned; null input also yields null.
     */
    private fun parseQrResult(result: String?): ScanResult? {
        try {
            val scanResult = ScanResult()
            if (result != null) {
                val json = JSONObject(result)
                scanResult.uniqueCode = JsonUtils.optString(json, "uniqueCode")
                scanResult.type = JsonUtils.optInt(json, "type")
                return scanResult
            }
        } catch (e: Exception) {
            Logger.errorDetail(TAG, "parseQrResult fail..", e.toString())
        }
        return null
    }

    /**
     * Needs both accountInfo and userInfo from LoginManager; if either is missing, no request is
     * made and the callback gets 2110 with "Login failed".
     */
    private fun requestScanLogin(activity: Activity, scanResult: ScanResult) {
        // LinkedHashMap keeps parameters in insertion order, and signAndEncodeParams is called
        // only after every parameter has been added.
        val params: MutableMap<String, Any?> = LinkedHashMap()
        val loginManager = LoginManager
        val tokenInfo = loginManager.accountInfo
        val loginSession = loginManager.userInfo

        if (tokenInfo != null && loginSession != null) {
            RequestParams.addAuthParams(params, tokenInfo.id, tokenInfo.uid)
            com.calvero.client.website.utils.RequestParams.addCommonParams(activity, params)
            RequestParams.addCommonParams(params, false)
            RequestParams.addParam(params, "cpUid", loginSession.phoneNumber)
            RequestParams.addParam(params, "type", scanResult.type.toString())
            RequestParams.addParam(params, "showName", loginSession.userId)
            RequestParams.addParam(params, "uniqueCode", scanResult.uniqueCode)
            RequestParams.signAndEncodeParams(params)

            // A Success result goes to handleResult and a Failure to handleError; any other result
            // type does nothing.
            NetworkClient.postRequest(
                activity, "uout/auth/scan/code/login", params,
                { apiResult ->
                    if (apiResult is ApiResult.Success) {
                        handleResult(apiResult, activity)
                    } else if (apiResult is ApiResult.Failure) {
                        handleError(apiResult, activity)
                    }
                },
            )
        } else {
            if (callBack != null) {
                callBack!!.onGenericCallBack(2110, "", "Login failed")
            }
        }
    }

    /**
     * Code -4 is passed to the callback as 2110 with the server reason, plus a toast. Any other
     * code is forwarded unchanged, and its number is added to the dialog text; for example, 500
     * shows the failed-tips string followed by "500".
     */
    private fun handleError(failure: ApiResult.Failure, activity: Activity) {
        // -4: token error
        if (failure.errorCode == -4) {
            if (callBack != null) {
                callBack!!.onGenericCallBack(2110, "", failure.reason)
            }
            ToastUtils.showToast(activity, RUtil.getString(activity, "string_token_error_login_agin_tips_toast"))
        } else {
            if (callBack != null) {
                callBack!!.onGenericCallBack(failure.errorCode, "", failure.reason)
            }
            showMessage(activity,
                RUtil.getString(activity, "nt_string_qr_login_failed_tips") + failure.errorCode,
            )
        }
    }

    /**
     * A successful HTTP response can still report failure through "status". Only status 0 sends
     * 200 to the callback. Status 1, status 2 and unknown values all send 300 and the Int 300.
     * Status 7, for example, shows the failed-tips text followed by "7".
     */
    private fun handleResult(success: ApiResult.Success<JSONObject>, activity: Activity) {
        val status = JsonUtils.optInt(success.data, "status")
        when (status) {
            STATUS_SUCCESS -> {
                showMessage(activity, RUtil.getString(activity, "nt_string_qr_login_success_tips"))
                if (callBack != null) {
                    callBack!!.onGenericCallBack(200, "", "Success.")
                }
            }

            STATUS_INVALID -> {
                showMessage(activity, RUtil.getString(activity, "nt_string_qr_login_invailed_tips"))
                if (callBack != null) {
                    callBack!!.onGenericCallBack(300, "", 300)
                }
            }

            STATUS_NOT_SAME_APP -> {
                showMessage(activity, RUtil.getString(activity, "nt_string_qr_login_not_same_app_tips"))
                if (callBack != null) {
                    callBack!!.onGenericCallBack(300, "", 300)
                }
            }

            else -> {
                showMessage(activity,
                    RUtil.getString(activity, "nt_string_qr_login_failed_tips") + status,
                )
                if (callBack != null) {
                    callBack!!.onGenericCallBack(300, "", 300)
                }
            }
        }
    }

    /**
     * Does nothing once the activity is finishing. runOnUiThread lets this be called from any
     * thread, and exceptions are logged instead of thrown.
     */
    private fun showMessage(activity: Activity, message: String) {
        try {
            if (!activity.isFinishing) {
                activity.runOnUiThread {
                    showMessageDialog(activity, message)
                }
            }
        } catch (ex: Exception) {
            Logger.errorDetail("[CALVERO]", "Error ex  : ", ex.toString())
            ex.printStackTrace()
        }
    }

    private fun showMessageDialog(activity: Activity, message: String) {
        try {
            // changeAppLanguage runs before any dialog string or style is looked up, and a failure
            // anywhere in building the dialog is only logged.
            LanguageUtil.changeAppLanguage(activity)
            AlertDialog.Builder(
                activity,
                RUtil.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"),
            )
                .setMessage(message)
                .setPositiveButton(
                    RUtil.getString(activity, "nt_string_dialog_sure_button"),
                ) { dialog, which -> dialog.dismiss() }
                .create().show()
        } catch (ex: Exception) {
            Logger.errorDetail("[CALVERO]", "Error ex  : ", ex.toString())
            ex.printStackTrace()
        }
    }
}
