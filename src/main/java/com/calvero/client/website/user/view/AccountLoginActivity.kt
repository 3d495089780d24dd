/*
 * An account-and-password login screen that fills in saved accounts of login type 2 from
 * DBHelper's account DAO and offers them in a dropdown popup. When a saved account is picked, the
 * password field shows PASSWORD_MASK and the Account object rides on accountEditText.tag.
 * doAccountLogin sends either that stored account or a newly built one to the presenter and keeps
 * it in pendingAccount. onPayRequest then calls loginWithToken and updates pendingAccount with the
 * token. onPayComplete hands the result and pendingAccount to LoginManager.saveLocalAccount and
 * closes the screen.
 */
package com.calvero.client.website.user.view

import android.graphics.drawable.BitmapDrawable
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
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.calvero.client.website.user.widget.AccountAdapter
import login.LoginSession as LoginResult
import login.TokenInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.LoginChannelConfig
import com.calvero.client.website.user.presenter.CommonLoginPresenter
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Md5Utils
import com.calvero.common.utils.NtsLogger
import app.login.contract.BaseCallbacks
import com.calvero.client.website.user.db.Account
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils

/**
 * 账号登录
 */
class AccountLoginActivity : BaseLoginActivity<CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>>(),
    BaseCallbacks.BasePaymentListener, AccountAdapter.OnAccountActionListener {

    private lateinit var accountLayout: LinearLayout
    /**
     * Assigned only in showAccountList, so onAddAccount and onItemClick(view, position) need the
     * popup to have been shown first.
     */
    private lateinit var popupWindow: PopupWindow
    /**
     * Resolved id of the saved-account row layout; onItemClick(view, position) acts only on clicks
     * from views with this id.
     */
    private var lastAccountLayoutId = 0
    /**
     * The account used by the login in progress: set in doAccountLogin, updated in onPayRequest
     * and passed to saveLocalAccount in onPayComplete.
     */
    private var pendingAccount: Account? = null
    private lateinit var accountEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginButton: Button
    private lateinit var forgetPasswordButton: Button
    private lateinit var passwordShowCheckbox: CheckBox
    private lateinit var registerButton: Button
    private lateinit var accountListRelative: RelativeLayout
    private lateinit var accountButtonRelative: RelativeLayout

    /**
     * The content view must be set before initViews looks views up by name, and listeners are
     * attached only after those views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = RUtil.getLayoutId(this, "nt_account_login_fragment_layout")
        setContentView(layoutId)
        initHeaderViews()
        initViews()
        initListeners()
        bindClickListeners()
    }

    private fun initViews() {
        accountEditText = findViewByName("nt_login_account_username") as EditText
        passwordEditText = findViewByName("nt_account_password_edit") as EditText
        loginButton = findViewByName("nt_login_account_login_button") as Button
        forgetPasswordButton = findViewByName("nt_account_forget_password_btn") as Button
        accountLayout = findViewByName("nt_login_list_ll") as LinearLayout
        accountListRelative = findViewByName("nt_login_drop_down_rl") as RelativeLayout
        lastAccountLayoutId = RUtil.getViewId(this, "nt_last_account_ll")
        registerButton = findViewByName("nt_account_register") as Button
        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordShowCheckbox = findViewByName("nt_login_pass_show_checkbox") as CheckBox
        accountButtonRelative = findViewByName("nt_account_button_rl") as RelativeLayout
        val loginMethodLayout = findViewByName("nt_other_login_des_ll") as LinearLayout
        // Login channel entries decide the layout: with none, both "other login" containers are
        // hidden; otherwise they are shown and padded by the count.
        val loginMethodList = LoginChannelConfig().getPlatAccLoginChannels()
        val methodCount = loginMethodList.size
        if (methodCount > 0) {
            showLoginMethods(loginMethodList)
            setItemPadding(methodCount, mLoginMethodRecycleView)
        } else {
            loginMethodLayout.visibility = View.GONE
            mOtherLoginMethodLinear.visibility = View.GONE
        }
    }

    private fun initListeners() {
        // The auto-login flag is reset to false every time the screen is created.
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
        loginButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                doAccountLogin()
            }
        })
        accountListRelative.setOnClickListener { view: View? ->
            showAccountList(
                this@AccountLoginActivity,
                view
            )
        }
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // One backspace clears the whole mask rather than leaving a partial mask. Example:
                // with "********", a backspace at the end gives start=7, count=1, after=0, so 0<1
                // and 0<7 both hold and the field empties. The checkbox returns because the field
                // now holds typed text.
                if (after < count && after < start && s.toString() == PASSWORD_MASK) {
                    passwordEditText.setText("")
                    passwordShowCheckbox.visibility = View.VISIBLE
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        accountEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any edit to the username clears the password and the attached Account, so a stored
            // password is never sent under a different name. Because of this, callers must set the
            // username text before they set the mask and the tag.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                passwordEditText.setText("")
                accountEditText.tag = null
                passwordShowCheckbox.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable) {}
        })
        passwordShowCheckbox.setOnCheckedChangeListener { checkBox: CompoundButton?, isChecked: Boolean ->
            onPasswordShowChanged(
                this@AccountLoginActivity,
                checkBox,
                isChecked
            )
        }
        // The register and forget-password buttons both open their screen and finish this one.
        registerButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                ApkUtils.startTargetActivity(
                    this@AccountLoginActivity,
                    RegisterActivity::class.java
                )
                finish()
            }
        })
        forgetPasswordButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                ApkUtils.startTargetActivity(
                    this@AccountLoginActivity,
                    ForgetPasswordActivity::class.java
                )
                finish()
            }
        })
    }

    override fun handleBackPressed() {
        handleBackClick()
    }

    /**
     * Adapter callback that only dismisses the account popup.
     */
    override fun onAddAccount() {
        popupWindow.dismiss()
    }

    /**
     * Fills the form from the first saved type-2 account. A stored password is shown only as the
     * mask, and the show-password checkbox is hidden so the mask cannot be toggled. With no DAO or
     * no account, the fields stay as they are and the checkbox is shown.
     */
    private fun updateAccountView() {
        val dbHelper = DBHelper.getInstance(this)
        val accountDao = dbHelper.accountDao()
        if (accountDao == null) {
            passwordShowCheckbox.visibility = View.VISIBLE
            return
        }
        val accounts = accountDao.getAccountsByLoginType(2)
        val account = accounts?.firstOrNull()
        if (account != null) {
            // The username goes in first because the username watcher would clear a mask or tag
            // set before it.
            accountEditText.setText(account.userName)
            if (account.password.isNotEmpty()) {
                passwordEditText.setText(PASSWORD_MASK)
                passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                passwordShowCheckbox.visibility = View.GONE
            } else {
                passwordEditText.setText(null)
            }
            accountEditText.tag = account
        } else {
            passwordShowCheckbox.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        // After the base handling, position 100 opens InheritLoginActivity and closes this screen.
        if (position == 100) {
            ApkUtils.startTargetActivity(
                this,
                InheritLoginActivity::class.java
            )
            finish()
        }
    }

    /**
     * Reloads the accounts and indexes them by position. This relies on the query returning the
     * same order as the list given to the adapter in showAccountList.
     */
    override fun onItemClick(view: View, position: Int) {
        val dbHelper = DBHelper.getInstance(this)
        val accountDao = dbHelper.accountDao()
        if (accountDao == null) {
            return
        }
        val accounts = accountDao.getAccountsByLoginType(2)
        if (accounts != null && view.id == lastAccountLayoutId) {
            val account = accounts[position]
            accountEditText.setText(account.userName)
            accountEditText.tag = account
            // Puts the cursor after the trimmed username.
            accountEditText.setSelection(account.userName.trim().length)
            if (account.password.isNotEmpty()) {
                passwordEditText.setText(PASSWORD_MASK)
                passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                // 8 is the length of PASSWORD_MASK, so the cursor lands at the end of the mask.
                passwordEditText.setSelection(8)
                passwordShowCheckbox.visibility = View.GONE
            } else {
                passwordEditText.setText(null)
            }
            popupWindow.dismiss()
        }
    }

    /**
     * Runs on every resume, so coming back to the screen refills the fields from the database and
     * replaces whatever was typed.
     */
    override fun onResume() {
        updateAccountView()
        super.onResume()
    }

    /**
     * The token-based login starts before applyTokenInfo records the token and login type on
     * pendingAccount.
     */
    override fun onPayRequest(tokenInfo: TokenInfo, loginType: Int) {
        loginWithToken(loginType, tokenInfo.uid, tokenInfo.id, 0)
        pendingAccount = applyTokenInfo(pendingAccount, tokenInfo, loginType)
    }

    override fun onPayComplete(loginResult: LoginResult?) {
        LoginManager.saveLocalAccount(this, loginResult, pendingAccount)
        finish()
    }

    /**
     * Two paths lead here: the mask means "use the stored account as is", and any other text is
     * validated and turned into a new Account.
     */
    private fun doAccountLogin() {
        try {
            val accountString = accountEditText.text.toString().trim()
            val passwordString = passwordEditText.text.toString().trim()
            var account: Account? = null
            if (PASSWORD_MASK == passwordString) {
                // If the tag is null, for example after the username was edited while the mask
                // stayed, this cast throws and the catch below logs it, so no request is sent.
                account = accountEditText.tag as Account
                NtsLogger.infoWithTag(TAG3, "item_login $account")
            } else {
                // A non-null result is an error message to show; null means the input passed.
                val errorMessage = InputValidator.validateAccountAndPassword(this, accountString, passwordString)
                if (errorMessage != null) {
                    ToastUtils.showToast(this, errorMessage)
                    return
                } else {
                    account = Account()
                    account.userName = accountString
                    // On this path the presenter receives Md5Utils.md5OfString's result instead of
                    // the typed password.
                    account.password = Md5Utils.md5OfString(passwordString)
                }
            }
            // Stored before the request so the later callbacks see this account.
            pendingAccount = account
            if (account != null) {
                presenter.accountLogin(this, account.userName, account.password)
            }
        } catch (e: Exception) {
            NtsLogger.errorAll("[AccountLoginActivity]", "doPlatAccountLogin = ", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * The helpers take the activity as a parameter so they can reach its private views.
     */
    companion object {
        const val TAG3 = "[AccountLoginActivity]"
        /**
         * Eight characters, matching setSelection(8) in onItemClick.
         */
        const val PASSWORD_MASK = "********"

        /**
         * Builds a ListView of saved type-2 accounts inside a PopupWindow anchored to the account
         * row. The adapter reports item actions back to the activity through
         * setOnAccountActionListener. With no saved accounts, a toast is shown instead.
         */
        private fun showAccountList(activity: AccountLoginActivity, view: View?) {
            try {
                val dbHelper = DBHelper.getInstance(activity)
                val accountDao = dbHelper.accountDao()
                if (accountDao == null) {
                    return
                }
                val accounts = accountDao.getAccountsByLoginType(2)
                if (accounts != null && accounts.isNotEmpty()) {
                    val listView = ListView(activity)
                    listView.setBackgroundResource(
                        RUtil.getDrawableId(
                            activity, "nt_popupwindow_bg_shape"
                        )
                    )
                    listView.isVerticalScrollBarEnabled = true
                    val accountAdapter = AccountAdapter(
                        activity, accounts.toMutableList<Account?>(),
                        activity.accountLayout
                    )
                    listView.adapter = accountAdapter
                    accountAdapter.setOnAccountActionListener(activity)
                    val popupWidth = activity.accountLayout.width
                    // The popup is 3.5 rows tall; for example, a 40 px row gives a 140 px popup.
                    val popupHeight = (activity.accountLayout.height.toDouble() * 3.5).toInt()
                    val popupWindow =
                        PopupWindow(listView, popupWidth, popupHeight)
                    popupWindow.isOutsideTouchable = false
                    popupWindow.setBackgroundDrawable(BitmapDrawable())
                    popupWindow.isFocusable = true
                    // The negative y offset of one row height makes the popup start at the row's
                    // top edge, covering it, instead of below it.
                    popupWindow.showAsDropDown(
                        activity.accountLayout,
                        0,
                        -activity.accountLayout.height
                    )
                    // Each tap builds a new popup and replaces the stored reference, which later
                    // dismiss calls use.
                    activity.popupWindow = popupWindow
                } else {
                    ToastUtils.showToast(activity, RUtil.getString(activity, "nt_no_save_account"))
                }
            } catch (e: Exception) {
                NtsLogger.errorAll(TAG3, "mAccountListRelative error!", e.toString())
                e.printStackTrace()
            }
        }

        private fun onPasswordShowChanged(
            activity: AccountLoginActivity,
            checkBox: CompoundButton?,
            isChecked: Boolean
        ) {
            NtsLogger.infoWithTag(TAG3, "pass isChecked:$isChecked")
            // Visibility switching is done by togglePasswordVisibility on the password field.
            activity.togglePasswordVisibility(activity.passwordEditText, isChecked)
        }
    }
}
