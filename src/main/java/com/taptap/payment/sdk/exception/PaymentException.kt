/*
 * Carries an ErrorCode with a message as an exception and converts both into the public
 * TapPaymentResult.
 */
package com.taptap.payment.sdk.exception

import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult

/**
 * 支付异常
 */
@Suppress("JoinDeclarationAndAssignment")
class PaymentException : Exception {

    /**
     * Only the throwable's message is kept, and it is empty when the throwable has none.
     */
    constructor(code: ErrorCode, error: Throwable) : this(code, error.message ?: ""){}

    constructor(code: ErrorCode, message: String): super(message)  {
        this.code = code
    }

    val code: ErrorCode

    override fun toString(): String {
        return "PaymentException(code=$code, message=$message)"
    }

    fun to(): TapPaymentResult {
        return TapPaymentResult(code.to(), message)
    }
}
