/*
 * Both shouldOverrideUrlLoading overloads, the request one and the deprecated string one used by
 * older WebView versions, go through overrideUrl, whose result tells the WebView whether the URL
 * was handled; the page-event overrides only call the base class.
 */
package webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calvero.common.utils.NtsLogger
import plat.web.WebUtils

/**
 * Base WebViewClient of the SDK's web screens: http(s) pages stay in the WebView and get the
 * session cookies of the whitelisted hosts before they load; any other scheme (market:, mailto:,
 * intent: ...) is handed to the app that handles it.
 */
open class BaseWebViewClient(private val context: Context) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return overrideUrl(view, request.url.toString())
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return overrideUrl(view, url)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    private fun overrideUrl(view: WebView, url: String): Boolean {
        // A URL with no scheme gives null, which matches neither http nor https and so is handed
        // to another app.
        val scheme = Uri.parse(url).scheme
        if ("http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)) {
            WebUtils.injectCookies(url, view)
            // Returning false lets the WebView load the page itself once the cookies are set.
            return false
        }
        try {
            val intent = if ("intent".equals(scheme, ignoreCase = true)) {
                // An intent: URL is parsed into its Intent; adding BROWSABLE and clearing
                // component and selector keep it to activities that accept browsable links instead
                // of a named target.
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            }
            // The context may not be an Activity, so the new-task flag is added before
            // startActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            NtsLogger.errorWithTag(TAG, "no app for url: $url")
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "open url error: $e")
        }
        // This returns true for every non-http URL, even when no app could open it, so the WebView
        // never tries to load it.
        return true
    }

    companion object {
        private const val TAG = "[BaseWebViewClient]"
    }
}
