/*
 * Drives a login screen: it binds header and login-method views, shows the available login methods
 * in a horizontal list with arrow buttons, and forwards login requests and their outcomes between
 * the user, the presenter and LoginManager. initHeaderViews must run before bindClickListeners,
 * and the layout must already be set, because the lateinit view fields are filled only there.
 * showLoginMethods stores the method list that the scroll listener and the arrow clicks read to
 * place the arrows. Result callbacks from BaseCallbacks.BasePaymentListener either hand a token to
 * presenter.loginFromContext or show a result, failure or message dialog.
 */
package com.calvero.client.website.user.view

import com.calvero.client.website.user.db.Account
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.presenter.CommonLoginPresenter
import com.calvero.client.website.user.widget.LoginMethodAdapter
import com.calvero.client.website.user.widget.SpacesItemDecoration
import com.calvero.client.website.utils.SdkConstants
import com.calvero.client.website.utils.UiUtil
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.NtsLogger
import app.login.contract.BaseCallbacks
import com.calvero.common.ui.ThrottledClickListener
import login.LoginSession as LoginResult
import login.LoginMethodInfo as LoginType
import login.TokenInfo
import app.lanvanor.WebManager

open class BaseLoginActivity<P : CommonLoginPresenter<*, *>> : AbstractMvpActivity<P>(), BaseCallbacks.BasePaymentListener,
    LoginMethodAdapter.OnItemClickListener {

    companion object {
        const val TAG = "[BaseLoginActivity]"
        const val LOGIN_TYPE_ACCOUNT = 1
        /**
         * MAX_WIDTH_DP, ITEM_WIDTH_DP and ITEM_SPACING are dp values that setItemPadding converts
         * to pixels. ITEM_SPACING is also passed to SpacesItemDecoration.
         */
        const val MAX_WIDTH_DP = 276
        const val ITEM_WIDTH_DP = 40
        const val ITEM_SPACING = 9
        const val MAX_VISIBLE_ITEMS = 4
    }

    private lateinit var mServiceImageRelative: RelativeLayout
    var backRelative: RelativeLayout? = null
    lateinit var mOtherLoginMethodLinear: LinearLayout
    lateinit var mLoginMethodRecycleView: RecyclerView
    lateinit var mLoginMethodManager: LinearLayoutManager
    /**
     * Stays null until showLoginMethods receives a non-empty list. The arrow logic treats null as
     * having nothing to scroll.
     */
    private var loginMethodInfoList: List<LoginType>? = null
    private lateinit var mLeftArrowImageRelative: RelativeLayout
    private lateinit var mRightArrowImageRelative: RelativeLayout
    private lateinit var mLeftArrowImageView: ImageView
    private lateinit var mRightArrowImageView: ImageView

    /**
     * The presenter is built with false and cast to P, so a subclass that needs another presenter
     * type has to override this.
     */
    override fun createPresenter(): P = CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>(false) as P

    override fun onPayProgress(value: Int, type: Int) {
        // Only the value 1011 shows the result for the given type. Any other value is handed to
        // onLoginFailed as the failure code.
        if (value == 1011) LoginManager.showLoginResult(type, this)
        else LoginManager.onLoginFailed(this, value)
    }

    override fun onItemClick(keyType: Int) {
        NtsLogger.infoWithTag(TAG, "onItemClick loginType = $keyType")
        // Keys that no branch matches are logged but ignored.
        when (keyType) {
            LOGIN_TYPE_ACCOUNT -> presenter.guestLogin(this)
            7 -> presenter.loginFacebook(this)
            3 -> presenter.loginGoogle(this)
            4 -> presenter.loginGoogleGame(this)
        }
    }

    fun bindClickListeners() {
        mServiceImageRelative.setOnClickListener { WebManager.openHomeWeb(this, "") }
        backRelative?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                ApkUtils.startTargetActivity(this@BaseLoginActivity, LastLoginActivity::class.java)
                finish()
            }
        })
        mLeftArrowImageRelative.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                // Jumping to index 0 reaches the start, so the left arrow hides and the right one
                // appears.
                mLoginMethodManager.scrollToPosition(0)
                if (mLeftArrowImageView.visibility == View.VISIBLE) mLeftArrowImageView.visibility = View.GONE
                if (mRightArrowImageView.visibility == View.GONE) mRightArrowImageView.visibility = View.VISIBLE
            }
        })
        mRightArrowImageRelative.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                // Scrolls to the last index. With no list stored it falls back to index 0.
                val pos = if (loginMethodInfoList != null) loginMethodInfoList!!.size - 1 else 0
                mLoginMethodManager.scrollToPosition(pos)
                if (mRightArrowImageView.visibility == View.VISIBLE) mRightArrowImageView.visibility = View.GONE
                if (mLeftArrowImageView.visibility == View.GONE) mLeftArrowImageView.visibility = View.VISIBLE
            }
        })
    }

    fun initHeaderViews() {
        mServiceImageRelative = findViewById(RUtil.getViewId(this, "header_service_rl"))
        backRelative = findViewById(RUtil.getViewId(this, "header_back_rl"))
        // The back button is hidden under the same three conditions in which handleBackClick shows
        // the exit dialog instead of returning to LastLoginActivity.
        if (PlatInfo.isOnlyPlatAcc || PlatInfo.isOnlyGuest || !LoginManager.hasLocalAccounts(this)) {
            backRelative?.visibility = View.GONE
        }
        initLoginMethodViews()
    }

    fun initLoginMethodViews() {
        // Looks up header_back_rl again, so backRelative is set even when this method is called
        // without initHeaderViews.
        backRelative = findViewById(RUtil.getViewId(this, "header_back_rl"))
        mLeftArrowImageRelative = findViewById(RUtil.getViewId(this, "nt_login_method_left_rl"))
        mRightArrowImageRelative = findViewById(RUtil.getViewId(this, "nt_login_method_right_rl"))
        mLeftArrowImageView = findViewById(RUtil.getViewId(this, "nt_login_method_left_iv"))
        mRightArrowImageView = findViewById(RUtil.getViewId(this, "nt_login_method_right_iv"))
        mOtherLoginMethodLinear = findViewById(RUtil.getViewId(this, "nt_other_login_method_ll"))
        mLoginMethodRecycleView = findViewById(RUtil.getViewId(this, "nt_other_login_method_rv"))
        mLoginMethodManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mLoginMethodRecycleView.layoutManager = mLoginMethodManager
        // This decoration is added on every call, and addItemSpacing can stack more on top of it.
        mLoginMethodRecycleView.addItemDecoration(SpacesItemDecoration(ITEM_SPACING, this))
        mLoginMethodRecycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (loginMethodInfoList != null) {
                    // Lists no longer than SdkConstants.defaultRetryCount return here without
                    // touching either arrow, so the arrows keep whatever visibility they had
                    // before.
                    if (loginMethodInfoList!!.size <= SdkConstants.defaultRetryCount) return
                    val manager = mLoginMethodRecycleView.layoutManager as LinearLayoutManager?
                    val first = manager?.findFirstCompletelyVisibleItemPosition()
                    val last = manager?.findLastCompletelyVisibleItemPosition()
                    // Both arrows start visible, and each edge that is fully visible then hides
                    // its own arrow. If both ends fit at once, the first-item check runs last,
                    // leaving the left arrow hidden and the right one shown.
                    mLeftArrowImageView.visibility = View.VISIBLE
                    mRightArrowImageView.visibility = View.VISIBLE
                    if (last != null && last == loginMethodInfoList!!.size - 1) {
                        mRightArrowImageView.visibility = View.GONE
                        mLeftArrowImageView.visibility = View.VISIBLE
                    }
                    if (first != null && first == 0) {
                        mLeftArrowImageView.visibility = View.GONE
                        mRightArrowImageView.visibility = View.VISIBLE
                    }
                } else {
                    mLeftArrowImageView.visibility = View.GONE
                    mRightArrowImageView.visibility = View.GONE
                }
            }
        })
    }

    fun handleBackClick() {
        // With no saved account to go back to, or when only the platform account or only guest
        // login is allowed, leaving means exiting through a dialog.
        if (PlatInfo.isOnlyPlatAcc || PlatInfo.isOnlyGuest || !LoginManager.hasLocalAccounts(this)) {
            UiUtil2.showExitDialog(this)
        } else {
            ApkUtils.startTargetActivity(this, LastLoginActivity::class.java)
            finish()
        }
    }

    /**
     * Changes the passed account in place and returns that same object with the token id, uid and
     * login type set. A null account returns null and ignores tokenInfo.
     */
    fun applyTokenInfo(account: Account?, tokenInfo: TokenInfo, loginType: Int): Account? {
        if (account != null) {
            account.tokenId = tokenInfo.id
            account.longUid = tokenInfo.uid
            account.loginType = loginType
            return account
        }
        return null
    }

    fun showLoginMethods(loginMethodInfoList: List<LoginType>) {
        // An empty list is only logged. Any earlier list and adapter stay in place.
        if (loginMethodInfoList.isEmpty()) {
            NtsLogger.errorWithTag(TAG, "login method is empty.")
            return
        }
        this.loginMethodInfoList = loginMethodInfoList
        val adapter = LoginMethodAdapter(this, loginMethodInfoList)
        mLoginMethodRecycleView.adapter = adapter
        adapter.setOnItemClickListener(this)
        // More than 4 methods (MAX_VISIBLE_ITEMS) cannot all be shown, so the right arrow is shown
        // at the start. The left arrow waits for a scroll.
        if (loginMethodInfoList.size > MAX_VISIBLE_ITEMS) {
            mRightArrowImageView.visibility = View.VISIBLE
        }
    }

    // Centers the items horizontally when they all fit into the available width
    fun setItemPadding(dataSize: Int, view: View) {
        val interval = DeviceUtils2.dpToPx(this, ITEM_SPACING.toFloat())
        // Width left over after the items and gaps. If dpToPx returned dp unchanged, dataSize 3
        // gives 276 − 40·3 − 2·9·4 − 9 = 75, so each side gets 37px, provided 3 does not exceed
        // defaultRetryCount.
        val width = DeviceUtils2.dpToPx(this, MAX_WIDTH_DP.toFloat()) -
                DeviceUtils2.dpToPx(this, ITEM_WIDTH_DP.toFloat()) * dataSize -
                (dataSize - 1) * interval * 4 -
                interval
        // Too many items, or no spare width, gives up on centering and keeps only a top padding of
        // one spacing.
        if (dataSize > SdkConstants.defaultRetryCount || width <= 0) {
            view.setPadding(0, interval, 0, 0)
        } else {
            val padding = width / 2
            view.setPadding(
                padding,
                DeviceUtils2.dpToPx(this, 1f),
                padding,
                0
            )
        }
    }

    fun addItemSpacing(spacing: Int) {
        mLoginMethodRecycleView.addItemDecoration(SpacesItemDecoration(spacing, this))
    }

    fun loginWithToken(loginType: Int, uid: String, token: String, patchCodeStatus: Int) {
        // The bind-tips screen replaces the login only for LOGIN_TYPE_ACCOUNT, only when
        // patchCodeStatus is not 1, and only when the presenter asks for it. Every other case logs
        // in directly.
        if (presenter.shouldShowBindTips(this) && loginType == LOGIN_TYPE_ACCOUNT && patchCodeStatus != 1) {
            ApkUtils.startTargetActivity(this, BindTipsActivity::class.java)
            finish()
        } else {
            presenter.loginFromContext(this, loginType, uid, token, patchCodeStatus)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after super so that FunChannelIml also receives results from screens it
        // started for this activity.
        FunChannelIml.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onPayRequest(tokenInfo: TokenInfo, loginType: Int) {
        NtsLogger.infoWithTag(TAG, "onTokenInfo...")
        // A token from a login callback goes straight to loginFromContext with patchCodeStatus 0,
        // so it skips the bind-tips check in loginWithToken.
        presenter.loginFromContext(this, loginType, tokenInfo.uid, tokenInfo.id, 0)
    }

    override fun onPayFailed(errorCode: Int) {
        // Codes 3 and 4 share the Google text. Every code not listed falls back to the generic
        // platform-account message.
        val message = when (errorCode) {
            3, 4 -> RUtil.getString(this, "string_login_guest_related_dialog_google_msg")
            5 -> RUtil.getString(this, "string_login_guest_related_dialog_apple_msg")
            7 -> RUtil.getString(this, "string_login_guest_related_dialog_facebook_msg")
            13 -> RUtil.getString(this, "string_login_guest_related_dialog_twitter_msg")
            else -> RUtil.getString(this, "string_login_guest_related_plat_account_dialog_msg")
        }
        // The dialog is posted through a UI-thread helper, so this callback can be called from any
        // thread.
        UiUtil.showMessageDialogOnUiThread(this, message)
    }

    override fun onPayComplete(callbackInfo: LoginResult?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FunChannelIml gets the same saved state right after the activity's own onCreate.
        FunChannelIml.onCreate(this, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
