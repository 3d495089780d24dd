/*
 * Collapsed row holding the payment channels beyond the first three.
 */
package com.taptap.payment.sdk.net.entity

class PaymentViewAllChannelEntity(
    val string: String,
    val hideChannels: List<PaymentChannelEntity> = listOf()
) :
    PaymentItem()
