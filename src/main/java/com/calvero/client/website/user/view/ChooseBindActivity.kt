package com.calvero.client.website.user.view

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import bean.TokenInfo

import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.model.LoginTypeModel
import com.calvero.client.website.user.presenter.BindPresenter
import com.calvero.client.website.utils.ErrorMessageUtil
import com.calvero.client.website.utils.PrefsHelper
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ActivityUtils
import com.calvero.common.utils.NtsLogger

import widget.ToastUtil

import app.login.contract.ChannelCallbacks

class ChooseBindActivity: BaseLoginActivity<BindPresenter>() , ChannelCallbacks.ChannelPaymentListener {

    companion object {
        const val TAG5 = "[ChooseBindActivity]"
    }

    private var finishOnClose = false
    private lateinit var closeRelative: RelativeLayout
    private lateinit var titleTextView: TextView

    fun bindListeners() {
        PrefsHelper.putBoolean(SdkConstants.autoLoginKey, false)
        closeRelative.setOnClickListener {
            finish()
        }
        backRelative?.setOnClickListener {
            ActivityUtils.startActivity(this@ChooseBindActivity, BindTipsActivity::class.java)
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
        if(finishOnClose) {
            backRelative?.visibility = View.GONE
            closeRelative.visibility = View.VISIBLE
        } else {
            backRelative?.visibility = View.VISIBLE
            closeRelative.visibility = View.GONE
        }
        val loginTypes = LoginTypeModel().loginTypes
        showLoginMethods(loginTypes)
        setItemPadding(loginTypes.size,loginMethodRecycleView)
        bindListeners()
    }

    override fun onPayRequest(tokenInfo: TokenInfo,payType: Int) {
        NtsLogger.infoWithTag(TAG5, "onTokenInfo :get guest token again.")
        if(payType == 1)
            ToastUtil.show(this, RUtil.getString(this,"string_bind_token_error_tips"))
    }

    override fun createPresenter(): BindPresenter {
        return BindPresenter(finishOnClose)
    }

    override fun onItemClick(index: Int) {
        super.onItemClick(index)
        when(index) {
            2 -> {
                // 账号绑定
                ActivityUtils.startActivityWithExtra(this, AccountBindActivity::class.java,SdkConstants.bindFromGameKey, finishOnClose)
                finish()
            }
        }
    }

    override fun onPayResultChannel(errorCode: Int) {
        ToastUtil.show(this, ErrorMessageUtil.getMessage(this,errorCode))
    }

    override fun onPayCancelChannel() {
        ToastUtil.show(this, RUtil.getString(this,"string_bang_success_toast"))
        finish()
    }

    override fun handleBackPressed() {
        if(finishOnClose)
            finish()
        else {
            ActivityUtils.startActivity(this@ChooseBindActivity, BindTipsActivity::class.java)
            finish()
        }
    }

}
