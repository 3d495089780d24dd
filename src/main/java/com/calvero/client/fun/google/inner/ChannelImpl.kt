/*
 * Connects Google sign-in to the SDK channel interface. onCreate stores the activity and prepares
 * GpCredential; login later asks GpCredential for a credential and turns its numeric result into a
 * call on the user callback. A result that carries info counts as success and is passed on as JSON
 * with code 200. Code 1200 becomes a cancel, and any other code becomes a failure tagged with the
 * channel name. The other lifecycle hooks only hand off to the base class.
 */
package com.calvero.client.`fun`.google.inner

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.inner.SdkChannel
import com.calvero.client.inner.SdkChannelInfo

import com.calvero.client.core.entity.AuthUser

class ChannelImpl : SdkChannel() {
    /**
     * 这是活动
     */
    private var mActivity: Activity? = null
    /**
     * 这是转换响应
     */
    private var mTtransformResponse: AuthUser? = null


/**
 * 登录
 *
 * @param activity 活动
 * @param extra    额外
 */
    override fun login(activity: Activity, extra: String?) {
        // This works only after onCreate has run GpCredential.init; otherwise the callback gets
        // 1100 with no info, which reaches the user callback as a failure. If mUserCallBack is
        // null, no result is reported at all.
        GpCredential.startLogin(activity) { thirdChannelEnum, info ->
            mUserCallBack?.let {
                if (info != null) {
                    it.onLoginChannelInfo(200, SdkChannelInfo.buildJson(info))
                } else if (thirdChannelEnum == 1200) {
                    it.onLoginCancel(thirdChannelEnum, "Login failed")
                } else {
                    it.onLoginFail(thirdChannelEnum, "Login failed", getChannelName())
                }
            }
        }
    }
    /**
     * 频道名称
     *
     */
    override fun getChannelName(): String = "google"
/**
     * 是否支持方法
     *
     * @param methodName 方法名称
     */
    override fun isMethodSupported(methodName: String): Boolean {
        // The match is exact and case-sensitive, so any other name, for example "login", returns
        // false.
        return "revokeAccess" == methodName || "setGpActivity" == methodName
    }

    /**
     * 活动结果回调
     *
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * 在创作
     *
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity)
        mActivity = activity
        //Google Sign-In
        GpCredential.init()
    }

    /**
     * 毁灭前
     *
     */
    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
    }

    /**
     * 在保存实例状态时
     *
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
        super.onSaveInstanceState(activity, outState)
    }

    /**
     * 支付
     *
     * @param activity activity
     * @param payInfo  支付信息
     * @param listener 侦听器
     */
    override fun pay(activity: Activity, payInfo: PayInfo, listener: PayCallBack?) {}
}
