/*
 * Wraps a coroutine context as a closable scope; init() stores an IO-dispatched instance in
 * paymentScope, and close() cancels it.
 */
package com.taptap.payment.sdk.utils

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class PaymentCoroutineScope(val context: CoroutineContext) :
    Closeable, CoroutineScope {

    override val coroutineContext: CoroutineContext = context

    companion object {

        fun init() {
            paymentScope =
                PaymentCoroutineScope(
                    context = Dispatchers.IO + SupervisorJob()
                )
        }
    }

    override fun close() {
        coroutineContext.cancel()
    }
}
