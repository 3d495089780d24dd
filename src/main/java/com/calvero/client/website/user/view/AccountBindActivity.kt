/*
 * Binds an e-mail account using the form inherited from BaseRegisterActivity. A valid, agreed form
 * sends the account and the MD5 of its password to "uout/account/relate/email" through
 * AccountBindPresenter. The presenter replies through the PaymentCallbacks methods below. The
 * fromChooseBind flag arrives in the starting Intent and is passed back when the user leaves for
 * ChooseBindActivity. A -4 error starts a guest login, and onPayRequest resends the bind when it
 * gets isNewToken == 1.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import app.login.contract.AccountCallbacks
import com.calvero.client.website.user.LoginManager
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

class AccountBindActivity : BaseRegisterActivity<AccountBindPresenter>(), AccountCallbacks.PaymentCallbacks {

    /**
     * Read once in onCreate, defaulting to false, and passed unchanged to ChooseBindActivity on
     * either back path.
     */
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
                // The && stops early, so the service agreement is checked only after the input
                // passes validation.
                if (validateInput() && checkServiceAgreed()) {
                    presenter.doBindAccount(
                        this@AccountBindActivity,
                        "uout/account/relate/email",
                        account,
                        Md5Utils.md5OfString(password),
                    )
                }
            }
        })

        backImageRelative.setOnClickListener {
            ApkUtils.startActivityWithBoolExtra(this, ChooseBindActivity::class.java, SdkConfig.bindIsFromGameKey, fromChooseBind)
            finish()
        }
    }

    override fun onPayComplete(loginSession: LoginSession?) {
        ToastUtils.showNormalToast(this, RUtil.getString(this, "string_bang_success_toast"))
        // The e-mail is bound and its account logged in: the game hears bind success (code 4).
        LoginManager.onLoginDone(this, 4, loginSession)
        // The base class runs only after LoginManager.onLoginDone has passed on code 4.
        super<BaseRegisterActivity>.onPayComplete(loginSession)
    }

    override fun onPayResult(errorCode: Int) {
        // -4: token error
        if (errorCode == -4) {
            // Token error -4 leads to a guest login instead of an error toast; any other code is
            // mapped to a message by ErrorMessageMapper.
            presenter.guestLogin(this)
        } else {
            ToastUtils.showNormalToast(this, ErrorMessageMapper.getErrorMessage(this, errorCode))
        }
    }

    override fun onPayCancel() {
        ToastUtils.showNormalToast(this, RUtil.getString(this, "string_bang_success_toast"))
        finish()
    }

    override fun onPayRequest(tokenInfo: TokenInfo, isNewToken: Int) {
        // When isNewToken is 1, the bind is resent with the form's current account and hashed
        // password; any other value goes to the base class.
        if (isNewToken == 1) {
            presenter.doBindAccount(this, "uout/account/relate/email", account, Md5Utils.md5OfString(password))
        } else {
            super<BaseRegisterActivity>.onPayRequest(tokenInfo, isNewToken)
        }
    }

    override fun createPresenter(): AccountBindPresenter {
        return AccountBindPresenter(false)
    }

    /**
     * super is not called; the screen reopens ChooseBindActivity with the same flag and finishes,
     * just like the back image.
     */
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        ApkUtils.startActivityWithBoolExtra(this, ChooseBindActivity::class.java, SdkConfig.bindIsFromGameKey, fromChooseBind)
        finish()
    }
}
