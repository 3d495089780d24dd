/*
 * Talks to the server about the login code. Two queries each read one boolean switch from a signed
 * GET request and report it through GenericCallBack. A third call requests a code and opens
 * LoginCodeActivity with it. Each request builds a fresh parameter map, adds the app and auth
 * parameters from SessionHolder, and signs it last, so the signature step sees everything added
 * before it. openLoginCode is throttled by lastRequestTime, which is shared by all calls on the
 * same instance. Its failures lead to a toast, a callback or the not-adult dialog, depending on
 * the error code.
 */
package com.calvero.client.ui.activecode

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.RUtil
import com.calvero.client.core.service.CommonService
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import app.params.ParamsBuilder
import sdk.config.SessionHolder
import com.calvero.common.ui.ToastUtils
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * 登录码管理类
 * <p>
 * LoginCodeManager
 */
class LoginCodeManager {

    /**
     * 上次点击请求登录码的时间
     */
    private var lastRequestTime: Long = 0

    /**
     * 点击请求登录码的间隔时间 单位毫秒
     */
    private val clickIntervalMillis = 2000L


    /**
     * 检查是否需要验证过审白名单
     *
     * @param context context
     * @param back   back
     */
    fun checkWhitelistConfig(
        context: Context, back: GenericCallBack?
    ) {

        // LinkedHashMap keeps insertion order, so the parameters reach signParams in the order
        // they were added.
        val params: MutableMap<String, Any> = LinkedHashMap()
        // 添加app全局参数
        ParamsBuilder.addAppParams(params, false)
        // 添加授权参数
        ParamsBuilder.addAuthParams(
            params,
            SessionHolder.sessionToken,
            SessionHolder.sessionDeviceId
        )
        // 签名
        ParamsBuilder.signParams(params)

        NetworkClient.getRequest(context, "uout/third/pay/switch/whitelist/config", params, { result ->
            when (result) {
                is ApiResult.Success -> {
                    val checkResult = JsonUtils.optBoolean(result.data, "checkResult", false)
                    // Code 200 pairs with data true and 300 with false. For example, checkResult
                    // false in a successful reply yields (300, "", false), the same triple a
                    // failed request produces.
                    back?.onGenericCallBack(
                        if (checkResult) 200 else 300,
                        "",
                        checkResult
                    )
                }

                is ApiResult.Failure -> {
                    // A network failure is reported exactly like the switch being off, and no
                    // error detail is passed on.
                    back?.onGenericCallBack(300, "", false)
                }
            }
        })


    }

    /**
     * 查询登录码开关
     *
     * @param context
     * @param back
     */
    fun getCnLoginCodeSwitch(context: Context, back: GenericCallBack?) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        // 添加app全局参数
        ParamsBuilder.addAppParams(params, false)
        // 添加授权参数
        ParamsBuilder.addAuthParams(
            params,
            SessionHolder.sessionToken,
            SessionHolder.sessionDeviceId
        )
        // 签名
        ParamsBuilder.signParams(params)

