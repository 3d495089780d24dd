// Stand-in for the TapTap SDK's TapTapPurchasedEvent (tap-core, not served): one purchase to track as a
// "charge" event.
package com.taptap.sdk.core

import org.json.JSONObject

class TapTapPurchasedEvent(
    val orderId: String?,
    val productName: String?,
    val amount: Double,
    val currencyType: String?,
    val paymentMethod: String?,
    val properties: JSONObject? = null
)
