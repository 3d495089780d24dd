/*
 * Holds the shared payment scope, which PaymentCoroutineScope.init() sets before use.
 */
@file:JvmName("PaymentCoroutineScopeKt")

package com.taptap.payment.sdk.utils

lateinit var paymentScope: PaymentCoroutineScope
