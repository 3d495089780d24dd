/*
 * Hosts a web payment page in a WebView and turns the page's final navigation into an activity
 * result for the caller. The launching intent supplies a token and an order id; the token is
 * appended to BRAINTREE_URL and loaded, and the view model's page state switches between the
 * loading indicator, the refresh button and the WebView. Every navigation passes through
 * returnResult(Uri), which acts only on RESULT_URL links, parses their JSON "data" parameter and
 * either submits a nonce through the view model or finishes with a PaymentException. Errors are
 * returned as an "error" extra on a RESULT_OK result, not through a different result code.
 */
package com.taptap.payment.sdk.payments

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.MVVMActivity
import com.taptap.payment.sdk.activity.base.ViewModelArgument
import com.taptap.payment.sdk.activity.base.get
import com.taptap.payment.sdk.animation.slideWithOrientation
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.payments.model.BraintreeWebActivityViewModel
import com.taptap.payment.sdk.payments.model.BraintreeWebActivityViewModel.PageState
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.track.TapPaymentTechnologyTrack.PaymentDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class BraintreeWebActivity : MVVMActivity(
    R.layout.activity_braintree_web, ViewModelArgument(
        id = 0,
        viewModelClass = BraintreeWebActivityViewModel::class.java
    )
) {
    companion object {
        /**
         * Prefix of the navigation the page makes to report its outcome; the JSON payload follows
         * "data=" as a query parameter.
         */
        const val RESULT_URL = "com.taptap.payment://pay-result?data="
        /**
         * Load address prefix; error callbacks compare failing URLs against it, so only failures
         * of the payment page itself switch to FAILED.
         */
        const val BRAINTREE_URL = "https://pay.payments.example/payment/braintree-for-client?authorization="
    }

    /**
     * Lazy, so each view is looked up on first use rather than at construction.
     */
    val mainView by lazy { findViewById<FrameLayout>(R.id.main) }
    val loadingView by lazy { findViewById<AppCompatImageView>(R.id.loading) }
    val refreshView by lazy { findViewById<AppCompatTextView>(R.id.refresh) }
    val webView by lazy { findViewById<WebView>(R.id.web_view) }

    /**
     * Failures are delivered with RESULT_OK and the throwable under "error", so callers must
     * inspect the extra rather than the result code.
     */
    private fun returnResult(result: Throwable) {
        val intent = Intent()
        intent.putExtra("error", result)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Collapses the root container to 0×0 before finishing, so its content is hidden while the
     * activity closes.
     */
    override fun finish() {
        (mainView.layoutParams as ViewGroup.LayoutParams).apply {
            height = 0
            width = 0
            mainView.layoutParams = this
        }

        super.finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Slides the root container in over 300.
        mainView.slideWithOrientation(300)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val viewModel = get(BraintreeWebActivityViewModel::class)
        // Maps page state to visibility: LOADING shows only the spinner, FAILED only the refresh
        // button, and every other state only the WebView; collectLatest drops a pending update
        // when a newer state arrives.
        lifecycleScope.launchWhenStarted {
            viewModel.pageStateFlow.collectLatest {
                when (it) {
                    BraintreeWebActivityViewModel.PageState.LOADING -> {
                        loadingView.visibility = View.VISIBLE
                        refreshView.visibility = View.INVISIBLE
                        webView.visibility = View.INVISIBLE
                    }

                    BraintreeWebActivityViewModel.PageState.FAILED -> {
                        loadingView.visibility = View.INVISIBLE
                        refreshView.visibility = View.VISIBLE
                        webView.visibility = View.INVISIBLE
                    }

                    else -> {
                        loadingView.visibility = View.INVISIBLE
                        refreshView.visibility = View.INVISIBLE
                        webView.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Timing starts here and is paired with returnUrlTime() in returnResult(Uri).
        PaymentDuration.openUrlTime()

        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.useWideViewPort = true;
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Only a LOADING page becomes COMPLETED, so a FAILED state set by an error
                // callback during the same load is not overwritten when the page finishes.
                if (viewModel.pageState.value == PageState.LOADING) viewModel.pageState.update { PageState.COMPLETED }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Each new page, including one started by refresh, resets the state to LOADING.
                viewModel.pageState.update { PageState.LOADING }
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                // Errors from other URLs, such as subresources or third-party frames, leave the
                // state unchanged.
                if (failingUrl?.startsWith(BRAINTREE_URL) == true) {
                    viewModel.pageState.update { PageState.FAILED }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
            ) {
                if (request?.url?.toString()?.startsWith(BRAINTREE_URL) == true) {
                    viewModel.pageState.update { PageState.FAILED }
                }
            }

            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?, error: SslError?
            ) {
                // Unlike the other error callbacks, this one marks the page FAILED whatever URL
                // produced the SSL error.
                viewModel.pageState.update { PageState.FAILED }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false lets the WebView continue loading the URL; returnResult ignores
                // anything that does not start with RESULT_URL.
                if (url != null) returnResult(Uri.parse(url))
                return false
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean {
                returnResult(request?.url)
                return false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                if (request?.url?.toString()?.startsWith(BRAINTREE_URL) == true) {
                    viewModel.pageState.update { PageState.FAILED }
                }
            }
        }

        // Reloads the same token-based address, which fires onPageStarted and moves the state back
        // to LOADING.
        refreshView.setOnClickListener { webView.loadUrl(BRAINTREE_URL + viewModel.token) }
        intent.getStringExtra("token")?.let { viewModel.token = it }
        intent.getStringExtra("order")?.let { viewModel.orderId = it }
        // If either extra is missing, the activity finishes with PAYMENT_FAILED and returns before
        // anything is loaded; the trailing also only runs when the condition is true.
        if (viewModel.token == null || viewModel.orderId == null) returnResult(
            PaymentException(
                ErrorCode.PAYMENT_FAILED, "Token or OrderId is null"
            )
        ).also { return }

        webView.loadUrl(BRAINTREE_URL + viewModel.token)
        // Exposes a JavaScript object named "System" whose platform() returns "Android" and whose
        // lang() returns the SDK's language tag.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun platform(): String {
                return "Android"
            }

            @JavascriptInterface
            fun lang(): String {
                return TapSDKManager.languageTagForTapTap
            }
        }, "System")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy(), so the WebView is destroyed once the activity's own
        // teardown has run.
        webView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through WebView history first; only when there is none does the activity
        // handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.close) {
            finish(); true
        } else super.onOptionsItemSelected(item)
    }

    // The payment page reports its outcome by navigating to RESULT_URL with a JSON "data" parameter.
    private fun returnResult(uri: Uri?) {
        // Recorded for every navigation, before the RESULT_URL check filters most of them out.
        PaymentDuration.returnUrlTime()
        uri?.toString()?.takeIf { it.startsWith(RESULT_URL) } ?: return
        // The content is hidden as soon as a result URL arrives, including while a nonce is being
        // submitted.
        mainView.visibility = View.INVISIBLE
        try {
            // getQueryParameter returns the decoded value; a missing parameter makes !! throw,
            // which is caught below as INTERNAL_SERVER_ERROR.
            val jsonObject = Json.Default.parseToJsonElement(uri?.getQueryParameter("data")!!).jsonObject
            when (jsonObject["type"]?.jsonPrimitive?.content) {
                "success" -> {
                    // A payload such as {"type":"success","data":{"nonce":"abc"}} yields the nonce
                    // "abc".
                    val jsonElement = jsonObject["data"]?.jsonObject?.get("nonce")
                    val nonce = jsonElement?.jsonPrimitive?.content
                    if (nonce == null) {
                        returnResult(
                            PaymentException(
                                ErrorCode.PAYMENT_FAILED, "Web return nonce is null"
                            )
                        )
                        return
                    }
                    val model = get(BraintreeWebActivityViewModel::class.java)
                    // The submission runs on Dispatchers.IO through the view model, which is also
                    // given this activity.
                    model.launchWithPageState(Dispatchers.IO) {
                        model.submitNonce(nonce, this@BraintreeWebActivity)
                    }
                }

                "cancel" -> {
                    PaymentDuration.endType(
                        "user_cancel_purchase",
                        "user_cancel_purchase"
                    )
                    returnResult(
                        PaymentException(
                            ErrorCode.PAYMENT_CANCEL, "Web return cancel"
                        )
                    )
                }

                "error" -> {

                    // toString gives JSON text, so a string value "declined" becomes
                    // "\"declined\"" with its quotes, while an object keeps its braces.
                    val string = jsonObject["data"]?.toString() ?: "Web return error is null"

                    PaymentDuration.endType("braintree_return_error", string)
                    returnResult(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED, string
                        )
                    )
                }

                else -> {
                    // Covers a missing "type", an unknown value, or a type that is not a
                    // primitive.
                    PaymentDuration.endType(
                        "braintree_return_internal_server_error",
                        "Web return data is error $jsonObject"
                    )
                    returnResult(
                        PaymentException(
                            ErrorCode.INTERNAL_SERVER_ERROR, "Web return data is error $jsonObject"
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            // Catches JSON parse failures and shape mismatches such as a non-object "data" under
            // "success"; the throwable is wrapped and returned under "error" as in
            // returnResult(Throwable).
            PaymentDuration.endType("braintree_return_internal_server_error", e.message ?: "")
            setResult(RESULT_OK, Intent().apply {
                putExtra("error", PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, e))
            })
            finish()
        }
    }
}
