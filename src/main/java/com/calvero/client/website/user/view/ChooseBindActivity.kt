/*
 * Binding picker that lists the channels from LoginChannelConfig and opens AccountBindActivity for
 * index 2. The boolean bindFromGameKey extra, kept in finishOnClose, chooses the header button and
 * the back behaviour. true shows close and simply finishes. false shows back, which returns to
 * BindTipsActivity. The same flag is passed to BindPresenter and forwarded to AccountBindActivity.
 * Channel callbacks turn error codes into toasts, and onPayCancelChannel shows the
 * string_bang_success_toast message and finishes.
 */
package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import login.TokenInfo

import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.model.LoginChannelConfig
import com.calvero.client.website.user.presenter.BindPresenter
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtsLogger

import com.calvero.common.ui.ToastUtils

import app.login.contract.ChannelCallbacks

class ChooseBindActivity: BaseLoginActivity<BindPresenter>() , ChannelCallbacks.ChannelPaymentListener {

    companion object {
        const val TAG5 = "[ChooseBindActivity]"
    }

    /**
     * Read from the intent before super.onCreate, so createPresenter already sees the intent value
     * if the base class calls it during onCreate.
     */
    private var finishOnClose = false
    private lateinit var closeRelative: RelativeLayout
    private lateinit var titleTextView: TextView

    fun bindListeners() {
        // Every call stores false under autoLoginKey.
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
        closeRelative.setOnClickListener {
            finish()
        }
        // backRelative is nullable, so the listener is skipped when it is absent.
        backRelative?.setOnClickListener {
            ApkUtils.startTargetActivity(this@ChooseBindActivity, BindTipsActivity::class.java)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        finishOnClose = intent.getBooleanExtra(SdkConstants.bindFromGameKey, false)
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "nt_relate_fragment_layout"))
        titleTextView = findViewByName("header_title_tv") as TextView
        titleTextView.setText(RUtil.getString(this,"nt_relate_title"))
        backRelative = findViewByName("header_back_rl") as RelativeLayout
        closeRelative = findViewByName("header_close_rl") as RelativeLayout
        initLoginMethodViews()
        // Exactly one of the two header buttons is visible, chosen by finishOnClose.
        if(finishOnClose) {
            backRelative?.visibility = View.GONE
            closeRelative.visibility = View.VISIBLE
        } else {
            backRelative?.visibility = View.VISIBLE
            closeRelative.visibility = View.GONE
        }
        val loginTypes = LoginChannelConfig().getBindChannels()
        showLoginMethods(loginTypes)
        // The padding is computed from the number of channels shown.
        setItemPadding(loginTypes.size,mLoginMethodRecycleView)
        bindListeners()
    }

    override fun onPayRequest(tokenInfo: TokenInfo,payType: Int) {
        NtsLogger.infoWithTag(TAG5, "onTokenInfo :get guest token again.")
        // Only payType 1 shows the error toast; any other type is only logged.
        if(payType == 1)
            ToastUtils.show(this, RUtil.getString(this,"string_bind_token_error_tips"))
    }

    override fun createPresenter(): BindPresenter {
        return BindPresenter(finishOnClose)
    }

    override fun onItemClick(index: Int) {
        super.onItemClick(index)
        // Other indexes are handled only by super.onItemClick.
        when(index) {
            2 -> {
                // 账号绑定
                ApkUtils.startActivityWithBoolExtra(this, AccountBindActivity::class.java,SdkConstants.bindFromGameKey, finishOnClose)
                finish()
            }
        }
    }

    override fun onPayResultChannel(errorCode: Int) {
        ToastUtils.show(this, ErrorMessageMapper.getErrorMessage(this,errorCode))
    }

    override fun onPayCancelChannel() {
        ToastUtils.show(this, RUtil.getString(this,"string_bang_success_toast"))
        finish()
    }

    /**
     * Matches the header buttons: in close mode the screen just finishes, otherwise it goes back
     * to BindTipsActivity.
     */
    override fun handleBackPressed() {
        if(finishOnClose)
            finish()
        else {
            ApkUtils.startTargetActivity(this@ChooseBindActivity, BindTipsActivity::class.java)
            finish()
        }
    }

}
