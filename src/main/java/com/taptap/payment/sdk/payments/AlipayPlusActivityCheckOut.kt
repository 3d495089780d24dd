/*
 * Records the request time, then records the response time and reports a null error on the main
 * thread.
 */
package com.taptap.payment.sdk.payments

import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AlipayPlusActivity.checkOut() {
    //支付发起请求用时统计
    TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
    // checkOut resumes only after this block finishes.
    withContext(Dispatchers.Main) {
        //完毕支付用时统计
        TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
        returnResult(null)
    }
}
