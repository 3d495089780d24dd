// Stand-in for the TapTap payment API's TapPaymentResponseCode (payment api, not served): the outcome
// codes the payment SDK reports to the game.
package com.taptap.payment.api.bean

enum class TapPaymentResponseCode(val value: Int) {
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    FEATURE_NOT_SUPPORTED(8),
    NETWORK_ERROR(12),
    ILLEGAL_ARGUMENT(13),
    RATE_LIMIT_EXCEEDED(14),
    PAYMENT_ALREADY_PAID(15),
    NOT_LOGIN(20),
    LOGIN_ERROR(21),
    LOGIN_CANCEL(22);
}
