// Stand-in for the TapTap payment API's TapPayment client (payment api, not served): built with the
// game's client id and token, it passes every call to the project's payment implementation
// (com.taptap.payment.sdk.impl.TapPaymentImpl) with that client id.
package com.taptap.payment.api

import android.app.Activity
import android.content.Context
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.sdk.TapPaymentLibrary
import com.taptap.payment.sdk.impl.TapPaymentImpl

class TapPayment private constructor(
    private val impl: ITapPayment,
    private val clientId: String
) {
    class Builder(private val context: Context) {
        private var clientId: String? = null
        private var clientToken: String? = null

        fun setClientId(clientId: String) = apply { this.clientId = clientId }

        fun setClientToken(clientToken: String) = apply { this.clientToken = clientToken }

        fun build(): TapPayment {
            val id = requireNotNull(clientId) { "clientId is required" }
            TapPaymentLibrary.init(context.applicationContext ?: context, clientToken ?: "", id)
            return TapPayment(TapPaymentImpl(), id)
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams, listener: PurchaseUpdatedListener): TapPaymentResult =
        impl.launchBillingFlow(activity, params, listener)

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        impl.queryProductDetailsAsync(params, clientId, listener)

    fun queryUnfinishedPurchaseAsync(listener: PurchasesResponseListener) =
        impl.queryUnfinishedPurchaseAsync(clientId, listener)

    fun finishPurchaseAsync(params: FinishPurchaseParams, listener: FinishPurchaseResponseListener) =
        impl.finishPurchaseAsync(params, listener)

    fun getPaymentRegionSync(): String = impl.getPaymentRegionSync()

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
