/*
 * Suspends until the Stripe screen reports back. It launches stripeIntent carrying the params,
 * key, launch flag and purchase id, then awaits asyncResult. After that it unregisters and clears
 * the launcher on the main scope, and rethrows any error returned.
 */
package com.taptap.payment.sdk.payments

import com.stripe.android.model.ConfirmPaymentIntentParams
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.PURCHASE
import java.util.concurrent.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Throws(PaymentException::class)
internal suspend fun StripePayment.stripePayAwait(intentParams: ConfirmPaymentIntentParams, key: String, purchase: PURCHASE) {

    launcher?.launch(stripeIntent.apply {
        putExtra(StripeActivity.ARG_PARAMS_KEY, intentParams)
        putExtra(StripeActivity.ARG_TOKEN_KEY, key)
        putExtra(StripeActivity.ARG_LAUNCH_KEY, true)
        putExtra(StripeActivity.ARG_ORDER_ID_KEY, purchase.id)
    })
    try {
        val error = asyncResult.await()
        MainScope().launch { // unregister launcher
            launcher?.unregister()
            launcher = null
        }
        error?.let { throw it }
    } catch (e: CancellationException) {
        throw PaymentException(ErrorCode.PAYMENT_CANCEL, "StripePayment CancellationException")
    }
}
