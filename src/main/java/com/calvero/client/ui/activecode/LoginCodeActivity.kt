/*
 * Shows a login code handed over in the launching Intent, one character per text view, and lets
 * the user copy it to the clipboard or close the page. onCreate inflates the layout, binds and
 * themes the views, and reads the code into loginCode. It fills six character views through
 * showCodeChar only when the code is present, then attaches the close and copy listeners. The
 * display and the copy button both read the shared loginCode field.
 */
package com.calvero.client.ui.activecode

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.LayoutInflaterCompat
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.ThemeResources
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import ui.textrepair.RepairingViewFactory
import ui.textrepair.TextRepairManager

/**
 * 登录码展示页面。
 *
 * 调用方式：startActivity(Intent(context, LoginCodeActivity::class.java).apply { putExtra(LoginCodeActivity.LOGIN_CODE_EXTRA, loginCode) })
 */
class LoginCodeActivity : Activity() {

    companion object {
        /** 启动 Intent 中登录码的 extra 键 */
        const val LOGIN_CODE_EXTRA = "loginCode"
    }

    /**
     * Log tag passed to NtLog from the copy handler.
     */
    private val TAG = "[LoginCodeActivity]"

    private lateinit var codeLayout: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    private lateinit var copyButton: Button
    private lateinit var closeButton: ImageButton
    /**
     * Stays null when the launching Intent has no LOGIN_CODE_EXTRA; the character views are then
     * left unfilled.
     */
    private var loginCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), RepairingViewFactory())
        super.onCreate(savedInstanceState)
        LanguageUtil.changeAppLanguage(this)

        setContentView(RUtil.getLayoutId(this,"activity_login_code"))
        bindViews()
        applyTheme()
        loginCode = intent.getStringExtra(LOGIN_CODE_EXTRA)
        // The code is expected to have at least six characters. View i shows character i, so
        // "A1B2C3" puts "B" in the third view.
        if (loginCode != null) {
            // One character of the code per text view.
            listOf(
                findViewById<TextView>(RUtil.getViewId(this,"login_code_tv1")),
                findViewById(RUtil.getViewId(this,"login_code_tv2")),
                findViewById(RUtil.getViewId(this,"login_code_tv3")),
                findViewById(RUtil.getViewId(this,"login_code_tv4")),
                findViewById(RUtil.getViewId(this,"login_code_tv5")),
                findViewById(RUtil.getViewId(this,"login_code_tv6"))
            ).forEachIndexed { index, textView -> showCodeChar(textView, index) }
        }
        bindListeners()
    }

    private fun bindViews() {
        codeLayout = findViewById(RUtil.getViewId(this,"login_code_ll"))
        titleView = findViewById(RUtil.getViewId(this,"login_code_title"))
        descView = findViewById(RUtil.getViewId(this,"login_code_desc_tv"))
        copyButton = findViewById(RUtil.getViewId(this,"login_code_copy_btn"))
        closeButton = findViewById(RUtil.getViewId(this,"login_code_close_iv"))
    }

    private fun applyTheme() {
        titleView.setTextColor(ThemeResources.getColor(this, "nt_color_login_code_title"))
        descView.setTextColor(ThemeResources.getColor(this, "nt_color_login_code_desc"))
        val tr = ThemeResources
        codeLayout.background = tr.getDrawable(this, "nt_login_code_bg")
        closeButton.background = tr.getDrawable(this, "nt_login_code_close")
        copyButton.background = tr.getDrawable(this, "nt_login_code_copy")
        copyButton.setTextColor(ThemeResources.getColor(this, "nt_color_login_code_copy_text"))
    }

    /**
     * Colours one character view and gives it a bottom compound drawable as an underline. Bounds
     * are set explicitly because setCompoundDrawables uses the drawable's current bounds rather
     * than its intrinsic size, so the underline is drawn at 35 by 10 pixels.
     */
    private fun showCodeChar(view: TextView, index: Int) {
        view.setTextColor(ThemeResources.getColor(this, "nt_color_login_code_text"))
        val drawable = ContextCompat.getDrawable(this, RUtil.getDrawableId(this, "login_code_textview_bg"))
        // If the drawable cannot be loaded, the view simply gets no underline.
        if (drawable != null) {
            drawable.setBounds(0, 0, 35, 10)
            view.setCompoundDrawables(null, null, null, drawable)
        }
        // Only the character at this view's position is shown, so the six views together spell the
        // first six characters of the code.
        loginCode?.let { view.text = it[index].toString() }
    }

    private fun bindListeners() {
        closeButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) = finish()
        })
        copyButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // A clipboard failure is logged, not thrown, and the success toast appears only
                // when setPrimaryClip returns normally.
                try {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("loginCode", loginCode))
                    ToastUtils.showNormalToast(
                        this@LoginCodeActivity,
                        RUtil.getString(this@LoginCodeActivity, "string_ucenter_tocope_success_toast")
                    )
                } catch (e: Exception) {
                    NtLog.error(TAG, "login code e:", e.toString())
                }
            }
        })
    }

    /**
     * The app language is reapplied before the framework handles the new configuration, keeping
     * the chosen locale.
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
