/*
 * A payment runs in order: register stores the activity, builds the StripeActivity intent and
 * registers the launcher; preparePayment replaces the deferred; createPurchase creates the server
 * order; processPayment checks the client secret and publishable key, builds
 * ConfirmPaymentIntentParams for the chosen method, marks the open time and passes the params, key
 * and purchase to stripePayAwait. stripeIntent and asyncResult are internal, so code elsewhere in
 * the module can use them.
 */
package com.taptap.payment.sdk.payments

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PROVIDER_PARAMS
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.CompletableDeferred

/**
 * Card payments through Stripe: the order's payment intent (from create-order) is confirmed in
 * StripeActivity with a new card (METHOD.STRIPE.NEW), a saved card (METHOD.STRIPE.CARD) or the
 * intent's own method; the activity's result completes asyncResult.
 */
class StripePayment : IPayment<ORDERS.PARAMS.STRIPE> {

    var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * Built by register from the activity stored there.
     */
    internal lateinit var stripeIntent: Intent
    private lateinit var context: Activity

    /** The publishable key from get-params, used when the order does not carry one. */
    private var publishableKey: String? = null

    /**
     * Completed by the launcher callback: null when the activity reports success, otherwise the
     * error; preparePayment cancels it and makes a new one.
     */
    internal var asyncResult: CompletableDeferred<Throwable?> = CompletableDeferred()

    override fun getProvider(): String = PROVIDER

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling releases any coroutine still waiting on the previous payment before the next
        // one starts.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override fun setParams(params: PROVIDER_PARAMS.PARAMS) {
        publishableKey = params.publishableKey
    }

    override suspend fun createPurchase(
        productId: String,
        method: METHOD,
        price: PRICE,
        extra: String?
    ): ORDERS.RESPONSE<ORDERS.PARAMS.STRIPE> =
        PaymentNet.ordersV2.create<String, ORDERS.PARAMS.STRIPE>(
            productId,
            method.provider,
            method.method,
            method.type.name,
            method.methodHash,
            price,
            extra = extra
        )

    override suspend fun processPayment(purchase: PURCHASE, content: Any?, method: METHOD) {
        if (content !is ORDERS.PARAMS.STRIPE) {
            throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Stripe CONTENT is null, method: ${method.method}")
        }
        // The payment intent's client secret names the Stripe payment intent to confirm; each
        // branch below needs it.
        val clientSecret = content.paymentIntent
            ?: throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Stripe payment_intent is null")
        // The order's key comes first, and the get-params key from setParams is the fallback.
        val key = content.publishableKey ?: publishableKey
            ?: throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Stripe publishable_key is null")

        // NEW makes a card payment method from the entered card details, CARD confirms with a
        // saved method id, and any other method confirms the intent with the method it already
        // carries.
        val intentParams = when (method) {
            is METHOD.STRIPE.NEW -> {
                val card = method.params
                    ?: throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Stripe card params is null")
                ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                    PaymentMethodCreateParams.createCard(card),
                    clientSecret
                )
            }
            is METHOD.STRIPE.CARD -> {
                val id = method.params.id
                    ?: throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Stripe payment_method_id is null")
                ConfirmPaymentIntentParams.createWithPaymentMethodId(id, clientSecret)
            }
            else -> ConfirmPaymentIntentParams.create(clientSecret)
        }
        // Marks in the duration track the moment the payment is handed over.
        TapPaymentTechnologyTrack.PaymentDuration.openUrlTime()
        stripePayAwait(intentParams, key, purchase)
    }

    override fun register(fragment: Fragment) {
        context = fragment.requireActivity()
        register(fragment as ActivityResultCaller)
    }

    private fun register(caller: ActivityResultCaller) {
        stripeIntent = Intent(context, StripeActivity::class.java)
        // The callback arrives on the main thread and turns the activity's result into the
        // deferred's value.
        launcher = caller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val error = result.data?.getSerializableExtra(StripeActivity.ARG_ERROR_KEY) as? Throwable
            // The error extra is read under StripeActivity.ARG_ERROR_KEY and only counts with
            // RESULT_OK; any other result code completes with a PAYMENT_CANCEL exception.
            if (result.resultCode == Activity.RESULT_OK) {
                asyncResult.complete(error)
            } else {
                asyncResult.complete(PaymentException(ErrorCode.PAYMENT_CANCEL, "Result not ok"))
            }
        }
    }

    companion object {
        const val TAG = "StripePayment"
        const val PROVIDER = "stripe"
    }
}
