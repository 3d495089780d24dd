/*
 * Registers an account by email and password. A new EmailRegisterModel sends the request. On
 * success, the token response is parsed and handed to the view. On failure, a mapped error message
 * is shown as a toast instead of calling the view. Exceptions are printed and swallowed, so
 * callers never see them.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import app.login.contract.BaseCallbacks
import app.login.contract.RegisterCallbacks
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.EmailRegisterModel
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult
import com.calvero.common.ui.ToastUtils

class RegisterPresenter() :
    CommonLoginPresenter<BaseCallbacks.BasePaymentListener, RegisterCallbacks.RegisterAccountListener?>(false),
    RegisterCallbacks.ActivityRegisterListener {


    override fun registerAccount(activity: Activity, userName: String, password: String) {
        try {
            LoadingUtils.showLoading(activity)
            // The outer try only covers showing the loader and starting the request. The inner try
            // covers work done when the result comes back, which can be after this method has
            // returned.
            EmailRegisterModel().registerByEmail(activity, userName, password) { it ->
                try {
                    // Dismissing before the result is checked closes the loader for every result
                    // type.
                    LoadingUtils.dismiss(activity)
                    if (it is ApiResult.Success) {
                        // Success always reports the fixed value 2 with the user info, whatever
                        // the parsed response contains.
                        val userInfo = ResponseJsonParser.parseToken(it.data)
                        (view as? BaseCallbacks.BasePaymentListener)?.onPayRequest(
                            userInfo,
                            2
                        )
                    } else if (it is ApiResult.Failure) {
                        // ErrorMessageMapper turns the numeric error code into displayable text,
                        // and the view is not notified.
                        ToastUtils.showNormalToast(activity, ErrorMessageMapper.getErrorMessage(activity, it.errorCode))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
