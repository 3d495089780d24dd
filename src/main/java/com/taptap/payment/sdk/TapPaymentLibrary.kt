/*
 * Keeps the Context passed to init in a static field, which must be set before instance is read.
 */
package com.taptap.payment.sdk

import android.content.Context

class TapPaymentLibrary{
    companion object{
        const val TAG = "PaymentApplication"
        lateinit var instance: Context

        @JvmStatic
        fun init(context : Context, clientToken: String, clientId: String) {

            instance = context
        }
    }

}
