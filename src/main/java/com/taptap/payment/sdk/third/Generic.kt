/*
 * Resolves the same error codes as Alipay.explain to the same alipay_* string resources, but
 * through a Context passed in by the caller. Because the lookup does not depend on shared state,
 * it always returns a localized string and never returns the raw code.
 */
package com.taptap.payment.sdk.third

import android.content.Context
import com.taptap.payment.sdk.R

class Generic {

    companion object {
        private const val TAG = "Generic"

        fun explain(context: Context, error: String): String {
            // The when yields only a resource id, and getString resolves it once, so adding a code
            // means adding one branch that returns an R.string id.
            return context.getString(
                when(error) {
                    // Payment Limit Exceeded
                    "PAYMENT_COUNT_EXCEED_LIMIT" -> {
                        R.string.alipay_payment_error_account_transaction_limit_exceeded
                    }
                    // Risk Control Unable to Pass
                    "USER_PAYMENT_VERIFICATION_FAILED" -> {
                        R.string.alipay_payment_error_account_anomaly
                    }
                    // Abnormal Transaction Status
                    "USER_STATUS_ABNORMAL" -> {
                        R.string.alipay_payment_error_account_anomaly
                    }
                    // User payment limit exceeded
                    "USER_AMOUNT_EXCEED_LIMIT" -> {
                        R.string.alipay_payment_error_account_transaction_limit_exceeded
                    }
                    // Insufficient balance
                    "USER_BALANCE_NOT_ENOUGH" -> {
                        R.string.alipay_payment_error_balance_is_insufficient
                    }
                    // Risk control rejection
                    "RISK_REJECT" -> {
                        R.string.alipay_payment_error_account_anomaly
                    }
                    // Real-time single limit exceeded
                    "PAYMENT_AMOUNT_EXCEED_LIMIT" -> {
                        R.string.alipay_payment_error_account_transaction_limit_exceeded
                    }
                    // Personal certification information does not meet the requirements
                    "USER_KYC_NOT_QUALIFIED" -> {
                        R.string.alipay_payment_error_account_anomaly
                    }

                    else -> {
                        // Matching is exact and case-sensitive, so "risk_reject" or a code with
                        // surrounding spaces lands here and shows the generic payment-failed text.
                        R.string.page_purchase_on_payment_failed
                    }
                }
            )
        }
    }

}
