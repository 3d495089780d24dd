/*
 * Logs a user in by email with two chained requests. loginByEmail returns a token, whose uid and
 * id feed a user-info request. The parsed user info then reaches the caller's listener together
 * with its code. Each request shows loading and dismisses it when its own callback runs. Failures
 * go to LoginManager.onLoginFailed: the login step passes the server's errorCode, while the
 * user-info step passes -1000 both for a network failure and for data that cannot be parsed.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import com.calvero.client.website.user.LoginListener as LoginResultListener
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.model.UserRemoteDataSource
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult

class AccountLoginPresenter {

    /**
     * 获取用户信息
     */
    private fun doRequestUserInfo(activity: Activity, uid: String?, email: String?, listener: LoginResultListener?) {
        LoadingUtils.showLoading(activity)
        // Here email is the token id handed on by accountLogin, not the user name that was typed.
        UserRemoteDataSource().getUserInfo(activity, 2, uid, email) {
            LoadingUtils.dismiss(activity)
            when (it) {
                is ApiResult.Success -> {
                    val userInfo = ResponseJsonParser.parseUserInfo(it.data)
                    if (userInfo == null) {
                        // 解析数据失败
                        LoginManager.onLoginFailed(activity, -1000)
                    } else {
                        // 登录成功，回调结果
                        userInfo.mailAddress = email
                        // With a null listener, a successful login produces no callback at all.
                        listener?.onLoginResult(userInfo.code, userInfo)
                    }
                }
                is ApiResult.Failure -> {
                    LoginManager.onLoginFailed(activity, -1000)
                }
            }
        }
    }

    fun accountLogin(activity: Activity, userName: String, password: String, resultListener: LoginResultListener?) {
        LoadingUtils.showLoading(activity)
        // This loading indicator is dismissed in the callback before doRequestUserInfo shows its
        // own.
        UserRemoteDataSource().loginByEmail(activity, userName, password) {
            LoadingUtils.dismiss(activity)
            when (it) {
                is ApiResult.Success -> {
                    val token = ResponseJsonParser.parseToken(it.data)
                    // The listener is passed along, so it fires only after both requests succeed.
                    doRequestUserInfo(activity, token.uid, token.id, resultListener)
                }
                is ApiResult.Failure -> {
                    LoginManager.onLoginFailed(activity, it.errorCode)
                }
            }
        }
    }
}