        NetworkClient.getRequest(
            context,
            "uout/third/pay/switch/get",
            params,
        { result ->
            when (result) {
                is ApiResult.Success -> {
                    // Uses the same 200/300 mapping as checkWhitelistConfig, but reads the
                    // loginCodeSwitch field instead, with false as the fallback.
                    val checkResult = JsonUtils.optBoolean(result.data, "loginCodeSwitch", false)
                    back?.onGenericCallBack(
                        if (checkResult) 200 else 300,
                        "",
                        checkResult
                    )
                }

                is ApiResult.Failure -> {
                    back?.onGenericCallBack(300, "", false)
                }
            }

        })


    }


    /**
     * 请求获取登录码
     *
     * @param activity activity
     * @param back     back
     * @param payWay   payWay
     */
    fun openLoginCode(
        activity: Activity,
        back: GenericCallBack?,
        payWay: String?,
        onClickListener: DialogInterface.OnClickListener
    ) {

        // A request goes out only if strictly more than clickIntervalMillis has passed since the
        // last accepted one. With an accepted click at 10000 ms, a click at 11500 (gap 1500) is
        // ignored and one at 12001 (gap 2001) is sent; a gap of exactly 2000 is still ignored.
        val currentTime = System.currentTimeMillis()

        // 判断当前时间比上次请求拉起登录码的时间大2秒 才能拉起，避免用户快速连击按钮频繁拉起
        if (currentTime - lastRequestTime > clickIntervalMillis) {

            // The timestamp is updated before the request is sent, so a request that later fails
            // still blocks clicks for two seconds. Ignored clicks do not move it.
            lastRequestTime = currentTime

            // On success back is never called; the outcome is either a new LoginCodeActivity or an
            // error toast.
            CommonService().requestLoginCode(
                activity,
                payWay,
            ) { result ->
                when (result) {
                    is ApiResult.Success -> {
                        val loginCode = JsonUtils.optString(result.data, "loginCode")
                        // An empty loginCode is treated as an error: it is logged and toasted, and
                        // back is not called.
                        if (loginCode.length > 0) {
                            ApkUtils.startActivityWithStringExtra(
                                activity,
                                LoginCodeActivity::class.java,
                                "loginCode",
                                loginCode
                            )
                        } else {
                            NtsLogger.errorWithTag(
                                "[LoginCodeManager]",
                                "LoginCode is null!"
                            )
                            ToastUtils.showToast(
                                activity,
                                RUtil.getString(
                                    activity,
                                    "string_third_pay_login_code_error_tip"
                                )
                            )
                        }
                    }

                    is ApiResult.Failure -> {
                        // Error callbacks pass payWay as the second argument and an empty string
                        // as data, unlike the switch queries, which pass a Boolean.
                        when (val code = result.errorCode) {
                            // 请求登录码失败时，判断是否有权限。
                            10012 -> {
                                ToastUtils.showToast(
                                    activity,
                                    RUtil.getString(activity, "string_third_pay_no_role_tip")
                                )
                                back?.onGenericCallBack(code, payWay, "")
                            }

                            // 登录码请求失败时，判断是否用户未实名。
                            10015 -> {
                                // Code 10015 shows only the dialog and back is not called. The
                                // dialog's positive button runs the caller's onClickListener.
                                showNotAdultDialogIfActive(activity, onClickListener)
                            }

                            -4 -> {
                                // Code -4 is passed to back as 2110, with no toast.
                                back?.onGenericCallBack(2110, payWay, "")
                            }
                            else -> {
                                // Any other code shows the generic error text with the numeric
                                // code appended, then passes the original code to back.
                                ToastUtils.showToast(
                                    activity,
                                    RUtil.getString(
                                        activity,
                                        "string_third_pay_login_code_error_tip"
                                    ) + code
                                )
                                back?.onGenericCallBack(code, payWay, "")
                            }
                        }

                    }
                }
            }
        } else {
            // Clicks inside the interval are only logged; back is not called.
            NtsLogger.warnWithTag("[LoginCodeManager]", "requestLoginCode: you click too fast.")
        }

    }

    /**
     * 如果activity未销毁且未结束，显示不是成年人弹窗
     *
     * @param activity activity
     */
    private fun showNotAdultDialogIfActive(activity: Activity, listener: DialogInterface.OnClickListener) {
        // The state is checked before posting, so no dialog is shown for an activity that is
        // finishing or destroyed. runOnUiThread runs the block at once when already on the UI
        // thread and otherwise posts it.
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.runOnUiThread { showNotAdultDialog(activity, listener)}
        }
    }


    /**
     * 提示框（非成年人限制提示框）
     */
    private fun showNotAdultDialog(activity: Activity, onClickListener: DialogInterface.OnClickListener) {
        try {
            // The negative button only dismisses the dialog; the positive button hands the click
            // to the listener passed into openLoginCode. Any exception while building or showing
            // the dialog is logged and swallowed.
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
                activity
            )
            dialogBuilder.setTitle(
                RUtil.getString(
                    activity,
                    "string_third_pay_not_adult_tip_title"
                )
            )
                .setMessage(RUtil.getString(activity, "string_third_pay_not_adult_tip"))
                .setNegativeButton(
                    RUtil.getString(
                        activity,
                        "string_third_pay_not_adult_tip_cancel"
                    )
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(
                    RUtil.getString(
                        activity,
                        "string_third_pay_not_adult_tip_logout"
                    ),
                    onClickListener
                )
                .create()
                .show()
        } catch (e: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex ${""} : ", e.toString())
            e.printStackTrace()
        }

    }

}
