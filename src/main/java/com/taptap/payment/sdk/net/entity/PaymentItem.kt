package com.taptap.payment.sdk.net.entity

/**
 * One row of the purchase sheet (product, offer, region, payment channel, "view all"); the adapter
 * picks the row layout by the subclass.
 */
abstract class PaymentItem
