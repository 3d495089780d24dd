/*
 * Base activity for an account registration screen: onCreate inflates the layout by resource name,
 * looks up every view and wires the privacy link and the password visibility toggle. validateInput
 * copies the trimmed account and password into public fields, and onPayRequest later reads those
 * fields to build the cached Account record, so validation has to run before the presenter
 * delivers a token. onPayRequest starts the login and caches the record; onPayComplete saves it
 * together with the login result and closes the screen. registerInfo is therefore only non-null in
 * onPayComplete if onPayRequest ran first.
 */
package com.calvero.client.website.user.view

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.login.contract.BaseCallbacks

import com.calvero.client.website.user.db.Account

import login.LoginSession as LoginResult
import login.TokenInfo

import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.presenter.CommonLoginPresenter
import com.calvero.client.website.utils.InputValidator
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.Md5Utils

import com.calvero.common.ui.ToastUtils

/**
 * Generic over the presenter type so subclasses can narrow it while reusing the same views and
 * callbacks.
 */
open class BaseRegisterActivity<P: CommonLoginPresenter<*, *>> : AbstractMvpActivity<P>(), BaseCallbacks.BasePaymentListener {

    companion object {
        const val TAG="[BaseRegisterActivity]"
    }

    private lateinit var accountEdit: EditText
    private lateinit var passwordEdit: EditText
    private lateinit var passwordShowCheckbox: CheckBox
    private lateinit var serviceCheckbox: CheckBox
    private lateinit var serviceLinkTextView: Button
    private lateinit var serviceTipsTextView: TextView
    lateinit var registerButton: Button
    lateinit var headerTitleTextView: TextView
    lateinit var backImageRelative: RelativeLayout
    private var serviceRelative: RelativeLayout ?= null
    private lateinit var serviceLinearLayout: LinearLayout
    lateinit var bindTipsTextView: TextView
    /**
     * Built once, on the first onPayRequest, and kept for later calls.
     */
    private var registerInfo: Account ?= null
    /**
     * Filled only by validateInput, and stays empty until it runs.
     */
    var password = ""
    var account = ""

    override fun createPresenter(): P {
        // The cast to P is unchecked because of type erasure, so it never fails here; a P narrower
        // than CommonLoginPresenter would only fail later, where the presenter is used as that
        // type.
        return CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>(false) as P
    }

    override fun onPayRequest(tokenInfo: TokenInfo,payType: Int) {
        // Passes 2 as the login type, the same value stored in loginType below.
        presenter.loginFromContext(this, 2,tokenInfo.uid, tokenInfo.id,0)
        // The elvis operator keeps an existing record, so a repeated token keeps the first account
        // and password captured.
        registerInfo = registerInfo ?: Account().also {
            it.longUid = tokenInfo.uid
            it.userName = account
            // Only the MD5 of the password is kept on the record, never the plain text.
            it.password = Md5Utils.md5OfString(password)
            it.tokenId = tokenInfo.id
            it.loginType = 2
        }
        // Registration is reported only for tokens flagged as a new user, not for existing
        // accounts.
        if (tokenInfo.isNewUser) {
            FunChannelIml.uploadRegister(2,tokenInfo.uid)
        }

    }

    override fun onPayComplete(userInfo: LoginResult?) {
        // registerInfo is null here if no onPayRequest came first, and it is passed on as null.
        LoginManager.saveLocalAccount(this,userInfo, registerInfo)
        finish()
    }

    private fun initViews() {
        registerButton = findViewById(RUtil.getViewId( this,"nt_reg_btn_register"))
        accountEdit = findViewById(RUtil.getViewId( this,"nt_register_username_edit"))
        passwordEdit = findViewById(RUtil.getViewId(  this,  "nt_account_password_edit"))
        // The password starts masked; the show checkbox switches it later.
        passwordEdit.transformationMethod =  PasswordTransformationMethod.getInstance()
        serviceLinkTextView = findViewById(RUtil.getViewId(  this,  "nt_register_service_tv"))
        // ORs the underline flag into the existing paint flags so other flags are kept.
        serviceLinkTextView.paint.flags = serviceLinkTextView.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        headerTitleTextView = findViewById(RUtil.getViewId(  this,  "nt_login_main_title_tv"))
        backImageRelative = findViewById(RUtil.getViewId(  this,  "header_back_rl"))
        passwordShowCheckbox = findViewById(RUtil.getViewId(  this,  "nt_login_pass_show_checkbox"))
        serviceCheckbox = findViewById(RUtil.getViewId(  this,  "nt_register_service_checkbox"))
        serviceRelative = findViewById(RUtil.getViewId(  this,  "header_service_rl"))
        bindTipsTextView = findViewById(RUtil.getViewId(  this,  "nt_register_bind_tips_tv"))
        serviceLinearLayout = findViewById(RUtil.getViewId(  this,  "nt_service_ll"))
        // With no privacy URL there is nothing to link to, so the whole agreement row is hidden.
        if(PlatInfo.privacyUrl.isEmpty())
            serviceLinearLayout.visibility = View.GONE
        serviceTipsTextView = findViewByName("nt_register_service_tv_all") as TextView
        val text1 = RUtil.getString(this, "nt_register_service")
        val text2 = RUtil.getString(this, "nt_register_service_link")
        val clickable1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                CALVERO.instance.openPlatWebActivity(this@BaseRegisterActivity, PlatInfo.privacyUrl,"")
            }
            // Colours the link text black instead of the default link colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLACK
            }
        }
        var spannableStringBuilder: SpannableString ?= null
        // 韩语环境下链接文字放在前面
        if ("ko-KR" == LanguageUtil.getLanguage(this)) {
            spannableStringBuilder = SpannableString("$text2$text1")
            spannableStringBuilder.setSpan(UnderlineSpan(), 0, text2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(clickable1, 0, text2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            spannableStringBuilder = SpannableString("$text1$text2")
            spannableStringBuilder.setSpan(UnderlineSpan(), text1.length, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(clickable1, text1.length, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        serviceTipsTextView.text = spannableStringBuilder
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not open.
        serviceTipsTextView.movementMethod = LinkMovementMethod.getInstance()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "nt_register_account_fragment_layout"))
        // initViews must run before bindListeners, because the listeners use lateinit views that
        // initViews assigns.
        initViews()
        bindListeners()
    }

    fun bindListeners() {
        serviceLinkTextView.setOnClickListener {
            CALVERO.instance.openPlatWebActivity(this,PlatInfo.privacyUrl, "")
        }
        // The checkbox state is passed through as is: checked shows the password, unchecked masks
        // it.
        passwordShowCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            togglePasswordVisibility(passwordEdit, isChecked)
        }
    }

    /**
     * Shows a toast and returns false when the terms box is unchecked; it has no other effect.
     */
    fun checkServiceAgreed() : Boolean {
        if (!serviceCheckbox.isChecked) {
            ToastUtils.show(this, RUtil.getString(this, "nt_register_unselect_service_tips"))
            return false
        }
        return true
    }

    /**
     * Stores the trimmed values even when they are invalid. A null or empty message from the
     * validator means the input passed.
     */
    fun validateInput(): Boolean {
        account = accountEdit.text.toString().trim()
        password = passwordEdit.text.toString().trim()
        val errorText = InputValidator.validateEmailAndPassword(this, account, password)
        if (!errorText.isNullOrEmpty()) {
            ToastUtils.show(this, errorText)
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
