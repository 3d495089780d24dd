/*
 * Shows a gift-code exchange page: the user types a code, which is checked locally, combined with
 * the role info passed in the launching Intent and with session, app and device parameters,
 * signed, and posted to the exchange endpoint. onCreate inflates the layout, then binds views,
 * applies theme colours and drawables, reads the role info into roleInfo and attaches listeners;
 * that order matters because the later steps use the lateinit view fields. A submit click runs
 * submitCode, then validateCode, then the network call. The result shows a toast and is passed to
 * the CallbackHolder callback with the original role info string and the entered code.
 */
package com.calvero.client.ui.activecode

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.LayoutInflaterCompat
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.ui.utils.ThemeResources
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.SignUtils
import com.calvero.common.utils.UrlUtils
import sdk.config.SessionHolder
import app.params.ParamsBuilder
import org.json.JSONObject
import ui.textrepair.RepairingViewFactory
import ui.textrepair.TextRepairManager
import java.util.Locale

/**
 * 礼包兑换页面。
 *
 * 调用方式：startActivity(Intent(context, GiftChangeActivity::class.java).apply { putExtra("customParams", roleInfoJson) })
 */
class GiftChangeActivity : Activity() {

    companion object {
        private const val TAG = "[GiftChangeActivity]"
    }

    /**
     * Intent extra name for the role info JSON string; it is read once, in onCreate.
     */
    private val extraKey: String = "customParams"

    private lateinit var giftLayout: LinearLayout
    private lateinit var giftTitleView: TextView
    private lateinit var descView: TextView
    private lateinit var inputEditText: EditText
    private lateinit var submitButton: Button
    private lateinit var closeButton: ImageButton
    /**
     * Stays null when the extra is missing; submitCode then refuses to send anything.
     */
    private var roleInfo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before setContentView, so every view inflated for this page is created through
        // RepairingViewFactory.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), RepairingViewFactory())
        super.onCreate(savedInstanceState)
        // Applied before the layout is inflated so its strings resolve in the chosen language.
        LanguageUtil.changeAppLanguage(this)

        setContentView(RUtil.getLayoutId(this,"activity_gift_exchange"))
        // Must run before applyTheme and bindListeners: both touch lateinit views, and reordering
        // would throw UninitializedPropertyAccessException.
        bindViews()
        applyTheme()

