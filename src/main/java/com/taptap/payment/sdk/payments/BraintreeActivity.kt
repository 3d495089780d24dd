/*
 * Runs a PayPal payment through Braintree for one order and hands the outcome back to the calling
 * activity. onCreate reads the order id, client token, method type, amount and currency, builds
 * the Braintree and PayPal clients, and starts tokenization only when the launch extra is true.
 * The PayPal listener callbacks either post the returned nonce to the authorize endpoint with
 * retries, or turn the failure into an error. Each path that reports a result goes through
 * returnResult, which stores the error (null on success) and finishes the activity. The lanuch
 * field links the start in onCreate to cancel handling in onPayPalFailure.
 */
package com.taptap.payment.sdk.payments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalCheckoutRequest
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalListener
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.UserCanceledException
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.third.Braintree
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BraintreeActivity : AppCompatActivity() , PayPalListener {
    private var orderId: String? = null
    private var token: String? = null
    private var methodType: String? = null
    private var amount: String? = null
    private var currencyCode: String? = null
    private var braintreeClient: BraintreeClient? = null
    private var paypalClient: PayPalClient? = null
    /**
     * Set when onCreate starts a flow and cleared by the next onPause; while it is true, a user
     * cancel is ignored instead of ending the activity.
     */
    private var lanuch = false

    override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the whole SDK locale list is applied; older versions take only its first
            // locale.
            configuration.setLocales(TapSDKManager.localeList.unwrap() as LocaleList)
        } else {
            configuration.setLocale(TapSDKManager.localeList[0])
        }
        // The base context's resources are changed before super.attachBaseContext, so the activity
        // starts with the SDK locale.
        newBase.resources.updateConfiguration(configuration, newBase.resources.displayMetrics)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intent extras win over saved state. onSaveInstanceState stores only order and token, so
        // methodType, amount and currencyCode come from the intent alone.
        orderId = intent.extras?.getString("order") ?: savedInstanceState?.getString("order")
        token = intent.extras?.getString("token") ?: savedInstanceState?.getString("token")
        methodType = intent.extras?.getString("methodType") ?: savedInstanceState?.getString("methodType")
        amount = intent.extras?.getString("amount") ?: savedInstanceState?.getString("amount")
        currencyCode = intent.extras?.getString("currencyCode") ?: savedInstanceState?.getString("currencyCode")
        // No client can be built without an order or a token, so the missing fields are recorded
        // and a PAYMENT_FAILED result is returned at once.
        if (orderId == null || token == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType("payment_activity_intent_data_null", "payment_activity_intent_data_null, ${if (orderId == null) "orderId is null" else ""}, ${if (token == null) "token is null" else ""}")
            returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, "order or token is null"))
            return
        }
        TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
        braintreeClient = BraintreeClient(this, token!!)
        braintreeClient!!.invalidateClientToken()
        paypalClient = PayPalClient(this, braintreeClient!!)
        paypalClient!!.setListener(this)
        // Only a launch extra of true starts a flow. A checkout needs both the CHECKOUT_PAYMENT
        // type and an amount; any other case sends a vault request.
        if (intent?.extras?.getBoolean("launch") == true) {
            lanuch = true
            intent.removeExtra("launch")
            if (methodType == "CHECKOUT_PAYMENT" && amount != null) {
                val request = PayPalCheckoutRequest(amount!!)
                // The currency falls back to USD when no currencyCode is passed.
                request.setCurrencyCode(currencyCode ?: "USD")
                paypalClient?.tokenizePayPalAccount(this, request)
            } else {
                paypalClient?.tokenizePayPalAccount(this, PayPalVaultRequest())
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Replacing the stored intent makes later reads of intent see the newest extras.
            this.setIntent(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // After the activity has paused once, a later cancel counts as a real user cancel.
        lanuch = false
    }

    override fun onPayPalFailure(error: Exception) {
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()
        var ret: Throwable = error
        // A cancel while lanuch is still set is dropped and no result is set. Otherwise it becomes
        // PAYMENT_CANCEL. Every other error is returned unchanged.
        if (error is UserCanceledException) {
            if (lanuch) {
                return
            }
            TapPaymentTechnologyTrack.PaymentDuration.endType("user_cancel_purchase", error.message ?: "")
            ret = PaymentException(ErrorCode.PAYMENT_CANCEL, "onPayPalFailure: UserCanceledException")
        }
        returnResult(ret)
    }

    override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()
        lifecycleScope.launch {
            var exception: Throwable? = null
            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
            try {
                val orderId = orderId!!
                val params = ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE()
                params.nonce = payPalAccountNonce.string
                // The delay doubles after each failed attempt, capped at 5000 ms: 1000, 2000 and
                // 4000 ms. That allows at most four posts with about 7 seconds of waiting.
                var retryDelay = 1000L
                // retried while the network fails or the order is not approved yet, then one last attempt
                val ret: ORDERS.AUTHORIZE.RESPONSE<ORDERS.AUTHORIZE.RESPONSE.PARAMS.BRAINTREE> = run retry@{
                    // A successful post returns its response straight out of the run block. Only a
                    // PaymentException with NETWORK_ERROR or ORDER_NOT_APPROVED is retried;
                    // anything else reaches the outer catch.
                    repeat(3) {
                        try {
                            return@retry PaymentNet.post(
                                PaymentNet.CONFIG.ORDERSV2.AUTHORIZE,
                                ORDERS.AUTHORIZE.REQUEST<ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE>().also {
                                    it.id = orderId
                                    it.params = params
                                }
                            )
                        } catch (t: Throwable) {
                            if (t !is PaymentException) {
                                throw t
                            }
                            if (t.code != ErrorCode.NETWORK_ERROR && t.code != ErrorCode.ORDER_NOT_APPROVED) {
                                throw t
                            }
                        }
                        delay(retryDelay)
                        retryDelay = (retryDelay * 2.0).toLong().coerceAtMost(5000L)
                    }
                    // The last post has no catch of its own, so any failure here goes to the outer
                    // catch whatever its code.
                    PaymentNet.post(
                        PaymentNet.CONFIG.ORDERSV2.AUTHORIZE,
                        ORDERS.AUTHORIZE.REQUEST<ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE>().also {
                            it.id = orderId
                            it.params = params
                        }
                    )
                }
                // A response that carries an error counts as a failure even though the request
                // succeeded, and Braintree.explain builds its message.
                val error = ret.params?.error
                if (error != null) {
                    exception =
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            Braintree.explain(this@BraintreeActivity, error)
                        )
                }
            } catch (t: Throwable) {
                t.report()
                exception = t
            }
            // Only failures record the confirm response time and an end type; on success, null is
            // passed to returnResult.
            if (exception != null) {
                TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
                TapPaymentTechnologyTrack.PaymentDuration.endType("confirm_error", exception.message ?: "")
            }
            returnResult(exception)
        }
    }

    /**
     * The result code is always RESULT_OK, so callers tell success from failure by whether the
     * error extra is null. The activity finishes 200 ms after the result is set.
     */
    private fun returnResult(result: Throwable?) {
        val intent = Intent()
        intent.putExtra("error", result)
        setResult(RESULT_OK, intent)
        Handler(mainLooper).postDelayed({
            finish()
        }, 200)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only order and token survive recreation.
        outState.putString("order", orderId)
        outState.putString("token", token)
    }

    /**
     * Back presses are ignored, so the user cannot leave with the back key while a payment is in
     * progress.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // disabled
    }
}
