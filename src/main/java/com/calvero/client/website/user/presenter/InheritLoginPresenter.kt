package com.calvero.client.website.user.presenter

import android.app.Activity
import contract.InheritLoginContract
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.InheritLoginModel
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult

class InheritLoginPresenter(isChecked: Boolean) :
    CommonLoginPresenter<InheritLoginContract.InheritLoginView, InheritLoginContract.InheritLogin?>(
    isChecked
), InheritLoginContract.InheritLoginPresenterContract {


    /**
     * Shows the loading indicator before the request starts. Each handled result branch dismisses
     * it.
     */
    override fun loginWithInheritCode(activity: Activity, uid: String, inheritCode: String) {
        LoadingUtils.show(activity)
        InheritLoginModel().loginInherit(activity, uid, inheritCode) { result ->
            if (result is ApiResult.Success) {
                LoadingUtils.dismiss(activity)
                //登录成功
                val userInfo = ResponseJsonParser.parseToken(result.data)
                (view as? InheritLoginContract.InheritLoginView)?.onLoginSuccess(userInfo,userInfo.authType)
            } else if(result is ApiResult.Failure){
                LoadingUtils.dismiss(activity)
                (view as? InheritLoginContract.InheritLoginView)?.onLoginFailed(result.errorCode)
            }

        }
    }
}
