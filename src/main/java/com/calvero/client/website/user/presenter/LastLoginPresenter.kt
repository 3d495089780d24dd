package com.calvero.client.website.user.presenter

import android.app.Activity
import contract.QuickLoginContract
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.QuickLoginModel
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult

/**
 * Passes false to the common presenter, while InheritLoginPresenter forwards its caller's flag.
 */
class LastLoginPresenter() :
    CommonLoginPresenter<QuickLoginContract.LastLoginView, QuickLoginContract.LastLoginState?>(
        false
    ),
    QuickLoginContract.LastLoginPresenterContract {


    override fun quickLogin(
        activity: Activity,
        longUid: String,
        refreshCode: String,
        loginType: Int
    ) {
        LoadingUtils.show(activity)
        QuickLoginModel().loginQuick(activity, longUid, refreshCode, loginType) { result ->
            if (result is ApiResult.Success) {
                LoadingUtils.dismiss(activity)
                //登录成功
                val userInfo = ResponseJsonParser.parseToken(result.data)
                (view as? QuickLoginContract.LastLoginView)?.onLoginSuccess(userInfo,loginType)
            } else if(result is ApiResult.Failure){
                LoadingUtils.dismiss(activity)
                (view as? QuickLoginContract.LastLoginView)?.onQuickLoginFailed(result.errorCode,longUid,loginType)
            }

        }

    }

}
