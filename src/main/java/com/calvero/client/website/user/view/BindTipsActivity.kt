/*
 * Screen that asks a guest whether to continue without binding or to link an account. Continue
 * replays a cached login result if one exists, otherwise logs in again from the cached account,
 * and reports failure code 2110 when neither exists. Link opens ChooseBindActivity with
 * bindFromGameKey set to false and closes this screen. When a login started here completes, the
 * result is saved without an Account record and the screen finishes.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import android.widget.Button

import app.login.contract.BaseCallbacks

import login.LoginSession as LoginResult
import login.TokenInfo

import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.presenter.CommonLoginPresenter
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils

import com.calvero.common.ui.ThrottledClickListener

class BindTipsActivity: BaseLoginActivity<CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>>(), BaseCallbacks.BasePaymentListener {

    companion object {
        const val TAG4 = "[BindTipsActivity]"
    }

    private lateinit var continueButton: Button
    private lateinit var relateButton: Button

    override fun createPresenter(): CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener> {
        return CommonLoginPresenter(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "nt_login_guest_bind_tips_fragment_layout"))
        continueButton = findViewByName("nt_login_bind_tip_continue_button") as Button
        relateButton = findViewByName("nt_login_bind_tip_relate_button") as Button
        bindListeners()
    }

    override fun onPayRequest(tokenInfo: TokenInfo,payType: Int) {
        // Uses BaseLoginActivity's implementation unchanged.
        super<BaseLoginActivity>.onPayRequest(tokenInfo,payType)
    }

    override fun onPayComplete(userInfo: LoginResult?) {
        LoginManager.saveLocalAccount(this,userInfo, null)
        finish()
    }

    fun bindListeners() {
        continueButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                continueWithCachedLogin()
            }
        })
        relateButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // false makes ChooseBindActivity show a back button that returns to this screen
                // instead of a close button.
                ApkUtils.startActivityWithBoolExtra(this@BindTipsActivity, ChooseBindActivity::class.java, SdkConstants.bindFromGameKey, false)
                this@BindTipsActivity.finish()
            }
        })
    }

    /**
     * Tries three sources in order: a cached login result, which is reported with code 200; a
     * cached account, which triggers a new login; or neither, which is reported as failure 2110.
     * An exception is only printed and the screen stays open.
     */
    fun continueWithCachedLogin() {
        try {
            val userInfo = LoginManager.userInfo
            if (userInfo != null) {
                LoginManager.onLoginDone(this@BindTipsActivity, 200, userInfo)
                finish()
                return
            }
            val account = LoginManager.accountInfo
            if (account != null) {
                // The screen is not finished here; onPayComplete saves the result and finishes
                // once the login returns.
                presenter.loginFromContext(this@BindTipsActivity, 1,account.uid, account.id,0)
            } else {
                LoginManager.onLoginFailed(this@BindTipsActivity, 2110)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
