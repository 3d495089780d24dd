/*
 * Records the purchase-confirmation response time, then passes the possibly null authorization
 * error to returnResult.
 */
package com.taptap.payment.sdk.payments

import com.taptap.payment.track.TapPaymentTechnologyTrack

internal fun GenericActivity.returnAutoDebitAddResult(authorizeError: Throwable?) {
    TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
    returnResult(authorizeError)
}
