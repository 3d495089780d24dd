/*
 * Runs the forgot-password flow in two steps: sending a verification code to an email address,
 * then checking that code before moving on to the reset screen. Each button checks its input
 * locally before calling the presenter. The presenter answers through the ForgetView callbacks.
 * When a code is sent, onCodeSent shows a toast and starts a 60-second countdown coroutine that
 * keeps the get-code button disabled. When the code is verified, onUploadSuccess hands the
 * returned uid to ResetPasswordActivity. Failures arrive as status codes and are turned into toast
 * text by ErrorMessageMapper. In onCreate, bindViews must run before setupListeners because the
 * listeners read the lateinit views.
 */
package com.calvero.client.website.user.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.website.user.presenter.ForgetPasswordPresenter
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import app.login.contract.ForgetContract
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgetPasswordActivity : AbstractMvpActivity<ForgetPasswordPresenter>(), ForgetContract.ForgetView {

    private lateinit var emailEditText: EditText
    private lateinit var verificationCodeEditText: EditText
    private lateinit var getVerificationCodeButton: Button
    private lateinit var nextButton: Button
    private lateinit var backRelativeLayout: RelativeLayout
    private lateinit var titleTextView: TextView
    private lateinit var versionTextView: TextView

    /**
     * Backgrounds for the get-code button: the disabled drawable is applied during the countdown
     * and the enabled one is restored when it ends.
     */
    private var btnBGEnable: Drawable? = null
    private var btnBGDisnable: Drawable? = null
    /**
     * Button labels are loaded once in bindViews; getCodeAgainText is the prefix for the countdown
     * label.
     */
    private var getCodeText: String = ""
    private var getCodeAgainText: String = ""
    private var isSendCodeSuccessful = false
    /**
     * Holds the running countdown coroutine so that a new countdown or onDestroy can cancel it.
     */
    private var countDownJob: Job? = null

    /**
     * Looks up views and drawables by resource name through findViewByName and RUtil, so it must
     * run after setContentView has inflated the layout.
     */
    private fun bindViews() {
        emailEditText = findViewByName("nt_forget_password_email_edit") as EditText
        verificationCodeEditText = findViewByName("nt_verification_code_edit") as EditText
        getVerificationCodeButton = findViewByName("nt_get_verification_code_btn") as Button
        nextButton = findViewByName("nt_forget_pass_next_btn") as Button
        backRelativeLayout = findViewByName("header_back_rl") as RelativeLayout
        btnBGDisnable = ContextCompat.getDrawable(this, RUtil.getDrawableId(this, "nt_login_register_bg"))
        btnBGEnable = ContextCompat.getDrawable(this, RUtil.getDrawableId(this, "nt_login_account_login_now_bg"))
        val headerView = findViewByName("nt_login_main_title_tv") as TextView
        headerView.setText(RUtil.getString(this, "string_forget_password_title"))
        titleTextView = headerView
        getCodeText = RUtil.getString(this,"string_forget_password_get_verification_button")
        getCodeAgainText = RUtil.getString(this,"string_get_verification_again_button")
        versionTextView = findViewById(RUtil.getViewId(this, "nt_forget_pass_version"))
    }

    private fun setupListeners() {

        // The header back area returns to AccountLoginActivity and finishes this screen, the same
        // as handleBackPressed.
        backRelativeLayout.setOnClickListener {
            ApkUtils.startTargetActivity(this,AccountLoginActivity::class.java)
            finish()
        }

        getVerificationCodeButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                val email = emailEditText.text.toString().trim()
                // A non-empty result is the error text to show; an empty result means the email
                // passed and the request goes out.
                val error = InputValidator.validateEmail(this@ForgetPasswordActivity,email)
                if (error.isNotEmpty()) {
                    ToastUtils.showToast(this@ForgetPasswordActivity,error)
                } else {
                    isSendCodeSuccessful = true
                    // The button stays enabled here; it is only disabled once the presenter
                    // reports success and onCodeSent starts the countdown.
                    presenter.sentVerificationCode(this@ForgetPasswordActivity,email)
                }
            }
        })

        // Checks the email first and then that the code is non-empty; only when both pass is the
        // presenter asked to verify, and the answer comes back through onUploadSuccess or
        // onVerifyFailed.
        nextButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                val email = emailEditText.text.toString().trim()
                val error = InputValidator.validateEmail(this@ForgetPasswordActivity, email)
                if (error.isNotEmpty()) {
                    ToastUtils.showToast(this@ForgetPasswordActivity, error)
                } else {
                    val verificationCode = verificationCodeEditText.text.toString().trim()
                    if (verificationCode.isEmpty()) {
                        ToastUtils.showToast(this@ForgetPasswordActivity, RUtil.getString(this@ForgetPasswordActivity,"string_forget_password_enter_verification_first_toast"))
                    } else {
                        presenter.checkVerificationCode(this@ForgetPasswordActivity,email,verificationCode)
                    }
                }
            }
        })
    }

    /**
     * Cancelling first makes a repeated onCodeSent restart at 60 instead of running two loops that
     * write to the same button.
     */
    private fun startCountDown() {
        // 取消上一个协程（如果有）
        countDownJob?.cancel()

        // 启动新的协程
        countDownJob = CoroutineScope(Dispatchers.Main).launch {
            // Worked example: the label shows 60, 59 … 1, each for about one second; after the
            // delay that follows 1, reTime reaches 0 and the button is restored, so it stays
            // disabled for roughly 60 seconds.
            var reTime = 60
            while (reTime > 0) {
                setGetCodeBtnEnable(reTime)
                delay(1000L) // 暂停 1 秒（非阻塞）
                reTime--
            }
            setGetCodeStart() // 倒计时结束后恢复按钮
        }
    }

    /**
     * 恢复获取验证码按钮
     */
    private fun setGetCodeStart() {
        getVerificationCodeButton.setText(getCodeText)
        getVerificationCodeButton.setEnabled(true)
        getVerificationCodeButton.setBackground(btnBGEnable)
    }

    /**
     * 倒计时中：显示剩余秒数并禁用按钮
     */
    private fun setGetCodeBtnEnable(reTime: Int) {
        // With getCodeAgainText "Resend" and reTime 42, this yields "Resend (42)"; the default
        // locale controls how the digits are formatted.
        val reTimeText = String.format(Locale.getDefault(), "%s (%d)", getCodeAgainText, reTime)
        getVerificationCodeButton.setText(reTimeText)
        getVerificationCodeButton.setEnabled(false)
        getVerificationCodeButton.setBackground(btnBGDisnable)
    }

    override fun handleBackPressed() {
        ApkUtils.startTargetActivity(this,AccountLoginActivity::class.java)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this,"nt_forget_password_fragment_layout"))
        bindViews()
        setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownJob?.cancel() // 销毁时取消 Job
    }

    override fun onResume() {
        super.onResume()
        // The version label is a fixed literal set again on every resume.
        versionTextView.text = "V4.3.2"
    }

    override fun onCodeSent(email: String?) {
        // The format string takes the email through a %s placeholder; a null email is formatted as
        // the text "null".
        var formatString = RUtil.getString(this,"nt_string_send_code_email_tips")
        var message = String.format(formatString,email)
        ToastUtils.showToast(this, message)
        startCountDown()
    }

    override fun onSendCodeFailed(status: Int) {
        // Resets the flag set when the request was sent; no countdown starts, so the button
        // remains usable for another try.
        isSendCodeSuccessful = false
        val error = ErrorMessageMapper.getErrorMessage(this,status)
        ToastUtils.showToast(this, error)
    }

    override fun onVerifyFailed(status: Int) {
        // Only shows a toast; the entered code is kept so the user can correct it.
        val error = ErrorMessageMapper.getErrorMessage(this,status)
        ToastUtils.showToast(this, error)
    }

    override fun onUploadSuccess(uid: String?) {
        // Passes the uid to the reset screen under SdkConstants.uidForResetPassKey and finishes,
        // so going back does not return to this step.
        ApkUtils.startActivityWithStringExtra(this, ResetPasswordActivity::class.java,
            SdkConstants.uidForResetPassKey,uid)
        finish()
    }

    /**
     * Builds a new ForgetPasswordPresenter with no arguments for the base MVP activity.
     */
    override fun createPresenter(): ForgetPasswordPresenter {
        return ForgetPasswordPresenter()
    }

    companion object {
        const val COUNTDOWN_INTERVAL_MILLIS = 1000L
    }
}
