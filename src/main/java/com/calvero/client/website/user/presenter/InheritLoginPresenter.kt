/*
 * Logs a user in with a uid and an inherit code. The presenter shows a loading indicator and asks
 * a new InheritLoginModel to make the request. When the model reports back, it dismisses the
 * indicator and passes either the parsed user info or the error code to the view.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import app.login.contract.ExtraCallbacks
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.InheritLoginModel
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult

/**
 * isChecked is handed unchanged to CommonLoginPresenter, which owns it.
 */
class InheritLoginPresenter(isChecked: Boolean) :
    CommonLoginPresenter<ExtraCallbacks.ExtraPaymentListener, ExtraCallbacks.ExtraAccountListener?>(
    isChecked
), ExtraCallbacks.ExtraActivityListener {


    override fun loginWithInheritCode(activity: Activity, uid: String, inheritCode: String) {
        LoadingUtils.showLoading(activity)
        // The callback gets an ApiResult, and the indicator is dismissed inside each handled
        // branch. The safe cast means nothing is delivered if the view is absent or is not an
        // ExtraPaymentListener.
        InheritLoginModel().loginInherit(activity, uid, inheritCode) { result ->
            if (result is ApiResult.Success) {
                LoadingUtils.dismiss(activity)
                //登录成功
                val userInfo = ResponseJsonParser.parseToken(result.data)
                (view as? ExtraCallbacks.ExtraPaymentListener)?.onPayRequest(userInfo,userInfo.authType)
            } else if(result is ApiResult.Failure){
                // On failure, only the server error code reaches the view, through onPaySuccess.
                LoadingUtils.dismiss(activity)
                (view as? ExtraCallbacks.ExtraPaymentListener)?.onPaySuccess(result.errorCode)
            }

        }
    }
}
