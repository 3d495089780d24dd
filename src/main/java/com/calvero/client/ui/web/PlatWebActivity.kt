/*
 * Hosts a WebView page inside an activity whose layout, views and strings are all looked up by
 * name through RUtil. onCreate first sets up the window and views. It then applies the web
 * settings, reads the URL and custom parameters from the intent, picks the orientation from the
 * URL query and loads the page. That order matters because the later steps read url and the views
 * set up earlier. Back presses on both API paths go through handleBack, inner clients drive the
 * progress bar, header and fullscreen views, and file chooser results come back through
 * onActivityResult.
 */
package com.calvero.client.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.ActivityStack
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.WindowUtils
import org.json.JSONObject
import com.calvero.common.ui.ToastUtils
import webview.BaseWebViewClient
import plat.web.PlatWebPlugin
import plat.web.WebFileChooser
import plat.web.WebUtils

open class PlatWebActivity : Activity() {
    lateinit var webView: WebView
    private lateinit var webFrameLayout: FrameLayout
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var backImageButton: ImageButton
    private lateinit var closeImageButton: ImageButton
    private lateinit var titleTextView: TextView
    private lateinit var headerRelativeLayout: RelativeLayout


    /**
     * Holds the OnBackInvokedCallback registered on API 33 and above, and is null while none is
     * registered. registerBackCallback checks it so the callback is never registered twice.
     */
    private var backCallback: Any? = null


    /**
     * Pending file chooser callbacks. onActivityResult delivers each one at most once and then
     * clears it. A result that arrives while the matching callback is null is dropped.
     */
    var fileUploadCallback: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var customView: View? = null // To store the full-screen view
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null // To handle view hiding



    /**
     * Intent extra and URL query keys. hrefUrlKey and customParamsKey are read in
     * readIntentExtras, and the orientation keys in applyOrientation, where a value of
     * portraitValue ("1") selects portrait.
     */
    private val customParamsKey = "customParams"
    private val hrefUrlKey = "hrefUrl"
    private val orientationKey = "orientation"
    private val isPortraitKey = "isPortrait"
    private val portraitValue = "1"
    /**
     * Compared with the system ACCELEROMETER_ROTATION setting returned by
     * getAccelerometerRotation.
     */
    private val autoRotateValue = 1
    private var title = ""
    private var url: String = ""
    /**
     * Raw JSON taken from the intent. It is readable outside the class, and loadUrl2 parses it
     * again to build request headers.
     */
    var customParamsJson: String = ""
        private set
    private val jsBridgeName = "ntAndroidWeb"


    companion object {
        const val TAG = "[PlatWebActivity]"
        /**
         * Request codes that onActivityResult tells apart: code 1 expects a single Uri in the
         * result data, while code 100 is decoded by FileChooserParams.parseResult.
         */
        const val REQUEST_CODE_FILE_CHOOSER = 1
        const val REQUEST_CODE_FILE_CHOOSER_LOLLIPOP = 100
    }

