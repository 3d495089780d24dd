/*
 * Records the purchase response time, then passes any authorization error to returnResult.
 */
package com.taptap.payment.sdk.payments

import com.taptap.payment.track.TapPaymentTechnologyTrack

internal fun AlipayPlusActivity.returnAutoDebitResult(authorizeError: Throwable?) {
    //完毕支付用时统计
    TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
    returnResult(authorizeError)
}
