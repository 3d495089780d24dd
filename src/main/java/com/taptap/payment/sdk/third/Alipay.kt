/*
 * Maps Alipay error codes to localized messages, using the Android context held by TapSDKManager.
 * If that context is null when explain is called, the raw error code is returned unchanged.
 * Otherwise every listed code resolves to one of three texts: transaction limit exceeded, account
 * anomaly, or insufficient balance. Any other code gets the generic payment-failed text.
 */
package com.taptap.payment.sdk.third

import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.service.TapSDKManager

class Alipay {

    companion object {
        private const val TAG = "Alipay"

        fun explain(error: String): String {
            // Starts as null so the return statement can tell whether the context-dependent lookup
            // ran at all.
            var description: String? = null

            // The block runs only when a context is available at call time, and every when branch
            // assigns a string.
            TapSDKManager.context?.let { context ->
                description = when (error) {
                    // Payment Limit Exceeded
                    "PAYMENT_COUNT_EXCEED_LIMIT" -> {
                        context.getString(R.string.alipay_payment_error_account_transaction_limit_exceeded)
                    }
                    // Risk Control Unable to Pass
                    "USER_PAYMENT_VERIFICATION_FAILED" -> {
                        context.getString(R.string.alipay_payment_error_account_anomaly)
                    }
                    // Abnormal Transaction Status
                    "USER_STATUS_ABNORMAL" -> {
                        context.getString(R.string.alipay_payment_error_account_anomaly)
                    }
                    // User payment limit exceeded
                    "USER_AMOUNT_EXCEED_LIMIT" -> {
                        context.getString(R.string.alipay_payment_error_account_transaction_limit_exceeded)
                    }
                    // Insufficient balance
                    "USER_BALANCE_NOT_ENOUGH" -> {
                        context.getString(R.string.alipay_payment_error_balance_is_insufficient)
                    }
                    // Risk control rejection
                    "RISK_REJECT" -> {
                        context.getString(R.string.alipay_payment_error_account_anomaly)
                    }
                    // Real-time single limit exceeded
                    "PAYMENT_AMOUNT_EXCEED_LIMIT" -> {
                        context.getString(R.string.alipay_payment_error_account_transaction_limit_exceeded)
                    }
                    // Personal certification information does not meet the requirements
                    "USER_KYC_NOT_QUALIFIED" -> {
                        context.getString(R.string.alipay_payment_error_account_anomaly)
                    }

                    else -> {
                        context.getString(R.string.page_purchase_on_payment_failed)
                    }
                }
            }


            // The raw code is returned only when there was no context, e.g. "RISK_REJECT" with no
            // context returns "RISK_REJECT".
            return description ?: error
        }
    }

}
