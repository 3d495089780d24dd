package com.taptap.payment.sdk

/**
 * Module-wide switches of the payment SDK. debug turns on the HTTP client's full request logging;
 * it is read when the client is built.
 */
object TapPayment {
    @JvmStatic
    var debug: Boolean = false
}
