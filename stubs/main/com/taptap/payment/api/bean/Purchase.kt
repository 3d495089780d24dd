// Stand-in for the TapTap payment API's Purchase (payment api, not served): an order as the game sees
// it (purchaseState 1 = paid, acknowledged = finished).
package com.taptap.payment.api.bean

class Purchase(
    val extra: String?,
    val orderId: String,
    val purchaseState: Int,
    val productId: String,
    val quantity: Int,
    val orderToken: String?,
    val purchaseToken: String?,
    val isAcknowledged: Boolean
) {
    override fun toString(): String =
        "Purchase(orderId=$orderId, productId=$productId, quantity=$quantity, purchaseState=$purchaseState, " +
            "acknowledged=$isAcknowledged, extra=$extra)"
}
