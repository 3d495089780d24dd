/*
 * Shows the registration screen: on create it sets the header title from a string resource, hides
 * the bind tips view and wires listeners. The register button checks service agreement, then input
 * validation, before passing the account and an MD5 hash of the password to the presenter. The
 * back image and system back both open the account login screen and finish this one.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View

import app.login.contract.BaseCallbacks

import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.presenter.RegisterPresenter
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Md5Utils

/**
 * 注册视图组件，完成注册操作
 */
class RegisterActivity : BaseRegisterActivity<RegisterPresenter>(), BaseCallbacks.BasePaymentListener {
    override fun createPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        headerTitleTextView.text = RUtil.getString(this, "nt_register_title")
        bindTipsTextView.visibility = View.GONE
        bindListeners()
        bindClickListeners()
    }

    /**
     * 设置点击监听器
     */
    private fun bindClickListeners() {
        registerButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                // Returns early when agreement is not confirmed, so validation and the presenter
                // call are both skipped.
                if (!checkServiceAgreed()) {
                    return
                }
                if (validateInput()) {
                    // The presenter receives the MD5 digest of the password, never the raw text.
                    presenter.registerAccount(
                            this@RegisterActivity, account,
                            Md5Utils.md5OfString(password)
                    )
                }
            }
        })

        backImageRelative.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                ApkUtils.startTargetActivity(this@RegisterActivity, AccountLoginActivity::class.java)
                finish()
            }
        })
    }

    /**
     * Uses the same path as the back image: start login, then finish this activity.
     */
    override fun onBackPressed() {
        ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
        finish()
    }
}
