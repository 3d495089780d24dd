/*
 * Selectable payment method row whose index, selection, availability and refund flags can change
 * after construction.
 */
package com.taptap.payment.sdk.net.entity

class PaymentChannelEntity(
    val provider: String,
    val method: String,
    val icon:String?,
    val name: String,
    var index: Int,
    var selected: Boolean = false,
    var isAvailable: Boolean = true,
    var canRefund: Boolean = true
) : PaymentItem()
