/*
 * Turns a Braintree error code into a localized message using the caller's Context. Only
 * "insufficient_funds" and "payment_failed" get their own texts; any other code, including an
 * empty string, gets the generic payment-failed text.
 */
package com.taptap.payment.sdk.third

import android.content.Context
import com.taptap.payment.sdk.R

class Braintree {

    companion object {
        private const val TAG = "Braintree"

        fun explain(context: Context, error: String): String {
            return context.getString(
                when (error) {
                    "insufficient_funds" -> {
                        R.string.braintree_paypal_payment_error_balance_is_insufficient
                    }
                    "payment_failed" -> {
                        R.string.braintree_paypal_payment_error_failed
                    }
                    else -> {
                        R.string.page_purchase_on_payment_failed
                    }
                }
            )
        }
    }

}
