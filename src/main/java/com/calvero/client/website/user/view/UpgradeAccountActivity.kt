/*
 * Lets a user upgrade the current account to an e-mail account, reusing the base register screen
 * with new titles. The register button checks the input and the service agreement, then passes the
 * e-mail and an MD5 hash of the password to the presenter. The result comes back through the
 * payment callbacks: one stores login flags and shows a mapped message, and the cancel callback
 * renames the local account row. A boolean intent extra decides whether a back arrow is shown.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import app.login.contract.AccountCallbacks
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.presenter.AccountBindPresenter
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Md5Utils
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils

class UpgradeAccountActivity : BaseRegisterActivity<AccountBindPresenter>(),
        AccountCallbacks.PaymentCallbacks {

    companion object {
        /**
         * Name of the boolean intent extra read in onCreate; true hides the back arrow, and a
         * missing extra counts as false.
         */
        var fromPage = "from_page"
    }

    override fun onPayResult(code: Int) {
        // Both flags are written for every code, before the message is shown and whether or not
        // the screen closes.
        PreferenceCache.putBoolean(SdkConstants.logoutKey, true)
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
        ToastUtils.showToast(this, ErrorMessageMapper.getErrorMessage(this, code))
        // Only code 1022 leaves this screen for the account login page; after any other code the
        // user stays here once the toast is shown.
        if(code == 1022) {
            ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
            finish()
        }
    }

    override fun onPayCancel() {
        // The upgraded account's local row takes the e-mail typed here as its name.
        val db = DBHelper.getInstance(this)
        db.accountDao()?.let {
            it.getAccountByLongUid(LoginManager.accountInfo?.uid ?: "")?.let { row ->
                row.userName = account
                it.update(row)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fromPageFromIntent = intent.getBooleanExtra(fromPage, false)
        headerTitleTextView.text = RUtil.getString(this, "nt_update_account_title")
        registerButton.text = RUtil.getString(this, "nt_update_account_title")
        // Back goes to the account login page when no visible accounts are stored, and to the
        // last-login page otherwise; both branches finish this screen.
        if(!fromPageFromIntent) {
            backImageRelative.visibility = View.VISIBLE
            backImageRelative.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View?) {
                    val db = DBHelper.getInstance(this@UpgradeAccountActivity)
                    val accounts = db.accountDao()?.getVisibleAccounts()
                    if (accounts.isNullOrEmpty()) {
                        ApkUtils.startTargetActivity(this@UpgradeAccountActivity, AccountLoginActivity::class.java)
                        finish()
                    } else {
                        ApkUtils.startTargetActivity(this@UpgradeAccountActivity, LastLoginActivity::class.java)
                        finish()
                    }
                }
            })
        } else {
            backImageRelative.visibility = View.GONE
        }
        bindTipsTextView.visibility = View.GONE
        bindSubmitListener()
    }

    override fun createPresenter(): AccountBindPresenter = AccountBindPresenter(false)

    fun bindSubmitListener() {
        registerButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(p0: View?) {
                // validateInput runs first, so the agreement check is skipped when the input is
                // invalid; the password is hashed before it leaves this screen.
                if (validateInput() && checkServiceAgreed()) {
                    presenter.doBindAccount(
                        this@UpgradeAccountActivity,
                        "uout/account/upgrade/email",
                        account,
                        Md5Utils.md5OfString(password)
                    )
                }
            }
        })
    }
}
