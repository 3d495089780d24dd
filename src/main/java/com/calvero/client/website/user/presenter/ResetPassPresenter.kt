/*
 * Resets a user's password for a given uid. It shows a loading indicator and calls a new
 * ResetPasswordModel. When the result arrives, it dismisses the indicator and tells the view
 * whether the reset succeeded.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import app.login.contract.ResetPasswordContract
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.model.ResetPasswordModel
import com.calvero.common.network.ApiResult

/**
 * Extends BasePresenter directly, not CommonLoginPresenter, so it carries no isChecked state.
 */
class ResetPassPresenter :
    BasePresenter<MvpView, ResetPasswordModel>(), ResetPasswordContract.ResetPassPresenterContract {


    override fun resetPassword(activity: Activity, uid: String, password: String) {
        LoadingUtils.showLoading(activity)
        ResetPasswordModel().resetPassword(activity,uid, password) { it ->
            LoadingUtils.dismiss(activity)
            // The dismiss above runs for any result. Outcomes reach the view only if it implements
            // ResetPasswordContract.View2.
            if (it is ApiResult.Success) {
                (view as? ResetPasswordContract.View2)?.onResetSuccess()
            }else if(it is ApiResult.Failure){
                (view as? ResetPasswordContract.View2)?.onResetFailed(it.errorCode)
            }
        }
    }
}
