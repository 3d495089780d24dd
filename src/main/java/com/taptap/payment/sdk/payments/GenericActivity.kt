/*
 * Runs a generic external payment step and hands its outcome back to the calling activity. On
 * resume it opens a one-time URL in a browser. When the browser hands control back, it either
 * submits an auth code for the order or simply reports success. The order id, method and auth-code
 * flag come from the launch extras and are saved across recreation, while the isPause flag tracks
 * whether another screen has taken focus. Every path ends in returnResult, which sets RESULT_OK
 * and puts the outcome in the "error" extra.
 */
package com.taptap.payment.sdk.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.third.Generic
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GenericActivity : AppCompatActivity() {
    private var isFirstResume = true
    /**
     * Set in onPause and cleared in onResume; the delayed check in processAutoDebitAdd reads it to
     * tell whether the page was left again.
     */
    private var isPause = false

    private var method: String? = null
    private var needAuthCode: Boolean = false

    private var orderId: String? = null

    /**
     * The result code is always RESULT_OK, so callers must read the "error" extra: null means
     * success, a Throwable means failure or cancel.
     */
    internal fun returnResult(error: Throwable?) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("error", error)
        })
        finish()
    }

    // 设置 app 语言
    public override fun attachBaseContext(newBase: Context) {
        // Applies the SDK locale list before super so this activity's resources resolve in that
        // language; below Android N only the first locale is used.
        val configuration = newBase.resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(TapSDKManager.getLocaleList().unwrap() as LocaleList)
        } else {
            configuration.setLocale(TapSDKManager.getLocaleList().get(0))
        }
        newBase.resources.updateConfiguration(configuration, newBase.resources.displayMetrics)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras leave the field defaults, so a launch without "order" leads to the
        // failure branch in onResume.
        intent.extras?.getString("order")?.let { orderId = it }
        intent.extras?.getString("method")?.let { method = it }
        intent.extras?.let { needAuthCode = it.getBoolean("needAuthCode", false) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent lets onResume and processAutoDebitAdd read the redirect's data
        // instead of the original launch intent.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        orderId = savedInstanceState.getString("order")
        method = savedInstanceState.getString("method")
        needAuthCode = savedInstanceState.getBoolean("needAuthCode", false)
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        // The first resume opens the URL and removes the extra, so the resume after returning from
        // the browser falls through to the later branches.
        val url = intent.extras?.getString("url")
        if (url != null) {
            TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            })
            intent.removeExtra("url")
        } else if (orderId == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                    "payment_activity_intent_data_null",
                    "orderId is null"
            )
            returnResult(
                    PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            getString(R.string.page_purchase_on_payment_failed)
                    )
            )
        } else {
            // With needAuthCode set, the returned data must carry an auth code; otherwise checkout
            // is reported as done without a network call.
            if (needAuthCode) {
                processAutoDebitAdd()
            } else {
                processCheckOut()
            }
            TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()
        }
    }

    /**
     * Back is swallowed so the page can only close through returnResult with a result.
     */
    override fun onBackPressed() {
        // 不允许主动 back
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order", orderId)
        outState.putString("method", method)
        outState.putBoolean("needAuthCode", needAuthCode)
        super.onSaveInstanceState(outState)
    }

    fun processAutoDebitAdd() {
        val resultDate = Uri.parse(GenericPayment.RESULT_URL(this))
        // No redirect data means the user came back without completing. After 1000 ms, if the page
        // has not paused again, the result is a cancel.
        if (intent.data == null) {
            // 延迟后页面仍未进入 pause 状态时，按取消返回
            Handler(mainLooper).postDelayed({
                if (!isPause) {
                    TapPaymentTechnologyTrack.PaymentDuration.endType(
                            "return_data_is_null",
                            "Intent data is null"
                    )
                    returnResult(
                            PaymentException(
                                    ErrorCode.PAYMENT_CANCEL,
                                    "Intent data is null"
                            )
                    )
                }
            }, 1000)
        } else if (intent.data?.scheme == resultDate.scheme && intent.data?.host == resultDate.host && intent.data?.path == resultDate.path) {

            val code = intent.data?.getQueryParameter("authCode")

            if (code == null) {
                TapPaymentTechnologyTrack.PaymentDuration.endType(
                        "return_data_auth_code_is_null",
                        "return_data_auth_code_is_null"
                )
                returnResult(
                        PaymentException(
                                ErrorCode.PAYMENT_FAILED,
                                getString(R.string.page_purchase_on_payment_failed)
                        )
                )
            } else {
                // The launch is tied to the activity lifecycle, so the request is cancelled if the
                // activity is destroyed first.
                lifecycleScope.launch {
                    TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
                    // 提交授权码，返回的错误会上报并作为结果返回
                    val error: Throwable? = try {
                        // orderId!! holds because onResume only reaches this path when orderId is
                        // not null.
                        val response = PaymentNet.ordersV2.authorize<ORDERS.AUTHORIZE.REQUEST.PARAMS.GENERIC, ORDERS.AUTHORIZE.RESPONSE.PARAMS.GENERIC>(
                                orderId!!,
                                ORDERS.AUTHORIZE.REQUEST.PARAMS.GENERIC().apply { nonce = code }
                        )
                        val params = response.params
                        // An error field in the response becomes a failure with an explained
                        // message; a null params object counts as success.
                        if (params?.error != null) {
                            PaymentException(
                                    ErrorCode.PAYMENT_FAILED,
                                    Generic.explain(this@GenericActivity, params.error ?: "")
                            )
                        } else {
                            null
                        }
                    } catch (e: Throwable) {
                        report(e)
                        e
                    }
                    error?.let {
                        TapPaymentTechnologyTrack.PaymentDuration.endType("confirm_error", it.message ?: "")
                    }
                    // finish and setResult are invoked on the main thread, whatever dispatcher the
                    // request resumed on.
                    withContext(Dispatchers.Main) {
                        returnResult(error)
                    }
                }
            }
        } else {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                    "return_data_is_un_law_full",
                    "return_data_is_un_law_full"
            )
            returnResult(
                    PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            getString(R.string.page_purchase_on_payment_failed)
                    )
            )
        }
    }

    fun processCheckOut() {
        // No request is made here: the step only records the confirm time and returns success.
        lifecycleScope.launch {
            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
            withContext(Dispatchers.Main) {
                returnResult(null)
            }
        }
    }

    companion object {
        private const val TAG = "GenericActivity"
    }
}
