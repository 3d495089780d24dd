package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import app.login.contract.AccountCallbacks
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.presenter.AccountBindPresenter
import com.calvero.client.website.utils.ErrorMessageUtil
import com.calvero.client.website.utils.PrefsHelper
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ActivityUtils
import com.calvero.common.utils.Md5Utils
import g4.ClickListener
import g4.ToastUtil

class UpgradeAccountActivity : BaseRegisterActivity<AccountBindPresenter>(),
        AccountCallbacks.PaymentCallbacks {

    companion object {
        var fromPage = "from_page"
    }

    override fun onPayResult(code: Int) {
        PrefsHelper.putBoolean(SdkConstants.logoutKey, true)
        PrefsHelper.putBoolean(SdkConstants.autoLoginKey, false)
        ToastUtil.showToast(this, ErrorMessageUtil.getErrorMessage(this, code))
        if(code == 1022) {
            ActivityUtils.startActivity(this, AccountLoginActivity::class.java)
            finish()
        }
    }

    override fun saveAccount() {
        val db = DBHelper.getInstance(this)
        db.getAccountDao()?.let {
            it.updateUsername(LoginManager.getAccountInfo()?.username() ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fromPageFromIntent = intent.getBooleanExtra(fromPage, false)
        getHeaderTitleTextView().text = RUtil.getString(this, "nt_update_account_title")
        getRegisterButton().text = RUtil.getString(this, "nt_update_account_title")
        if(!fromPageFromIntent) {
            getBackImageRelative().visibility = View.VISIBLE
            getBackImageRelative().setOnClickListener(object : ClickListener() {
                override fun onViewClick(v: View?) {
                    val db = DBHelper.getInstance(this@UpgradeAccountActivity)
                    val accounts = db.getAccountDao()?.getAll()
                    if (accounts.isNullOrEmpty()) {
                        ActivityUtils.startActivity(this@UpgradeAccountActivity, AccountLoginActivity::class.java)
                        finish()
                    } else {
                        ActivityUtils.startActivity(this@UpgradeAccountActivity, LastLoginActivity::class.java)
                        finish()
                    }
                }
            })
        } else {
            getBackImageRelative().visibility = View.GONE
        }
        getBindTipsTextView().visibility = View.GONE
        bindSubmitListener()
    }

    override fun createPresenter(): AccountBindPresenter = AccountBindPresenter(false)

    fun bindSubmitListener() {
        getRegisterButton().setOnClickListener(object : ClickListener() {
            override fun onViewClick(p0: View?) {
                if (validateInput() && checkServiceAgreed()) {
                    presenter.sendRequest(
                        this@UpgradeAccountActivity,
                        "uout/account/upgrade/email",
                        getAccount(),
                        Md5Utils.md5OfString(getPassword())
                    )
                }
            }
        })
    }
}
