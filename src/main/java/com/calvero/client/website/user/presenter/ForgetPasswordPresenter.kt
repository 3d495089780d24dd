/*
 * Runs the two server steps of an e-mail forgotten-password flow: sending a verification code and
 * checking it. Each call shows a loading dialog and starts a new EmailAuthModel request. The
 * callback dismisses the dialog and reports the result to the view only when the view implements
 * ForgetContract.ForgetView.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import app.login.contract.ForgetContract
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.EmailAuthModel
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.JsonUtils

class ForgetPasswordPresenter :
    BasePresenter<MvpView, EmailAuthModel>(),
    ForgetContract.ForgetPresenterContract {
    
    override fun sentVerificationCode(activity: Activity, account: String) {
        LoadingUtils.showLoading(activity)
        EmailAuthModel().sendEmailCode(activity, account) { result ->
            LoadingUtils.dismiss(activity)
            when (result) {
                is ApiResult.Success -> {
                    // If the response's sendEmail comes back empty, the account the user typed is
                    // shown as the destination instead.
                    var sendEmail = JsonUtils.optString(result.data, "sendEmail")
                    if (sendEmail.isEmpty()) {
                        sendEmail = account
                    }
                    (view as? ForgetContract.ForgetView)?.onCodeSent(sendEmail)
                }
                is ApiResult.Failure -> {
                    (view as? ForgetContract.ForgetView)?.onSendCodeFailed(result.errorCode)
                }
            }
        }
    }
    
    override fun checkVerificationCode(activity: Activity, account: String, code: String) {
        LoadingUtils.showLoading(activity)
        EmailAuthModel().checkEmailCode(activity, account, code) { result ->
            LoadingUtils.dismiss(activity)
            when (result) {
                is ApiResult.Success -> {
                    // A successful check that has no uid is reported as a failure with -1000;
                    // otherwise the uid is passed to onUploadSuccess.
                    val uid = JsonUtils.optString(result.data, "uid")
                    if (uid.isEmpty()) {
                        (view as? ForgetContract.ForgetView)?.onVerifyFailed(-1000)
                    } else {
                        (view as? ForgetContract.ForgetView)?.onUploadSuccess(uid)
                    }
                }
                is ApiResult.Failure -> {
                    (view as? ForgetContract.ForgetView)?.onVerifyFailed(result.errorCode)
                }
            }
        }
    }
}
