/*
 * Shows the most recently used saved account, lets the user pick another saved account from a
 * drop-down popup, and starts a quick login for the chosen one. The chosen Account travels on
 * mAccountIdTextView's tag. showLastAccount sets it on resume, the popup's onItemClick replaces
 * it, and the login button reads it into currentAccount before calling presenter.quickLogin.
 * Results come back through the GuestPaymentListener callbacks. onPayRequest continues with a
 * token login and updates currentAccount, onPayNotify handles failure codes by deleting or hiding
 * the stored account, and onPayComplete saves the local account and closes the screen.
 */
package com.calvero.client.website.user.view

import com.calvero.client.website.user.widget.AccountAdapter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import login.LoginSession as LoginResult
import login.TokenInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.LoginChannelConfig
import com.calvero.client.website.user.presenter.LastLoginPresenter
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.client.website.utils.UiUtil
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtsLogger
import app.login.contract.GuestCallbacks
import com.calvero.client.website.user.db.Account
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils

class LastLoginActivity : BaseLoginActivity<LastLoginPresenter>(), GuestCallbacks.GuestPaymentListener, AccountAdapter.OnAccountActionListener {

    private lateinit var mLoginTypeImageView: ImageView
    private lateinit var mAccountIdTextView: TextView
    private lateinit var mLasLoginTimeTextView: TextView
    private lateinit var mAccountListRelative: RelativeLayout
    private lateinit var mLoginButton: Button

