/*
 * Runs a Stripe payment confirmation screen. onCreate reads the publishable key and order id from
 * the launching intent, or from saved state if the intent lacks them. It then builds a
 * PaymentLauncher and, when the launch flag is set, confirms the passed
 * ConfirmPaymentIntentParams. The launcher callback turns each PaymentResult into null or a
 * PaymentException and records a tracking end type. returnResult then hands that value back under
 * ARG_ERROR_KEY and finishes. The companion keys are the extras contract shared with the caller
 * that builds the intent.
 */
package com.taptap.payment.sdk.payments

import android.content.Intent
import android.os.Bundle
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.core.exception.APIException
import com.stripe.android.core.exception.RateLimitException
import com.stripe.android.exception.CardException
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.payments.paymentlauncher.PaymentLauncher
import com.stripe.android.payments.paymentlauncher.PaymentResult
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.BaseActivity
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.third.explain
import com.taptap.payment.track.TapPaymentTechnologyTrack

class StripeActivity : BaseActivity() {

    private lateinit var launcher: PaymentLauncher
    private var publishableKey: String? = null
    private var orderId: String? = null

    private fun onPaymentResult(paymentResult: PaymentResult) {
        // payError stays null only for Completed. Failed and Canceled both produce a
        // PaymentException, so a null error extra is the only sign of success.
        val payError = when (paymentResult) {
            is PaymentResult.Completed -> {
                // Payment succeeded
                null
            }
            is PaymentResult.Failed -> {
                val throwable = paymentResult.throwable
                val msg = throwable.message ?: ""
                // The first matching branch wins. Any throwable that matches none of the listed
                // types is reported as INTERNAL_SERVER_ERROR with a fixed string resource.
                val errorPair = when (throwable) {
                    is CardException -> {
                        TapPaymentTechnologyTrack.PaymentDuration.endType("stripe_card_error", msg)
                        // Card and API errors take their message from explain rather than from a
                        // fixed resource string like the network, rate-limit and fallback
                        // branches.
                        ErrorCode.PAYMENT_FAILED to throwable.explain(this)
                    }

                    is APIConnectionException -> {
                        TapPaymentTechnologyTrack.PaymentDuration.endType("STRIPE_API_CONNECTION_ERROR", msg)
                        ErrorCode.NETWORK_ERROR to getString(R.string.page_purchase_on_network_error)
                    }

                    is RateLimitException -> {
                        TapPaymentTechnologyTrack.PaymentDuration.endType("STRIPE_RATE_LIMIT_ERROR", msg)
                        ErrorCode.PAYMENT_TOO_MANY_REQUEST to getString(R.string.page_purchase_on_too_many_request)
                    }

                    is APIException -> {
                        TapPaymentTechnologyTrack.PaymentDuration.endType("STRIPE_API_ERROR", msg)
                        ErrorCode.PAYMENT_FAILED to throwable.explain(this)
                    }

                    else -> {
                        TapPaymentTechnologyTrack.PaymentDuration.endType("STRIPE_INTERNAL_SERVER_ERROR", msg)
                        ErrorCode.INTERNAL_SERVER_ERROR to getString(R.string.page_purchase_on_internal_server_error)
                    }
                }
                PaymentException(errorPair.first, errorPair.second)
            }
            is PaymentResult.Canceled -> {
                TapPaymentTechnologyTrack.PaymentDuration.endType("user_cancel_purchase", "user_cancel_purchase")
                // A cancel carries an empty message, unlike the launch-time failures, which name
                // the missing value.
                PaymentException(ErrorCode.PAYMENT_CANCEL, "")
            }
        }
        returnResult(payError)
    }

    /**
     * Success and failure both finish with RESULT_OK. The caller learns the outcome only from the
     * ARG_ERROR_KEY extra, which is null on success.
     */
    private fun returnResult(error: Throwable?) {
        val intent = Intent()
        intent.putExtra(ARG_ERROR_KEY, error)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Back does nothing here, so the user cannot close the screen through Back before a result has
     * been set.
     */
    override fun onBackPressed() {
        // ignore
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
        // Intent extras take priority. The saved bundle is read only when the intent carries no
        // value for the key.
        publishableKey = intent?.extras?.getString(ARG_TOKEN_KEY) ?: savedInstanceState?.getString(ARG_TOKEN_KEY)
        orderId = intent?.extras?.getString(ARG_ORDER_ID_KEY) ?: savedInstanceState?.getString(ARG_ORDER_ID_KEY)
        val key = publishableKey
        // A missing key or order id ends the screen at once as a failure, before any launcher
        // exists.
        if (key == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType("stripe_publishable_key_is_null", "publishableKey is null")
            returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, "publishableKey is null"))
            return
        }

        if (orderId == null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType("stripe_publishable_key_is_null", "orderId is null")
            returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, "orderId is null"))
            return
        }
        // The launcher is created only once both values are present. On the early-return paths
        // above, this lateinit field is never assigned. Every outcome of a confirm arrives through
        // this callback.
        launcher = PaymentLauncher.create(this, key, null) {
            onPaymentResult(it)
        }
        // The confirm runs only while the launch flag is true. Without the flag the screen just
        // holds a launcher and waits.
        if (intent.extras?.getBoolean(ARG_LAUNCH_KEY) == true) {
            // Absent params end the screen as PAYMENT_FAILED before any confirm is attempted.
            val confirmPaymentIntentParams = intent.extras?.getParcelable<ConfirmPaymentIntentParams>(ARG_PARAMS_KEY) ?: run {
                TapPaymentTechnologyTrack.PaymentDuration.endType("stripe_data_is_null", "ConfirmPaymentIntentParams is null")
                returnResult(PaymentException(ErrorCode.PAYMENT_FAILED, "ConfirmPaymentIntentParams is null"))
                return
            }
            // The flag is cleared before confirming, so a later onCreate that reads this same
            // intent does not start a second confirm.
            intent.removeExtra(ARG_LAUNCH_KEY)
            launcher.confirm(confirmPaymentIntentParams)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_TOKEN_KEY, publishableKey)
    }

    companion object {
        /**
         * These string keys must match on both sides: the launching code puts extras under them
         * and this screen reads them back.
         */
        const val ARG_ERROR_KEY = "error"
        const val ARG_TOKEN_KEY = "token"
        const val ARG_PARAMS_KEY = "params"
        const val ARG_LAUNCH_KEY = "launch"
        const val ARG_ORDER_ID_KEY = "orderId"
    }
}
