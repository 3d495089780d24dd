/*
 * Runs a payment through a generic provider by creating an order with an app-specific return URL,
 * then opening GenericActivity with the URL from the order and suspending until that activity
 * reports back. register must run first with a Fragment, because it sets the Activity context, the
 * Intent and the launcher that the other methods use. The launcher callback completes a shared
 * CompletableDeferred that processPayment awaits and maps to PaymentException codes.
 * preparePayment cancels and replaces that deferred before each payment.
 */
package com.taptap.payment.sdk.payments

import android.app.Activity
import android.content.Context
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
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.third.Generic
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class GenericPayment : IPayment<ORDERS.PARAMS.GENERIC.CONTENT> {

    private lateinit var context: Activity
    private lateinit var intent: Intent

    var launcher: ActivityResultLauncher<Intent>? = null

    /**
     * Written by the launcher callback and read by processPayment; a null result means the
     * activity returned RESULT_OK with no error extra.
     */
    private var asyncResult: CompletableDeferred<Throwable?> = CompletableDeferred()

    override fun getProvider(): String {
        return PROVIDER
    }

    override fun preparePayment() {
        super.preparePayment()
        // Cancelling the old deferred makes any coroutine still awaiting it get a
        // CancellationException, which processPayment reports as PAYMENT_CANCEL.
        asyncResult.cancel()
        asyncResult = CompletableDeferred()
    }

    override suspend fun createPurchase(
        productId: String,
        method: METHOD,
        price: PRICE,
        extra: String?
    ): ORDERS.RESPONSE<ORDERS.PARAMS.GENERIC.CONTENT> {
        val params = ORDERS.PARAMS.GENERIC.PARAMS()
        // context is lateinit, so this throws UninitializedPropertyAccessException if register has
        // not run yet.
        params.returnUrl = RESULT_URL(context)
        params.method = method.method

        // Request creation, retries on network errors and response handling are done by PaymentNet
        return PaymentNet.ordersV2.create(
            productId,
            method.provider,
            method.method,
            method.type.name,
            method.methodHash,
            price,
            extra = extra,
            params = params
        )
    }

    override suspend fun processPayment(
        purchase: PURCHASE,
        content: Any?,
        method: METHOD,
    ) {
        if (content !is ORDERS.PARAMS.GENERIC.CONTENT) {
            throw PaymentException(
                ErrorCode.PAYMENT_PARAMS_ERROR,
                "Generic CONTENT is null, method: $method"
            )
        }
        // A provider error ends the duration track with type provider_error and fails before any
        // activity is launched.
        if (content.error != null) {
            TapPaymentTechnologyTrack.PaymentDuration.endType("provider_error",content.error?:"")
            val msg = Generic.explain(context, content.error!!)
            throw PaymentException(ErrorCode.PAYMENT_FAILED, msg)
        }

        val url = content.get()
            ?: throw PaymentException(ErrorCode.PAYMENT_FAILED, "Generic open_url is null")

        launcher?.let {
            intent.putExtra(ARG_URL_KEY, url)
            intent.putExtra(ARG_ORDER_KEY, purchase.id)
            intent.putExtra(ARG_METHOD_KEY, method.method)
            // An auth code is requested only for AUTO_DEBIT_ADD methods.
            intent.putExtra(ARG_NEED_AUTH_CODE_KEY, method.type == METHOD.TYPE.AUTO_DEBIT_ADD)
            it.launch(intent)
        }

        withContext(Dispatchers.IO) {
            try {
                // Suspends until the launcher callback completes the deferred or preparePayment
                // cancels it.
                val throwable = asyncResult.await()

                // clearLauncher is posted to the main dispatcher, not run on the IO context this
                // block uses.
                MainScope().launch {
                    this@GenericPayment.clearLauncher()
                }

                // The branches are checked in order, so a UserCanceledException is reported as a
                // cancel even if it is also a BraintreeException.
                when (throwable) {
                    is UserCanceledException -> throw PaymentException(ErrorCode.PAYMENT_CANCEL, throwable.message?:"")
                    is BraintreeException -> throw PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message?:"")
                    is PaymentException -> throw throwable
                    null -> {}
                    else -> throw PaymentException(ErrorCode.PAYMENT_FAILED, throwable.message?:"")
                }
            } catch (e: CancellationException) {
                // This covers cancellation of asyncResult and of the calling coroutine, and both
                // become PAYMENT_CANCEL.
                throw PaymentException(ErrorCode.PAYMENT_CANCEL, "GenericPayment CancellationException")
            }
        }
    }

    override fun register(fragment: Fragment) {
        // requireActivity throws if the fragment is not attached.
        this.context = fragment.requireActivity()
        register(fragment as ActivityResultCaller)
    }

    private fun register(caller: ActivityResultCaller) {
        intent = Intent(context, GenericActivity::class.java)
        // AndroidX requires this registration before the fragment reaches STARTED.
        launcher = caller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val error = result.data?.getSerializableExtra(ARG_ERROR_KEY) as? Throwable
            // Any other result code, such as RESULT_CANCELED from a back press, ignores the error
            // extra and completes with PAYMENT_CANCEL.
            if (result.resultCode == Activity.RESULT_OK) {
                asyncResult.complete(error)
            } else {
                asyncResult.complete(PaymentException(ErrorCode.PAYMENT_CANCEL, "Result not ok"))
            }
        }
    }


    companion object {
        const val TAG = "GenericPayment"
        const val PROVIDER = "generic"

        fun RESULT_URL(context: Context): String = "com.taptap." + "payment" + "://" + context.packageName + "/generic/result"

        /**
         * The keys for the extras put into the launch intent; ARG_ERROR_KEY is read back from the
         * result data.
         */
        const val ARG_URL_KEY = "url"
        const val ARG_ORDER_KEY = "order"
        const val ARG_METHOD_KEY = "method"
        const val ARG_ERROR_KEY = "error"
        const val ARG_NEED_AUTH_CODE_KEY = "needAuthCode"
    }
}
