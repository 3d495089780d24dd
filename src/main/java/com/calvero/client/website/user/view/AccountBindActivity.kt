package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import contract.AccountBindContract
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.presenter.AccountBindPresenter
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.SdkConfig
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Md5Utils
import login.LoginSession
import login.TokenInfo

class AccountBindActivity : BaseRegisterActivity<AccountBindPresenter>(), AccountBindContract.AccountBindView {

    private var fromChooseBind = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromChooseBind = intent.getBooleanExtra(SdkConfig.bindIsFromGameKey, false)
        headerTitleTextView.text = RUtil.getString(this, "nt_relate_title")
        registerButton.text = RUtil.getString(this, "nt_banding_nt_button")
        bindTipsTextView.visibility = View.VISIBLE
        setupListeners()
    }

    private fun setupListeners() {
        registerButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                if (validateInput() && checkServiceAgreed()) {
                    presenter.bindAccount(
                        this@AccountBindActivity,
                        "uout/account/relate/email",
                        username,
                        Md5Utils.md5(password),
                    )
                }
            }
        })

        backImageRelative.setOnClickListener {
            ApkUtils.startActivityWithBoolExtra(this, ChooseBindActivity::class.java, SdkConfig.bindIsFromGameKey, fromChooseBind)
            finish()
        }
    }

    override fun onSuccess(loginSession: LoginSession?) {
        ToastUtils.showDefaultToast(this, RUtil.getString(this, "string_bang_success_toast"))
        super.onSuccess(loginSession)
    }

    override fun onFailure(errorCode: Int) {
        // -4: token error
        if (errorCode == -4) {
            presenter.handleRetryBind(this)
        } else {
            ToastUtils.showDefaultToast(this, ErrorMessageMapper.getErrorMessage(this, errorCode))
        }
    }

    override fun onBindSuccess() {
        ToastUtils.showDefaultToast(this, RUtil.getString(this, "string_bang_success_toast"))
        finish()
    }

    override fun onLoginTokenResult(tokenInfo: TokenInfo, isNewToken: Int) {
        if (isNewToken == 1) {
            presenter.bindAccount(this, "uout/account/relate/email", username, Md5Utils.md5(password))
        } else {
            super.onLoginTokenResult(tokenInfo, isNewToken)
        }
    }

    override fun createPresenter(): AccountBindPresenter {
        return AccountBindPresenter(false)
    }

    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        ApkUtils.startActivityWithBoolExtra(this, ChooseBindActivity::class.java, SdkConfig.bindIsFromGameKey, fromChooseBind)
        finish()
    }
}
