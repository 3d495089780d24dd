/*
 * Runs a PayPal checkout through the Braintree SDK for one order and hands the outcome back to the
 * caller as an activity result. onCreate takes the order id and client token from the intent or
 * saved state, builds the Braintree and PayPal clients, and starts tokenization only when the
 * intent carries the "launch" flag. The PayPal listener callbacks either map a cancel to a
 * PaymentException or post the returned nonce to the order authorize endpoint. Every outcome goes
 * through returnResult, which finishes the activity a moment later.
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
import com.braintreepayments.api.UserCanceledException
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.third.Braintree
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import kotlinx.coroutines.launch

internal class BraintreeCheckOutActivity : AppCompatActivity(), PayPalListener {
    /**
     * Set only from starting tokenization in onCreate until the next onPause; while it is true, a
     * UserCanceledException is ignored instead of ending the activity.
     */
    private var lanuch: Boolean = false

    private var orderId: String? = null
    private var token: String? = null

    private var braintreeClient: BraintreeClient? = null
    private var paypalClient: PayPalClient? = null

    /**
     * The result code is RESULT_OK in every case; callers tell success from failure by whether the
     * "error" extra is null. Finishing is posted 200 ms later on the main looper.
     */
    private fun returnResult(result: Throwable?) {
        val data = Intent()
        data.putExtra("error", result)
        setResult(RESULT_OK, data)
        Handler(mainLooper).postDelayed({ finish() }, 200L)
    }

    /**
     * The SDK's locale list is applied before super so this activity's resources resolve in it;
     * from API 24 the whole list is set, and before that only its first entry.
     */
    override fun attachBaseContext(newBase: Context) {
        val config = newBase.resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(TapSDKManager.localeList.unwrap() as LocaleList)
        } else {
            config.setLocale(TapSDKManager.localeList[0])
        }
        newBase.resources.updateConfiguration(config, newBase.resources.displayMetrics)

        super.attachBaseContext(newBase)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        //禁用返回键
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Intent extras win, and saved state fills in when the activity is recreated without them.
        orderId = intent.extras?.getString("order") ?: savedInstanceState?.getString("order")
        token   = intent.extras?.getString("token") ?: savedInstanceState?.getString("token")

        // Missing either value ends the activity with PAYMENT_FAILED before any client is built.
        if (orderId == null || token == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "payment_activity_intent_data_null",
                "payment_activity_intent_data_null, ${if(orderId == null) "orderId is null" else ""}, ${if(token == null) "token is null" else ""}"
            )
            val code = ErrorCode.PAYMENT_FAILED
            val exception = PaymentException(code, "order or token is null")
            returnResult(exception)
            return
        }
        TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()

        braintreeClient = BraintreeClient(this, token!!)
        braintreeClient!!.invalidateClientToken()
        paypalClient = PayPalClient(this, braintreeClient!!)
        paypalClient!!.setListener(this)

        // The flag is removed after use so a later read of this same intent does not start
        // tokenization again.
        if (intent.extras?.getBoolean("launch") == true) {
            lanuch = true
            intent.removeExtra("launch")

            val params = PayPalCheckoutRequest("0.99")
            params.setCurrencyCode("USD")

            paypalClient?.tokenizePayPalAccount(this, params)
        }
    }

    /**
     * setIntent makes later intent reads see the newest intent rather than the launching one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
        }
    }

    /**
     * After a pause, a cancel is no longer ignored and ends the activity as PAYMENT_CANCEL.
     */
    override fun onPause() {
        super.onPause()
        lanuch = false
    }

    /**
     * Errors other than a cancel are returned unchanged; a cancel while lanuch is set returns with
     * no result and the activity stays open.
     */
    override fun onPayPalFailure(error: Exception) {
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()

        var exception: Throwable = error
        if (error is UserCanceledException) {
            if (lanuch) {
                return
            }
            TapPaymentTechnologyTrack.PaymentDuration.endType(
                "user_cancel_purchase", error.message ?: ""
            )
            val code = ErrorCode.PAYMENT_CANCEL
            exception = PaymentException(code, "onPayPalFailure: UserCanceledException")
        }

        returnResult(exception)
    }

    override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
        TapPaymentTechnologyTrack.PaymentDuration.returnUrlTime()

        // Runs in lifecycleScope, so the authorize call is cancelled if the activity is destroyed
        // first.
        this.lifecycleScope.launch {
            var exception: Throwable?
            TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
            try {
                val response = PaymentNet.post<ORDERS.AUTHORIZE.REQUEST<ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE>, ORDERS.AUTHORIZE.RESPONSE<ORDERS.AUTHORIZE.RESPONSE.PARAMS.BRAINTREE>>(
                    url = PaymentNet.CONFIG.ORDERSV2.AUTHORIZE,
                    request = ORDERS.AUTHORIZE.REQUEST<ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE>().apply {
                        id = orderId!!
                        params = ORDERS.AUTHORIZE.REQUEST.PARAMS.BRAINTREE().apply {
                            nonce = payPalAccountNonce.string
                        }
                    },
                    retry = 3,
                    cause = ErrorCode.ORDER_NOT_APPROVED
                )
                // A response with no error leaves exception null, which returnResult reports as
                // success.
                exception = response.params?.error?.let {
                    val code = ErrorCode.PAYMENT_FAILED
                    PaymentException(code, Braintree.explain(this@BraintreeCheckOutActivity, it))
                }
            } catch (error: Throwable) {
                // Any thrown error, network failures included, is reported and returned as-is.
                exception = error
                report(error)
            }
            // Duration tracking is closed here only on failure.
            if (exception != null) {
                TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
                TapPaymentTechnologyTrack.PaymentDuration.endType("confirm_error", exception.message ?: "")
            }
            returnResult(exception)
        }
    }

    /**
     * Saved so onCreate can restore both values after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("order", orderId)
        outState.putString("token", token)
    }
}