    private lateinit var mAccountLinearLayout: LinearLayout
    private lateinit var mPopupwindow: PopupWindow
    /**
     * Holds the account being logged in, so that onPayRequest can read its loginType and
     * onPayComplete can pass it to saveLocalAccount.
     */
    private var currentAccount: Account? = null
    /**
     * Resolved once in initViews; onItemClick compares the clicked view's id against it to accept
     * only account rows.
     */
    private var accountListViewId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "nt_login_switch_fragment_layout"))
        initLoginMethodViews()
        initViews()
        initListeners()
        initHeaderViews()
    }

    /**
     * showLastAccount runs on every resume, so the displayed account and its tag go back to the
     * last account whenever one with a non-empty name exists, replacing any earlier popup choice.
     */
    override fun onResume() {
        showLastAccount()
        super.onResume()
    }

    override fun createPresenter(): LastLoginPresenter {
        return LastLoginPresenter()
    }

    /**
     * When there is no last account or its userName is empty, the views and tag are left as they
     * were; a tag that stays null later sends the login button to AccountLoginActivity.
     */
    private fun showLastAccount() {
        val lastAccount = LoginManager.findLastAccount(this)
        lastAccount?.let {
            if (it.userName.isNotEmpty()) {
                mAccountIdTextView.text = it.userName
                mAccountIdTextView.tag = it
                mLasLoginTimeTextView.text = InputValidator.formatLastLoginTime(this, it.lastLoginTime)
                
                // 使用 UiUtil 设置登录类型图标
                UiUtil.setLoginTypeIcon(this, it.loginType, mLoginTypeImageView)
            }
        }
    }

    private fun initListeners() {
        mLoginButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                NtsLogger.infoWithTag(TAG6, "Switch Login!")
                // The tag is the only source of the selected account; a null tag yields null here
                // and falls through to the run branch below.
                currentAccount = mAccountIdTextView.tag as Account?
                currentAccount?.let {
                    NtsLogger.infoAll(TAG6, "acc name", it.userName)
                    NtsLogger.debugAll(TAG6, "account.name", it.userName, "account.mRefreshCode:***")
                    presenter.quickLogin(this@LastLoginActivity, it.longUid, it.refreshCode, it.loginType)
                } ?: run {
                    ApkUtils.startTargetActivity(this@LastLoginActivity, AccountLoginActivity::class.java)
                    NtsLogger.errorWithTag(TAG6, "The account is Empty!")
                }
            }
        })

        mAccountListRelative.setOnClickListener { view -> onAccountListClick(view) }
    }

    private fun initViews() {
        mLoginTypeImageView = findViewByName("nt_switch_login_type_logo_iv") as ImageView
        mAccountIdTextView = findViewByName("nt_switch_login_user_id_tv") as TextView
        mLasLoginTimeTextView = findViewByName("nt_login_last_login_time_tv") as TextView
        mAccountListRelative = findViewByName("nt_login_drop_down_rl") as RelativeLayout
        mLoginButton = findViewByName("nt_login_main_login_now_btn") as Button
        mAccountLinearLayout = findViewByName("nt_switch_login_show_user_name_ll") as LinearLayout

        // The id is looked up by name through RUtil rather than through R, like every other view
        // in this screen.
        accountListViewId = RUtil.getViewId(this, "nt_last_account_ll")
        val otherLoginDesLl = findViewByName("nt_other_login_des_ll") as LinearLayout

        // setCompoundDrawables draws nothing without bounds, so the icon is sized here to
        // ICON_SIZE by ICON_SIZE pixels.
        val lastLoginDrawable = ContextCompat.getDrawable(this, RUtil.getDrawableId(this, "nt_last_time_icon"))
        lastLoginDrawable?.setBounds(0, 0, ICON_SIZE, ICON_SIZE)
        mLasLoginTimeTextView.setCompoundDrawables(lastLoginDrawable, null, null, null)

        val loginTypeModel = LoginChannelConfig()
        val loginTypes = loginTypeModel.getLastLoginChannels()
        val size = loginTypes.size
        
        // With no configured channels, both the other-login section and its description are
        // hidden.
        if (size > 0) {
            showLoginMethods(loginTypes)
            setItemPadding(size, mLoginMethodRecycleView)
        } else {
            mOtherLoginMethodLinear.visibility = View.GONE
            otherLoginDesLl.visibility = View.GONE
        }
    }

    /**
     * The list is queried again on every click; when it is null (no DAO) or empty, a toast is
     * shown and no popup opens.
     */
    private fun onAccountListClick(v: View) {
        val accountList = DBHelper.getInstance(this).accountDao()?.getVisibleAccounts()
        
        if (!accountList.isNullOrEmpty()) {
            val listView = ListView(this)
            listView.setBackgroundResource(RUtil.getDrawableId(this, "nt_popupwindow_bg_shape"))
            listView.isVerticalScrollBarEnabled = true
            
            val listAdapter = AccountAdapter(this, accountList.toMutableList<Account?>(), mAccountLinearLayout)
            listView.adapter = listAdapter
            listAdapter.setOnAccountActionListener(this)

            val width = mAccountLinearLayout.width
            // The popup matches the container's width and is 3.5 times its height; for example, a
            // 100 px tall container gives a 350 px popup.
            val height = (mAccountLinearLayout.height * 3.5).toInt()
            mPopupwindow = PopupWindow(listView, width, height)
            mPopupwindow.isOutsideTouchable = false
            mPopupwindow.setBackgroundDrawable(BitmapDrawable())
            mPopupwindow.isFocusable = true
            // The negative y offset of one container height places the popup over the container
            // instead of below it.
            mPopupwindow.showAsDropDown(mAccountLinearLayout, 0, -mAccountLinearLayout.height)
        } else {
            ToastUtils.showToast(this, RUtil.getString(this, "nt_no_save_account"))
        }
    }

    /**
     * Id 2 opens the account login screen and id 100 opens the inherit login screen, and both
     * close this one; any other id gets only the base class handling.
     */
    override fun onItemClick(id: Int) {
        super.onItemClick(id)

        when (id) {
            2 -> {
                ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
                finish()
            }
            
            100 -> {
                ApkUtils.startTargetActivity(this, InheritLoginActivity::class.java)
                finish()
            }
        }
    }

    /**
     * The list is re-queried here, so position must index this result the same way it indexed the
     * copy given to the adapter when the popup opened.
     */
    override fun onItemClick(view: View, position: Int) {
        val accountList = DBHelper.getInstance(this).accountDao()?.getVisibleAccounts()
        
        accountList?.let {
            if (it.isNotEmpty() && view.id == accountListViewId) {
                val account: Account = it[position]
                mAccountIdTextView.text = account.userName
                mLasLoginTimeTextView.text = InputValidator.formatLastLoginTime(this, account.lastLoginTime)
                
                // 使用 UiUtil 设置登录类型图标
                UiUtil.setLoginTypeIcon(this, account.loginType, mLoginTypeImageView)
                
                mAccountIdTextView.tag = account
                mPopupwindow.dismiss()
            }
        }
    }

    /**
     * A banned login shows the upgrade prompt and goes no further. Otherwise the current account's
     * loginType, or 0 when there is none, becomes authType. The login is then issued, and
     * currentAccount is replaced by applyTokenInfo's result for onPayComplete to save.
     */
    override fun onPayRequest(tokenInfo: TokenInfo, loginType: Int) {
        if (tokenInfo.isLoginBan) {
            LoginManager.showOldUserUpgrade(loginType, this, false)
        } else {
            val currentLoginType: Int = currentAccount?.loginType ?: 0
            tokenInfo.authType = currentLoginType
            loginWithToken(loginType, tokenInfo.uid, tokenInfo.id, currentLoginType)
            currentAccount = applyTokenInfo(currentAccount, tokenInfo, loginType)
        }
    }

    /**
     * Code 1001 deletes the stored account and 1033 hides it. Both show the error and, unless
     * PlatInfo.isInherit, move to account login and finish. Code 1011 hands responseCode to
     * LoginManager. Any other code shows the error and reports onLoginDone with 1100 and no
     * result.
     */
    override fun onPayNotify(errorType: Int, longUid: String, responseCode: Int) {
        NtsLogger.errorWithTag(TAG6, "L|quick|fail$errorType")
        
        when (errorType) {
            1001 -> {
                DBHelper.getInstance(this).accountDao()?.deleteByLongUid(longUid)
                showLoginError(errorType)
                if (!PlatInfo.isInherit) {
                    ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
                    finish()
                }
            }
            
            1011 -> LoginManager.showLoginResult(responseCode, this)
            
            1033 -> {
                DBHelper.getInstance(this).accountDao()?.hideByLongUid(longUid)
                showLoginError(errorType)
                if (!PlatInfo.isInherit) {
                    ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
                    finish()
                }
            }
            
            else -> {
                showLoginError(errorType)
                LoginManager.onLoginDone(this, 1100, null)
            }
        }
    }

    override fun onPayComplete(loginResult: LoginResult?) {
        // The qualifier explicitly picks the BaseLoginActivity implementation among the
        // supertypes.
        super<BaseLoginActivity>.onPayComplete(loginResult)
        // Runs after the base handling and before finish, using the currentAccount updated in
        // onPayRequest.
        LoginManager.saveLocalAccount(this, loginResult, currentAccount)
        finish()
    }

    /**
     * Besides the toast, marks the user as logged out and turns auto login off in the preference
     * cache.
     */
    private fun showLoginError(errorType: Int) {
        ToastUtils.showToast(this, ErrorMessageMapper.getErrorMessage(this, errorType))
        PreferenceCache.putBoolean(SdkConstants.logoutKey, true)
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
    }

    /**
     * mPopupwindow is lateinit and is only assigned in onAccountListClick, which is also where the
     * adapter delivering this callback is created.
     */
    override fun onAddAccount() {
        mPopupwindow.dismiss()
    }

    companion object {
        const val TAG6: String = "[LastLoginActivity]"
        /**
         * Pixel size passed to setBounds for the last-login-time icon.
         */
        const val ICON_SIZE = 23
    }
}
