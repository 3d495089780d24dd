/*
 * Lets the user set a new password for the account whose name arrives in an intent extra. Both
 * password fields start masked, and each has a checkbox that toggles its visibility. The reset
 * button validates the trimmed inputs, shows any message returned and stops there; otherwise it
 * sends an MD5 of the new password to the presenter. The presenter answers through onResetSuccess
 * or onResetFailed. The header back button and system back both return to ForgetPasswordActivity.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.website.user.presenter.ResetPassPresenter
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Md5Utils
import app.login.contract.ResetPasswordContract
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils

/**
 * 重置密碼
 */
class ResetPasswordActivity : AbstractMvpActivity<ResetPassPresenter>(), ResetPasswordContract.View2 {

    private lateinit var mBackImageRelative: RelativeLayout
    private lateinit var titleTextView: TextView
    private lateinit var mResetPasswordButton: Button
    /**
     * Replaced in onCreate by getStringExtra, which gives null when the extra is absent; with
     * null, a valid submit sends nothing.
     */
    private var accountName: String? = ""

    private lateinit var mConfirmPasswordCheckbox: CheckBox
    private lateinit var mNewPasswordCheckbox: CheckBox
    private lateinit var mConfirmPasswordEditText: EditText
    private lateinit var mNewPasswordEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountName = intent.getStringExtra(SdkConstants.uidForResetPassKey)
        setContentView(RUtil.getLayoutId(this, "nt_reset_password_fragment_layout"))
        initViews()
        initListeners()
    }

    /**
     * System back and the header back button lead to the same screen and both finish this
     * activity.
     */
    override fun handleBackPressed() {
        ApkUtils.startTargetActivity(this, ForgetPasswordActivity::class.java)
        finish()
    }

    private fun onBackClick(v: View) {
        ApkUtils.startTargetActivity(this, ForgetPasswordActivity::class.java)
        finish()
    }

    /**
     * The checkbox state is passed straight through, so checked and unchecked map to whatever
     * togglePasswordVisibility does with that flag.
     */
    private fun onNewPasswordToggled(buttonView: CompoundButton, isChecked: Boolean) {
        togglePasswordVisibility(mNewPasswordEditText, isChecked)
    }

    private fun onConfirmPasswordToggled(buttonView: CompoundButton, isChecked: Boolean) {
        togglePasswordVisibility(mConfirmPasswordEditText, isChecked)
    }

    private fun initListeners() {
        mBackImageRelative.setOnClickListener { v -> onBackClick(v) }
        mResetPasswordButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // Both values are trimmed, so surrounding spaces never reach validation or the
                // hash; for example, " abc " is hashed as "abc".
                val password = mNewPasswordEditText.text.toString().trim()
                val confirmPassword = mConfirmPasswordEditText.text.toString().trim()

                // A null or empty result means the input is valid. A non-empty message is toasted,
                // and the return leaves onThrottledClick, since let is inline.
                InputValidator.validateResetPassword(this@ResetPasswordActivity, password, confirmPassword)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        ToastUtils.showToast(this@ResetPasswordActivity, it)
                        return
                    }

                accountName?.let {
                    // Only the MD5 digest of the new password is sent; confirmPassword is used for
                    // validation alone.
                    presenter.resetPassword(this@ResetPasswordActivity, it, Md5Utils.md5OfString(password))
                }
            }
        })
        mNewPasswordCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            onNewPasswordToggled(buttonView, isChecked)
        }
        mConfirmPasswordCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            onConfirmPasswordToggled(buttonView, isChecked)
        }
    }

    private fun initViews() {
        titleTextView = findViewByName("nt_login_main_title_tv") as TextView
        titleTextView.text = RUtil.getString(this, "string_reset_password_title")

        mBackImageRelative = findViewByName("header_back_rl") as RelativeLayout
        mResetPasswordButton = findViewByName("nt_reset_password_btn") as Button

        // Both fields start masked until their checkbox changes.
        mNewPasswordEditText = (findViewByName("nt_account_password_edit") as EditText).apply {
            transformationMethod = PasswordTransformationMethod.getInstance()
        }

        mConfirmPasswordEditText = (findViewByName("nt_confirm_password_edit") as EditText).apply {
            transformationMethod = PasswordTransformationMethod.getInstance()
        }

        mNewPasswordCheckbox = findViewByName("nt_login_pass_show_checkbox") as CheckBox
        mConfirmPasswordCheckbox = findViewByName("nt_reset_pass_again_show_checkbox") as CheckBox
    }

    override fun createPresenter(): ResetPassPresenter {
        return ResetPassPresenter()
    }

    /**
     * Finishing after starting AccountLoginActivity keeps back navigation from returning to this
     * screen.
     */
    override fun onResetSuccess() {
        ToastUtils.showToast(this, RUtil.getString(this, "string_reset_password_success_tips_toast"))
        ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
        finish()
    }

    /**
     * The screen stays open with the entered values so the user can retry.
     */
    override fun onResetFailed(errorType: Int) {
        ToastUtils.showToast(this, ErrorMessageMapper.getErrorMessage(this, errorType))
    }
}
