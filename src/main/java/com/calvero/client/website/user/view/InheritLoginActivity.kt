/*
 * Signs in by account inheritance: the user enters an account identifier and a password, which is
 * checked for length and then MD5-hashed before presenter.loginWithInheritCode is called. Results
 * come back through the ExtraPaymentListener callbacks. onPayRequest starts a login from the token
 * and builds the Account kept in loginInfo. onPayComplete marks that account as inherited, saves
 * it locally and closes the screen. onPaySuccess shows an error toast, sets the logout flag and
 * turns off auto-login. Other login channels from LoginChannelConfig are listed through base-class
 * helpers, and the section is hidden when there are none.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import login.LoginSession as LoginResult
import login.LoginMethodInfo as LoginType
import login.TokenInfo
import com.calvero.client.website.user.db.Account
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.model.LoginChannelConfig
import com.calvero.client.website.user.presenter.InheritLoginPresenter
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Md5Utils
import app.login.contract.ExtraCallbacks
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils

/**
 * 账号继承
 */
class InheritLoginActivity : BaseLoginActivity<InheritLoginPresenter>(), ExtraCallbacks.ExtraPaymentListener {

    private lateinit var titleTextView: TextView
    private lateinit var accountEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var passwordShowCheckbox: CheckBox
    private lateinit var inheritButton: Button
    /**
     * Set in onPayRequest and read in onPayComplete; until onPayRequest runs it is null, so the ?.
     * skips the inherit flag and null is passed to saveLocalAccount.
     */
    private var loginInfo: Account? = null

    private fun bindViews() {
        val headerView = findViewByName("nt_login_main_title_tv") as TextView
        titleTextView = headerView
        headerView.setText(RUtil.getString(this, "nt_string_inherit_login_title"))

        accountEditText = findViewByName("nt_login_account_username") as EditText
        passwordEditText = findViewByName("nt_inherit_password_edit") as EditText
        inheritButton = findViewByName("nt_login_inherit_login_btn") as Button

        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordShowCheckbox = findViewByName("nt_login_pass_show_checkbox") as CheckBox

        // When channels exist, they are shown and item padding is chosen from their count;
        // otherwise both the description row and the base-class channel container are hidden.
        val otherLoginDesLL = findViewByName("nt_other_login_des_ll") as LinearLayout
        val loginTypeModel = LoginChannelConfig()
        val loginList: List<LoginType> = loginTypeModel.getInheritLoginChannels()
        val loginSize = loginList.size
        if (loginSize > 0) {
            showLoginMethods(loginList)
            setItemPadding(loginSize, mLoginMethodRecycleView)
        } else {
            otherLoginDesLL.visibility = View.GONE
            mOtherLoginMethodLinear.visibility = View.GONE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "nt_inherit_login_fragment_layout"))
        initHeaderViews()
        bindViews()
        setupListeners()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPaySuccess(signCode: Int) {
        // Code 1002 gets its own inherit-code message; every other code is mapped through
        // ErrorMessageMapper.
        if (signCode == 1002) {
            ToastUtils.showToast(this, RUtil.getString(this, "nt_string_inherit_code_error_toast"))
        } else {
            ToastUtils.showToast(this, ErrorMessageMapper.getErrorMessage(this, signCode))
        }
        // After reporting, marks the session as logged out and disables auto-login, so the next
        // launch does not sign in automatically.
        PreferenceCache.putBoolean(SdkConstants.logoutKey, true)
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
    }

    override fun onPayRequest(tokenInfo: TokenInfo, type: Int) {
        // The login request is sent with the token's uid and id, the type and a fixed 0, before
        // the local account record is filled.
        presenter.loginFromContext(this, type, tokenInfo.uid, tokenInfo.id, 0)
        val account = Account()
        loginInfo = account
        // loginInfo ends up holding whatever applyTokenInfo returns for the new Account, replacing
        // the bare instance assigned just above.
        loginInfo = applyTokenInfo(account, tokenInfo, type)
    }

    override fun onPayComplete(loginResult: LoginResult?) {
        loginInfo?.inheritAccount = 1
        LoginManager.saveLocalAccount(this, loginResult, loginInfo)
        finish()
    }

    private fun setupListeners() {
        // Turns off auto-login as soon as this screen sets up its listeners.
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
        // 密码框为掩码时删除内容则清空密码
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Acts only on an edit that removes more characters than it inserts (after <
                // count) and that starts at a position greater than after; if the field held the
                // mask, it is cleared in full.
                if (after < count && after < start) {
                    val currentPassword = s.toString()
                    if (currentPassword == MASKED_PASSWORD) {
                        passwordEditText.setText("")
                        passwordShowCheckbox.visibility = View.VISIBLE
                    }
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // Any change to the account field clears the password and the account tag, so a password
        // never stays paired with a different account.
        accountEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 用户名输入框内容改变时，清空密码输入框和存储的账号信息
                passwordEditText.setText("")
                accountEditText.setTag(null)
                passwordShowCheckbox.visibility = View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // The checkbox shows or hides the password through the base-class
        // togglePasswordVisibility.
        passwordShowCheckbox.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
            togglePasswordVisibility(
                passwordEditText,
                isChecked
            )
        }
        inheritButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                attemptLogin()
            }
        })
    }

    private fun attemptLogin() {
        val account = accountEditText.text.toString().trim()
        // Both fields are trimmed, and the password is hashed only after it passes validation, so
        // the raw text is never handed to the presenter.
        val password = passwordEditText.text.toString().trim()
        val error = getInputError(account, password)

        if (error.isNotEmpty()) {
            ToastUtils.showToast(this, error)
        } else {
            presenter.loginWithInheritCode(this, account, Md5Utils.md5OfString(password))
        }
    }

    /**
     * Checks run in order and the first failure wins: a 5-character password gets the too-short
     * message, 8 characters meets MIN_PASSWORD_LENGTH, and the upper limit comes from
     * InputValidator.MAX_PASSWORD_LENGTH; an empty result means the input is valid.
     */
    private fun getInputError(account: String, password: String): String {
        return if (account.isEmpty()) RUtil.getString(this, "nt_string_inherit_uid_empty_toast")
        else if (password.isEmpty()) RUtil.getString(this, "nt_string_inherit_password_hint")
        else if (password.length < MIN_PASSWORD_LENGTH) RUtil.getString(
            this,
            "nt_string_inherit_password_too_short"
        )
        else if (password.length > InputValidator.MAX_PASSWORD_LENGTH) RUtil.getString(this, "nt_string_inherit_password_too_long")
        else ""
    }

    override fun handleBackPressed() {
        // Delegates to the base-class back handling.
        handleBackClick()
    }

    override fun createPresenter(): InheritLoginPresenter {
        // Builds the presenter with false as its only argument.
        return InheritLoginPresenter(false)
    }

    override fun onItemClick(position: Int) {
        // The base handling runs first; position 2 additionally opens AccountLoginActivity and
        // closes this screen.
        super.onItemClick(position)
        if (position == 2) {
            ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
            finish()
        }
    }

    companion object {
        const val LOG_TAG = "[InheritLoginActivity]"
        const val MIN_PASSWORD_LENGTH = 8
        /**
         * Eight asterisks; the password watcher compares the field against this to decide whether
         * to clear it.
         */
        const val MASKED_PASSWORD = "********"
    }
}
