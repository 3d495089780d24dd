// Stand-in for the TapTap payment API's TapPaymentResult (payment api, not served): a response code with
// an optional message for developers.
package com.taptap.payment.api.bean

class TapPaymentResult @JvmOverloads constructor(
    val responseCode: TapPaymentResponseCode,
    val debugMessage: String? = null
) {
    override fun toString(): String = "TapPaymentResult(responseCode=$responseCode, debugMessage=$debugMessage)"
}
