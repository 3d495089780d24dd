/*
 * Runs an Alipay+ payment round trip inside an activity. The order id, method and auth-code flag
 * come from intent extras in onCreate and survive recreation through the saved instance state. On
 * the first resume it opens the "url" extra in a browser. When the activity resumes again, it
 * either authorizes an auto-debit using the authCode in the returned data URI, or starts checkout
 * after a one-second delay. Errors and auto-debit outcomes go to the caller through returnResult.
 */
package com.taptap.payment.sdk.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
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
import com.taptap.payment.sdk.third.Alipay
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlipayPlusActivity : AppCompatActivity() {
    /**
     * Set between onPause and onResume, so the one-second delayed callbacks do nothing if the
     * activity has gone back into the background by the time they run.
     */
    private var isPause = false
    private var orderId: String? = null
    private var method: String? = null
    private var needAuthCode = false

    /**
     * The SDK locale list is applied before the base context is attached, so getString returns
     * text in the SDK language. API 24 and above take the whole list; older versions use only the
     * first locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val config: Configuration = newBase.resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(TapSDKManager.localeList.unwrap() as LocaleList)
        } else {
            config.setLocale(TapSDKManager.localeList.get(0))
        }
        newBase.resources.updateConfiguration(config, newBase.resources.displayMetrics)
        super.attachBaseContext(newBase)
    }

    override fun onBackPressed() {
        // Back is ignored; the activity only finishes through returnResult.
    }

    /**
     * Only copies the extras into fields; the payment flow itself starts in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.intent.extras?.getString("order")?.let {
            orderId = it
        }
        this.intent.extras?.getString("method")?.let {
            method = it
        }
        this.intent.extras?.getBoolean("needAuthCode", false)?.let {
            needAuthCode = it
        }
    }

    /**
     * Replacing the stored intent lets the next onResume read the redirect's data URI. It also
     * lets that onResume see that the "url" extra is absent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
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
        // First resume: the URL is opened and the extra removed, so the resume after returning
        // from the browser takes the order branch instead of reopening the page.
        this.intent.extras?.getString("url")?.let {
            TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
            val uri = Uri.parse(it)
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
            this.startActivity(intent)
            this.intent.removeExtra("url")
            return
        } ?: if (orderId == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType("payment_activity_intent_data_null", "orderId is null")
            returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    getString(R.string.page_purchase_on_payment_failed)
                )
            )
            return
        } else {
            if (needAuthCode) {
                processAutoDebitAdd()
            } else {
                processCheckOut()
            }
        }
        // Reached only on the auto-debit and checkout branches; both return paths above skip it.
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()
    }

    /**
     * Keeps the order data if the activity is recreated while the user is in the browser or
     * wallet.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order", orderId)
        outState.putString("method", method)
        outState.putBoolean("needAuthCode", needAuthCode)
        super.onSaveInstanceState(outState)
    }

    private fun processAutoDebitAdd() {
        val returnUrl = Uri.parse(AlipayPlusPayment.createResultUrl())
        val data = this.intent.data
        // Resumed without a data URI, for example when the user switched back by hand. After one
        // second, if the activity is still in the foreground, this is reported as a cancellation.
        if (this.intent.data == null) {
            val handler = Handler(mainLooper)
            handler.postDelayed({
                if (!isPause) {
                    TapPaymentTechnologyTrack.PaymentDuration.endType("return_data_is_null", "Intent data is null")
                    returnResult(
                        PaymentException(
                            ErrorCode.PAYMENT_CANCEL,
                            "Intent data is null"
                        )
                    )
                }
            }, 1000)
            return
        }
        // The scheme, host and path must all match the result URL built by AlipayPlusPayment. A
        // URI with the right scheme and host but another path still fails here, and the query
        // string is not compared.
        if (data == null || data.scheme != returnUrl.scheme || data.host != returnUrl.host || data.path != returnUrl.path) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "return_data_is_un_law_full",
                "return_data_is_un_law_full"
            )
            returnResult(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED, getString(R.string.page_purchase_on_payment_failed)
                )
            )
            return
        }
        // The wallet returns the authorization code as the authCode query parameter, and it is
        // sent to the server as the nonce.
        val authCode = this.intent.data?.getQueryParameter("authCode")
        if (authCode == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType("return_data_auth_code_is_null", "return_data_auth_code_is_null")
            returnResult(
                PaymentException(ErrorCode.PAYMENT_FAILED, getString(R.string.page_purchase_on_payment_failed))
            )
        } else {
            lifecycleScope.launch {
                TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
                // Holds null on success. Otherwise it holds a PaymentException built from the
                // server's error, or whatever the request threw. A response whose params are null
                // counts as success.
                val error: Throwable? = try {
                    val response = PaymentNet.ordersV2.authorize<
                            ORDERS.AUTHORIZE.REQUEST.PARAMS.ALIPAYPLUS,
                            ORDERS.AUTHORIZE.RESPONSE.PARAMS.ALIPAYPLUS
                            >(
                        orderId!!,
                        ORDERS.AUTHORIZE.REQUEST.PARAMS.ALIPAYPLUS().apply {
                            this.nonce = authCode
                        }
                    )
                    val params = response.params
                    if (params?.error != null) {
                        PaymentException(ErrorCode.PAYMENT_FAILED, Alipay.explain(params.error ?: ""))
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    report(e)
                    e
                }
                if (error != null) {
                    TapPaymentTechnologyTrack.PaymentDuration.endType("confirm_error", error.message ?: "")
                }
                // Finishing must happen on the main thread, so the result is handed back there
                // from the coroutine.
                withContext(Dispatchers.Main) {
                    returnResult(error)
                }
            }
        }
    }

    /**
     * Waits one second and starts checkout only if the activity is still in the foreground at that
     * point.
     */
    private fun processCheckOut() {
        val activity = this
        val handler = Handler(mainLooper)
        handler.postDelayed({
            if (!isPause) {
                lifecycleScope.launch {
                    activity.checkOut()
                }
            }
        }, 1000)
    }

    /**
     * The result code is always RESULT_OK. The caller tells the outcomes apart by the "error"
     * extra, which is null on success and the Throwable otherwise.
     */
    fun returnResult(result: Throwable?) {
        val resultIntent = Intent()
        resultIntent.putExtra("error", result)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {
        private const val TAG = "AlipayPlusActivity"
    }
}
