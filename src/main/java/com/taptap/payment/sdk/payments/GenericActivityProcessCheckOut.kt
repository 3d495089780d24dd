/*
 * Records the purchase-confirmation response time, then calls returnResult with no error.
 */
package com.taptap.payment.sdk.payments

import com.taptap.payment.track.TapPaymentTechnologyTrack

internal fun GenericActivity.returnCheckOutResult() {
    TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
    returnResult(null)
}
