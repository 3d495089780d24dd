/*
 * Shows a titled web page in a plain activity. The title and URL come from intent extras, the
 * close button finishes the activity, and the back key walks the page's history before leaving.
 * The WebView gets wide viewport, overview scaling and JavaScript, and is destroyed with the
 * activity.
 */
package com.taptap.payment.sdk.page

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.taptap.payment.sdk.R

class PaymentWebViewActivity : Activity() {

    /**
     * These views are looked up on first access, so they must not be touched before setContentView
     * in onCreate.
     */
    val closeView by lazy {
        findViewById<ImageView>(R.id.close)
    }
    val webView by lazy {
        findViewById<WebView>(R.id.web_view)
    }
    val titleView by lazy {
        findViewById<TextView>(R.id.title)
    }

    companion object {
        const val INTENT_PARAMS_TITLE = "intent_params_title"
        const val INTENT_PARAMS_URL = "intent_params_url"
    }

    private val intentTitle: String? by lazy(mode = LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(INTENT_PARAMS_TITLE)
    }

    private val url: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(INTENT_PARAMS_URL)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView below; Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_payment_webview, null))
        closeView.setOnClickListener {
            finish()
        }
        titleView.text = intentTitle
        // Nothing is loaded when the URL extra is missing or empty, leaving a blank page under the
        // title.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url ?: "")
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        webView.setBackgroundColor(Color.TRANSPARENT)

        // 支持 viewport 宽视图
        webView.settings.useWideViewPort = true
        // 设置内容自适应屏幕大小
        webView.settings.loadWithOverviewMode = true

        webView.settings.javaScriptEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back goes to the previous web page while one exists; only then does the default handling
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
