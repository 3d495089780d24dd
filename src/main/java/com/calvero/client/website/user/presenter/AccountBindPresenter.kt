/*
 * Binds an account by checking the email credentials against the given url, then deleting the
 * current user's locally stored account record and logging in again with the same account and
 * password through the inherited accountLogin. When the check fails, the error code goes to the
 * view's onPayResult.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.EmailLoginModel
import com.calvero.common.network.ApiResult
import app.login.contract.AccountCallbacks

class AccountBindPresenter(isEmbedded: Boolean) :
    CommonLoginPresenter<AccountCallbacks.PaymentCallbacks, AccountCallbacks.AccountLoginListener>(isEmbedded),
    AccountCallbacks.ActivityAuthListener {

    override fun doBindAccount(activity: Activity, url: String, account: String, password: String) {
        LoadingUtils.showLoading(activity)
        EmailLoginModel().loginWithEmail(activity, url, account, password) {
            // Dismissed before branching, so both the success and the failure path close the
            // loading indicator.
            LoadingUtils.dismiss(activity)
            when (it) {
                is ApiResult.Success -> {
                    // Remove the locally stored account record of the current uid
                    DBHelper.getInstance(activity).accountDao()?.deleteByLongUid(LoginManager.accountInfo?.uid ?: "")

                    // Runs only after the delete, reusing the credentials that were just accepted.
                    accountLogin(activity, account, password)
                }
                is ApiResult.Failure -> {
                    // Copying the view to a local lets the is-check smart-cast it. If the view is
                    // not a PaymentCallbacks, nothing reports the failure.
                    val view = this.view
                    if (view is AccountCallbacks.PaymentCallbacks) {
                        view.onPayResult(it.errorCode)
                    }
                }
            }
        }
    }
}
