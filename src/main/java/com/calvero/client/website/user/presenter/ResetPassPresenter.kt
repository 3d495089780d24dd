package com.calvero.client.website.user.presenter

import android.app.Activity
import contract.ResetPassContract
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.ResetPasswordModel
import com.calvero.common.network.ApiResult

/**
 * Extends BasePresenter directly rather than CommonLoginPresenter. Success here parses no token.
 */
class ResetPassPresenter :
    BasePresenter<MvpView, ResetPasswordModel>(), ResetPassContract.ResetPassPresenterContract {


    override fun resetPassword(activity: Activity, uid: String, password: String) {
        LoadingUtils.show(activity)
        ResetPasswordModel().resetPassword(activity,uid, password) { it ->
            LoadingUtils.dismiss(activity)
            if (it is ApiResult.Success) {
                (view as? ResetPassContract.ResetPassView)?.onResetPassSuccess()
            }else if(it is ApiResult.Failure){
                (view as? ResetPassContract.ResetPassView)?.onResetPassFailed(it.errorCode)
            }
        }
    }
}
