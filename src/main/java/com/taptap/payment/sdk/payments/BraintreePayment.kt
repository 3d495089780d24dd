/*
 * A payment runs in order: register stores the fragment's activity, builds the BraintreeActivity
 * intent and registers the result launcher; preparePayment puts in a fresh deferred;
 * createPurchase creates the server order; processPayment checks the order content, fills the
 * intent, launches it and suspends until the launcher callback completes the deferred, then maps
 * that outcome to PaymentException codes.
 */
package com.taptap.payment.sdk.payments

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.braintreepayments.api.BraintreeException
import com.braintreepayments.api.UserCanceledException
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PROVIDER_PARAMS
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.third.Braintree
import com.taptap.payment.track.TapPaymentTechnologyTrack
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * PayPal through Braintree: create-order gives the order's client token; BraintreeActivity
 * tokenizes the PayPal account (checkout for CHECKOUT_PAYMENT, vault otherwise) and sends the nonce
 * to the payment server; its result completes asyncResult.
 */
class BraintreePayment : IPayment<ORDERS.PARAMS.BRAINTREE> {

    /**
     * Stays null until register runs; processPayment then skips the launch but still waits on
     * asyncResult.
     */
    var launcher: ActivityResultLauncher<Intent>? = null
    private lateinit var intent: Intent
    /**
     * Both are set by register; context is also read when the order carries a provider error.
     */
    private lateinit var context: Activity

    /** The client token from get-params, used when the order does not carry one. */
    private var clientToken: String? = null

    /**
     * Completed once per payment by the launcher callback: null on success, otherwise the error to
     * map.
     */
    private var asyncResult: CompletableDeferred<Throwable?> = CompletableDeferred()

    override fun getProvider(): String = PROVIDER

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred wakes any processPayment still awaiting it with a
        // CancellationException, which it reports as PAYMENT_CANCEL; the new deferred serves the
        // next launch.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override fun setParams(params: PROVIDER_PARAMS.PARAMS) {
        clientToken = params.clientToken
    }

    override suspend fun createPurchase(
        productId: String,
        method: METHOD,
        price: PRICE,
        extra: String?
    ): ORDERS.RESPONSE<ORDERS.PARAMS.BRAINTREE> =
        PaymentNet.ordersV2.create<String, ORDERS.PARAMS.BRAINTREE>(
            productId,
            method.provider,
            method.method,
            method.type.name,
            method.methodHash,
            price,
            extra = extra
        )

    override suspend fun processPayment(purchase: PURCHASE, content: Any?, method: METHOD) {
        if (content !is ORDERS.PARAMS.BRAINTREE) {
            throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Braintree CONTENT is null, method: ${method.method}")
        }
        // A provider error in the order response ends the duration track as provider_error and
        // fails before anything is launched.
        content.error?.let {
            TapPaymentTechnologyTrack.PaymentDuration.endType("provider_error", it)
            throw PaymentException(ErrorCode.PAYMENT_FAILED, Braintree.explain(context, it))
        }
        // The order's own token comes first; the get-params token from setParams is the fallback.
        val token = content.clientToken ?: clientToken
            ?: throw PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "Braintree client_token is null")

        // The extras are the activity's inputs; for example, an amount of 123450 becomes 12.3450,
        // rounded half up to "12.35".
        launcher?.let {
            intent.putExtra("order", purchase.id)
            intent.putExtra("token", token)
            intent.putExtra("methodType", method.type.name)
            // Amounts are kept in ten-thousandths of the currency unit; PayPal takes "12.34".
            intent.putExtra("amount", BigDecimal.valueOf(purchase.price.amount, 4).setScale(2, RoundingMode.HALF_UP).toPlainString())
            intent.putExtra("currencyCode", purchase.price.currency)
            intent.putExtra("launch", true)
            it.launch(intent)
        }

        // The result callback runs on the main thread, so the wait happens on IO and does not
        // block that thread.
        withContext(Dispatchers.IO) {
            try {
                val throwable = asyncResult.await()
                // unregisterLauncher is posted to a main scope as soon as a result arrives, before
                // the outcome is mapped.
                MainScope().launch { unregisterLauncher() }
                // UserCanceledException maps to PAYMENT_CANCEL; other Braintree errors and unknown
                // throwables map to PAYMENT_FAILED; a PaymentException passes through; null
                // returns normally, which means success.
                when (throwable) {
                    is UserCanceledException -> throw PaymentException(ErrorCode.PAYMENT_CANCEL, throwable.message ?: "")
                    is BraintreeException -> throw PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message ?: "")
                    is PaymentException -> throw throwable
                    null -> {}
                    else -> throw PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message ?: "")
                }
            } catch (e: CancellationException) {
                // This is reached when the deferred was cancelled by preparePayment or the waiting
                // coroutine was cancelled.
                throw PaymentException(ErrorCode.PAYMENT_CANCEL, "BraintreePayment CancellationException")
            }
        }
    }

    override fun register(fragment: Fragment) {
        context = fragment.requireActivity()
        // The fragment owns the launcher, so results come back to it; under the Activity Result
        // API this must run before the fragment is started.
        register(fragment as ActivityResultCaller)
    }

    private fun register(caller: ActivityResultCaller) {
        intent = Intent(context, BraintreeActivity::class.java)
        launcher = caller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val error = result.data?.getSerializableExtra("error") as? Throwable
            // The activity's error extra only counts with RESULT_OK; any other code, such as the
            // back press's RESULT_CANCELED, becomes a cancel.
            if (result.resultCode == Activity.RESULT_OK) {
                asyncResult.complete(error)
            } else {
                asyncResult.complete(PaymentException(ErrorCode.PAYMENT_CANCEL, "Result not ok"))
            }
        }
    }

    companion object {
        const val TAG = "BraintreePayment"
        const val PROVIDER = "braintree"
    }
}
