package com.calvero.client.website.user.presenter

import android.app.Activity
import app.login.contract.ForgetContract
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.ForgetPasswordModel
import com.calvero.common.network.NetworkResult
import com.calvero.common.utils.JsonUtils

class ForgetPasswordPresenter :
    BasePresenter<MvpView, ForgetPasswordModel>(),
    ForgetContract.ForgetPresenterContract {
    
    override fun sentVerificationCode(activity: Activity, account: String) {
        LoadingUtils.instance.show(activity)
        // The loading indicator is hidden before branching, so it is cleared on both success and
        // failure.
        ForgetPasswordModel().sendCode(activity, account) { result ->
            LoadingUtils.instance.hide(activity)
            when (result) {
                is NetworkResult.Success -> {
                    var sendEmail = JsonUtils.getString(result.data, "sendEmail")
                    if (sendEmail.isNotEmpty()) {
                        sendEmail = account
                    }
                    (view as? ForgetContract.ForgetView)?.onCodeSent(sendEmail)
                }
                is NetworkResult.Failure -> {
                    (view as? ForgetContract.ForgetView)?.onError(result.code)
                }
            }
        }
    }
    
    override fun checkVerificationCode(activity: Activity, account: String, code: String) {
        LoadingUtils.instance.show(activity)
        // A new model is created for each request, and the loading indicator is hidden before the
        // result is examined.
        ForgetPasswordModel().checkCode(activity, account, code) { result ->
            LoadingUtils.instance.hide(activity)
            when (result) {
                is NetworkResult.Success -> {
                    val uid = JsonUtils.getString(result.data, "uid")
                    // A success response without a uid is reported as error -1000, so onUid never
                    // receives an empty string.
                    if (uid.isEmpty()) {
                        (view as? ForgetContract.ForgetView)?.onError(-1000)
                    } else {
                        (view as? ForgetContract.ForgetView)?.onUid(uid)
                    }
                }
                is NetworkResult.Failure -> {
                    (view as? ForgetContract.ForgetView)?.onError(result.code)
                }
            }
        }
    }
}
