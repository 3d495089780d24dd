package com.calvero.client.`fun`.taptap.inner

import android.app.Activity
import com.calvero.client.api.config.ParamKey
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.utils.NtLog
import com.taptap.payment.api.FinishPurchaseParams
import com.taptap.payment.api.TapPayment
import com.taptap.payment.api.bean.Purchase
import com.taptap.payment.api.bean.TapPaymentResponseCode

/**
 * Handles a TapTap purchase left unfinished. Delivery of the goods is the servers' part (the payment
 * server tells the game server about a paid order); the client only closes the order: a paid purchase
 * is finished with the payment SDK, so it stops coming back as unfinished.
 */
class TapPayModel {

    fun handleTapPayByServer(activity: Activity, purchase: Purchase) {
        if (purchase.purchaseState != PURCHASE_STATE_PAID || purchase.isAcknowledged) {
            NtLog.info(TAG, "skip purchase ${purchase.orderId}: state=${purchase.purchaseState}, acknowledged=${purchase.isAcknowledged}")
            return
        }
        val clientId = PlatInfo.getValue(ParamKey.CONFIG_KEY_TAP_CLIENT_ID)
        val clientToken = PlatInfo.getValue(ParamKey.CONFIG_KEY_TAP_CLIENT_TOKEN)
        if (clientId.isEmpty() || clientToken.isEmpty()) {
            NtLog.error(TAG, "Tap params is empty!!!")
            return
        }
        val payment = TapPayment.newBuilder(activity)
            .setClientId(clientId)
            .setClientToken(clientToken)
            .build()
        payment.finishPurchaseAsync(
            FinishPurchaseParams(purchase.orderId, purchase.orderToken, purchase.purchaseToken)
        ) { result, finished ->
            if (result.responseCode == TapPaymentResponseCode.OK) {
                NtLog.info(TAG, "finished purchase ${finished?.orderId ?: purchase.orderId}")
            } else {
                NtLog.error(TAG, "finish purchase ${purchase.orderId} failed: ${result.responseCode}, ${result.debugMessage}")
            }
        }
    }

    companion object {
        private const val TAG = "[TapPayModel]"

        /** Purchase.purchaseState of a paid order. */
        private const val PURCHASE_STATE_PAID = 1
    }
}