    /**
     * Webview file upload, activity callback
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE_FILE_CHOOSER == requestCode) {
            if (fileUploadCallback == null) return
            // A cancelled result or one without data delivers null to the single-Uri callback
            // rather than leaving it pending.
            val result: Uri? =
                if (resultCode != RESULT_OK || data == null) null else data.data
            fileUploadCallback?.onReceiveValue(result)
            fileUploadCallback = null
        } else if (REQUEST_CODE_FILE_CHOOSER_LOLLIPOP == requestCode) {
            if (null == filePathCallback) return
            val results =
                WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        } else {
            // Any request code other than the two chooser codes only shows the upload-failure
            // toast.
            ToastUtils.showNormalToast(this, RUtil.getString(this, "string_file_upload_falie_toast"))
        }
    }

    /**
     * Keyboard return key
     */
    @Deprecated("This method has been deprecated in favor of using the\n      {@link OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}.\n      The OnBackPressedDispatcher controls how back button events are handled by\n      overriding {@link #onBackPressed()}.")
    override fun onBackPressed() {
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with ActivityStack before the try block, so the activity is tracked even when
        // setup fails and it finishes.
        ActivityStack.addActivity(this)
        try {
            WindowUtils.setupWindow(this)
            initViews()
            registerBackCallback()
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "web view $url")
            NtsLogger.errorAll(TAG, "Exception:", e.toString())
            // Finishing inside onCreate sends Android straight to onDestroy without onResume,
            // which is why onDestroy checks whether webView was initialized.
            finish()
            return
        }
        // Settings and clients are in place before loadUrl2 runs. readIntentExtras has to come
        // before applyOrientation and loadUrl2 because both of them read url.
        initWebSettings()
        readIntentExtras()
        applyOrientation()
        loadUrl2()
    }

    override fun onDestroy() {
        unregisterBackCallback()
        if (!::webView.isInitialized) { super.onDestroy(); return }
        (webView.parent as ViewGroup?)?.removeView(webView)
        webView.settings.javaScriptEnabled = false
        webView.clearHistory()
        webView.clearAnimation()
        webView.removeAllViews()
        try {
            webView.destroy()
        } catch (e: Exception) {
            NtsLogger.error("[PlatWebActivity]onDestroy:webview destroy error:$e")
        }
        super.onDestroy()
    }

    override fun onResume() {
        // Re-enables the JavaScript that onStop turned off, so scripts run only while the activity
        // is in the foreground.
        webView.settings.javaScriptEnabled = true
        DeviceUtils2.applyDensity(this)
        super.onResume()
    }

    override fun onStop() {
        webView.settings.javaScriptEnabled = false
        super.onStop()
    }

    private fun findViewByName(name: String): View {
        return findViewById<View>(RUtil.getViewId(this, name))
    }

    /**
     * Custom chrome client that also manages fullscreen custom views.
     */
    inner class CustomViewChromeClient(
        activity: Activity,
        requestCode: Int,
        chooserRequestCode: Int
    ) :
        WebFileChooser(activity, requestCode, chooserRequestCode) {

        // Method called when the page exits fullscreen mode
        override fun onHideCustomView() {
            // Reverses onShowCustomView: it removes the fullscreen view, adds the WebView back to
            // webFrameLayout, and then tells the stored callback that the view is hidden.
            super.onHideCustomView()
            if (customView == null) {
                return // Nothing to hide
            }

            // Hide the custom view and restore the WebView
            customView?.visibility = View.GONE
            webFrameLayout.removeView(customView)
            customView = null
            webView.visibility = View.VISIBLE
            webFrameLayout.addView(webView)

            // Notify the WebView that the custom view is hidden
            customViewCallback?.onCustomViewHidden()
        }

        /**
         * Hides the WebView first. If a custom view is already showing, the new one is turned away
         * through its own callback. Otherwise the WebView in webFrameLayout is swapped for the
         * given view, and the view and callback are stored for onHideCustomView.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            super.onShowCustomView(view, callback)
            webView.visibility = View.GONE
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }
            webFrameLayout.removeView(webView)
            webFrameLayout.addView(view)
            this@PlatWebActivity.customView = view
            customViewCallback = callback
            webFrameLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Shared by onBackPressed and the API 33 OnBackInvokedCallback, and open so subclasses can
     * replace it. Example: after navigating from page A to page B, the first back press returns to
     * A and the second finishes the activity.
     */
    open fun handleBack() {
        if (webView.canGoBack()) {
            NtsLogger.infoWithTag(TAG, " handleBackPressed goBack")
            webView.goBack()
        } else {
            finish()
        }
    }

    fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    fun goBack() {
        webView.goBack()
    }

    fun reload() {
        webView.reload()
    }

    /**
     * Missing extras become empty strings. parseCustomParams may set title, and the header text is
     * replaced only when that title is not empty.
     */
    private fun readIntentExtras() {
        val intent = getIntent()
        if (intent != null) {
            url = intent.getStringExtra(hrefUrlKey) ?: ""
            customParamsJson = intent.getStringExtra(customParamsKey) ?: ""
            parseCustomParams(customParamsJson)
            if (title.isNotEmpty()) {
                titleTextView.text = title
            }
        }
    }


    private fun initViews() {
        setContentView(RUtil.getLayoutId(this, "nt_web"))
        KeyboardLayoutFixer.attach(this)
        webFrameLayout = findViewById(RUtil.getViewId(this, "nt_web_fl"))
        webView = findViewById(RUtil.getViewId(this, "nt_web_webview"))
        loadingProgressBar = findViewById(RUtil.getViewId(this, "nt_web_progress"))
        backImageButton = findViewById(RUtil.getViewId(this, "nt_web_back_img"))
        closeImageButton = findViewById(RUtil.getViewId(this, "nt_web_close_img"))
        titleTextView = findViewById(RUtil.getViewId(this, "nt_web_title_tv"))
        headerRelativeLayout = findViewById(RUtil.getViewId(this, "nt_web_header_rl"))
        // Follows the same rule as handleBack, but without logging.
        backImageButton.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        closeImageButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Custom params are sent as extra request headers only when the URL's host passes
     * WebUtils.isWhiteListHost; any other host gets an empty header map, as does a null result
     * from the conversion. An empty url loads nothing and is only logged.
     */
    private fun loadUrl2() {
        if (url.isNotEmpty()) {
            var params: MutableMap<String, String>? = mutableMapOf()
            val host = WebUtils.getHost2(url)
            if (WebUtils.isWhiteListHost(host)) {
                NtsLogger.infoWithTag(TAG, "URL is in the whitelist")
                params = JsonUtils.jsonObjectToStringMap(null, parseCustomParams(customParamsJson))
                if (params == null) {
                    params = mutableMapOf()
                }
            }
            WebUtils.injectCookies(url, webView)
            webView.loadUrl(url, params ?: mutableMapOf())
        } else {
            NtsLogger.errorWithTag(TAG, "Web URL is empty!")
        }

    }

    /**
     * Returns an empty JSONObject for null, empty or malformed input, logging the parse error. A
     * successful parse also sets title from the "title" key through JsonUtils.optString.
     */
    private fun parseCustomParams(customParamsJson: String?): JSONObject {
        var jsonObject = JSONObject()
        try {
            if (!(customParamsJson == null || customParamsJson.isEmpty())) {
                jsonObject = JSONObject(customParamsJson)
                title = JsonUtils.optString(jsonObject, "title")
            }
        } catch (e: Exception) {
            NtsLogger.errorWithTag(
                TAG,
                "parseCustomParams: Error parsing custom params $customParamsJson - ${e.localizedMessage}"
            )
        }
        return jsonObject
    }

    /**
     * Acts only on API 33 and above; older versions reach handleBack through the onBackPressed
     * override. Calling it twice still registers just one callback.
     */
    private fun registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (backCallback != null) return
            val callback = OnBackInvokedCallback { handleBack() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
            )
            backCallback = callback
        }
    }

    /**
     * Clears backCallback even when nothing was registered, so a later registerBackCallback call
     * can register again.
     */
    private fun unregisterBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (backCallback as? OnBackInvokedCallback)?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
            backCallback = null
        }
    }








    inner class PlatWebViewClient(mContext: Context) :
        BaseWebViewClient(mContext) {

        /**
         * Hides the progress bar when a load finishes. onPageStarted shows it again for every new
         * navigation.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            NtsLogger.info("[PlatWebActivity]onPageFinished:open web url:$url")
            if (loadingProgressBar.visibility != View.GONE) {
                loadingProgressBar.visibility = View.GONE
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            loadingProgressBar.visibility = View.VISIBLE
            NtsLogger.info("[PlatWebActivity]open web url:$url")
            // The header with the back and close buttons is shown only for URLs that
            // WebUtils.shouldInterceptUrl accepts, and this is decided again at every page start.
            if (WebUtils.shouldInterceptUrl(url)) {
                headerRelativeLayout.visibility = View.VISIBLE
            } else {
                headerRelativeLayout.visibility = View.GONE
            }

        }
    }

    /**
     * Query params are checked in order. If isPortrait is present, "1" gives portrait and any
     * other value gives user landscape. Otherwise orientation equal to "1" gives portrait. Failing
     * both, auto-rotate on gives the sensor orientation and off gives user landscape. Example:
     * "orientation=0" with auto-rotate on ends in SCREEN_ORIENTATION_SENSOR.
     */
    private fun applyOrientation() {
        val params = WebUtils.parseQueryParams(url)
        if (params.containsKey(isPortraitKey)) {
            requestedOrientation = if (portraitValue == params[isPortraitKey]) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            }
        } else if (params.containsKey(orientationKey) && portraitValue == params[orientationKey]) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation =
                if (getAccelerometerRotation() == autoRotateValue) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        }
    }

    /**
     * 0 自动旋转关闭
     * 1 自动旋转打开
     */
    private fun getAccelerometerRotation(): Int {
        // Stays 0, which counts as auto-rotate off, when the setting is not found.
        var value = 0
        try {
            value = Settings.System.getInt(
                this.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return value
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initWebSettings() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //允许加载本地文件html  file协议
        webSettings.allowFileAccess = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Appends the client platform, a fixed SDK version and the current language to the default
        // user agent, each segment separated by "/".
        webSettings.userAgentString =
            webSettings.userAgentString + "/clientPlat=android/sdkVersion=4.3.2/lang=" + LanguageUtil.getLanguage(
                this
            ) + "/"

        // Exposes PlatWebPlugin, built around this activity, to page scripts under the name held
        // in jsBridgeName.
        webView.addJavascriptInterface(
            PlatWebPlugin(this),
            jsBridgeName
        )
        webView.webViewClient = PlatWebViewClient(this)
        // The chrome client receives both request codes, so chooser results come back to the
        // matching branch of onActivityResult.
        webView.webChromeClient = CustomViewChromeClient(this, REQUEST_CODE_FILE_CHOOSER, REQUEST_CODE_FILE_CHOOSER_LOLLIPOP)
    }




}
