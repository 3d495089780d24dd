/*
 * Performs a quick login from a stored uid, refresh code and login type. It shows a loading
 * indicator and calls a new QuickLoginModel. When the result arrives, it dismisses the indicator
 * and reports the outcome to the view if the view is a GuestPaymentListener.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import app.login.contract.GuestCallbacks
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.QuickLoginModel
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult

/**
 * The base presenter is always built with false here, because this class takes no constructor
 * argument.
 */
class LastLoginPresenter() :
    CommonLoginPresenter<GuestCallbacks.GuestPaymentListener, GuestCallbacks.GuestAccountListener?>(
        false
    ),
    GuestCallbacks.GuestActivityListener {


    override fun quickLogin(
        activity: Activity,
        longUid: String,
        refreshCode: String,
        loginType: Int
    ) {
        LoadingUtils.showLoading(activity)
        // Which login flow this is gets decided by the loginType argument, and that same value
        // goes back to the view on both success and failure.
        QuickLoginModel().loginQuick(activity, longUid, refreshCode, loginType) { result ->
            if (result is ApiResult.Success) {
                LoadingUtils.dismiss(activity)
                //登录成功
                val userInfo = ResponseJsonParser.parseToken(result.data)
                (view as? GuestCallbacks.GuestPaymentListener)?.onPayRequest(userInfo,loginType)
            } else if(result is ApiResult.Failure){
                LoadingUtils.dismiss(activity)
                (view as? GuestCallbacks.GuestPaymentListener)?.onPayNotify(result.errorCode,longUid,loginType)
            }

        }

    }

}
