package com.taptap.payment.sdk.exception

/**
 * A purchase failure that is neither a PaymentException nor a parse error, kept with the code it is
 * reported under.
 */
class OtherException(
    val erroCode: ErrorCode,
    val mMessage: String
) : Exception(mMessage) {
    override fun toString(): String = "OtherException(code=$erroCode, message=$mMessage)"
}