        roleInfo = intent.getStringExtra(extraKey)
        // A missing role info is only logged here; the page still opens, and the check that blocks
        // a request is in submitCode.
        if (roleInfo.isNullOrEmpty()) {
            NtLog.error(TAG, "The role info is empty!")
        }
        bindListeners()
    }

    private fun bindViews() {
        giftLayout = findViewById(RUtil.getViewId(this,"gift_change_ll"))
        giftTitleView = findViewById(RUtil.getViewId(this,"gift_change_title"))
        descView = findViewById(RUtil.getViewId(this,"gift_change_desc"))
        inputEditText = findViewById(RUtil.getViewId(this,"gift_change_input"))
        submitButton = findViewById(RUtil.getViewId(this,"gift_change_submit"))
        closeButton = findViewById(RUtil.getViewId(this,"gift_change_close_iv"))
    }

    private fun applyTheme() {
        val tr = ThemeResources
        giftLayout.background = tr.getDrawable(this, "gift_exchange_bg")
        closeButton.background = tr.getDrawable(this, "gift_exchange_close")
        inputEditText.background = tr.getDrawable(this, "gift_exchange_input")
        inputEditText.setTextColor(ThemeResources.getColor(this, "nt_color_gift_exchange_input"))
        inputEditText.setHintTextColor(ThemeResources.getColor(this, "nt_color_gift_exchange_placeholder"))
        submitButton.background = tr.getDrawable(this, "gift_exchange_submit")
        submitButton.setTextColor(ThemeResources.getColor(this, "nt_color_gift_exchange_submit"))
        giftTitleView.setTextColor(ThemeResources.getColor(this, "nt_color_gift_exchange_title"))
        descView.setTextColor(ThemeResources.getColor(this, "nt_color_gift_exchange_desc"))
    }

    private fun bindListeners() {
        closeButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) = finish()
        })
        submitButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) = submitCode()
        })
        // Keeps the entered code in upper case while typing.
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The watcher removes itself before setText and re-adds itself afterwards; otherwise
            // setText would call onTextChanged again and recurse. The cursor goes to start +
            // count, just after the inserted text: typing "a" at position 3 of "ABC" gives start 3
            // and count 1, so the cursor ends at 4 in "ABCA".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                inputEditText.removeTextChangedListener(this)
                val upper = s.toString().uppercase(Locale.getDefault())
                inputEditText.setText(upper)
                inputEditText.setSelection(start + count)
                inputEditText.addTextChangedListener(this)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun submitCode() {
        // The map is mutated below, so it must be a mutable map; a null or empty result stops here
        // with a toast.
        val info = JsonUtils.jsonToMap(roleInfo)
        if (info.isNullOrEmpty()) {
            NtLog.error(TAG, "gift rinfo empty.")
            ToastUtils.showNormalToast(this, "The role info is empty!")
            return
        }
        // Trimmed first, so surrounding spaces do not count toward the six-character minimum in
        // validateCode.
        val code = inputEditText.text.toString().trim()
        val error = validateCode(code)
        if (error != null) {
            ToastUtils.showNormalToast(this, error)
            return
        }

        // Every request field is added before signing, so the signature covers the code, uid,
        // token and the app and device params. The sign entry itself is added only afterwards,
        // URL-encoded. uid carries the session device id.
        info["code"] = code
        info["uid"] = SessionHolder.sessionDeviceId
        info["accessToken"] = SessionHolder.sessionToken
        ParamsBuilder.addAppParams(info)
        ParamsBuilder.addDeviceParams(info)
        val sign = SignUtils.sign(info)
        info["sign"] = UrlUtils.urlEncode(sign)

        // The loading indicator stays up until the response callback dismisses it, on success and
        // on failure alike.
        LoadingUtils.showLoading(this)
        NetworkClient.postRequest(this, "uout/activation/exchange/code", info, { result ->
            LoadingUtils.dismiss(this)
            when (result) {
                is ApiResult.Success -> {
                    ToastUtils.showNormalToast(this, RUtil.getString(this, "string_gift_exchange_success"))
                    // The page finishes before the callback fires; the callback gets 200, the raw
                    // roleInfo string and the submitted code.
                    finish()
                    NtLog.info(TAG, "gift succ cb")
                    CallbackHolder.getCallback()?.onGenericCallBack(200, roleInfo, code)
                }
                is ApiResult.Failure -> showExchangeError(result.errorCode, code)
            }
        })
    }

    /**
     * Returns a message to show, or null when the code passes. For example, "ABC12" has length 5
     * and gets the too-short message, while "ABC123" returns null.
     */
    private fun validateCode(code: String): String? = when {
        code.isEmpty() -> RUtil.getString(this, "string_gift_exchange_code_empty")
        code.length < 6 -> RUtil.getString(this, "string_gift_exchange_code_too_short")
        else -> null
    }

    /**
     * Maps a server error code to a localized toast. Several codes share one message, and any
     * unlisted code appends its number to the unknown-error text: 3000 shows that text followed by
     * "3000". The callback then gets 2110 in place of -4; every other code is passed through
     * unchanged.
     */
    private fun showExchangeError(code: Int, confirmCode: String) {
        val msg = when (code) {
            -4 -> RUtil.getString(this, "string_token_error_login_agin_tips_toast")
            2060 -> RUtil.getString(this, "string_gift_exchange_error_code")
            2061 -> RUtil.getString(this, "string_gift_exchange_max_try_times")
            2062, 10010 -> RUtil.getString(this, "string_gift_exchange_invalid_code")
            2063 -> RUtil.getString(this, "string_gift_exchange_code_used_max")
            2064 -> RUtil.getString(this, "string_gift_exchange_used_code")
            2065, 10006, 10007 -> RUtil.getString(this, "string_gift_exchange_over")
            2066 -> RUtil.getString(this, "string_gift_exchange_code_today_used_max")
            2067 -> RUtil.getString(this, "string_server_can_not_use_tips_toast")
            10008 -> RUtil.getString(this, "string_gift_exchange_error_code")
            10009 -> RUtil.getString(this, "string_cbt_exchange_code_used_max")
            -500 -> RUtil.getString(this, "string_server_validation_failed")
            7001 -> RUtil.getString(this, "string_gift_exchange_over")
            else -> RUtil.getString(this, "string_unknown_error_toast") + code
        }
        ToastUtils.showNormalToast(this, msg)

        if (code == -4) {
            NtLog.info(TAG, "gift fail token invalid cb")
            CallbackHolder.getCallback()?.onGenericCallBack(2110, roleInfo, confirmCode)
        } else {
            NtLog.info(TAG, "gift fail cb$code")
            CallbackHolder.getCallback()?.onGenericCallBack(code, roleInfo, confirmCode)
        }
    }

    /**
     * The app language is reapplied before the framework handles the new configuration, so the
     * chosen locale is kept.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        LanguageUtil.changeAppLanguage(this)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Every Resources lookup made through this activity, including those during layout inflation,
     * goes through the TextRepairManager wrapper.
     */
    override fun getResources(): Resources {
        val base = super.getResources()
        return TextRepairManager.wrapResources(base)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }
}
