/*
 * Checkout list item holding a discount rate as text.
 */
package com.taptap.payment.sdk.net.entity

class OfferEntity constructor(val offer:String = "") : PaymentItem()
