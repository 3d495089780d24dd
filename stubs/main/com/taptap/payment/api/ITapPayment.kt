// Stand-in for the TapTap payment API's ITapPayment (payment api, not served): what a payment
// implementation offers; the project's com.taptap.payment.sdk.impl.TapPaymentImpl is the one used.
package com.taptap.payment.api

import android.app.Activity
import com.taptap.payment.api.bean.TapPaymentResult

interface ITapPayment {
    fun launchBillingFlow(activity: Activity?, params: BillingFlowParams?, listener: PurchaseUpdatedListener?): TapPaymentResult

    fun getPaymentRegionSync(): String

    fun queryProductDetailsAsync(params: QueryProductDetailsParams?, clientId: String?, listener: ProductDetailsResponseListener?)

    fun finishPurchaseAsync(params: FinishPurchaseParams?, listener: FinishPurchaseResponseListener?)

    fun queryUnfinishedPurchaseAsync(clientId: String, listener: PurchasesResponseListener?)
}
