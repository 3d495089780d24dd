package com.calvero.client.website.pay.iap

import android.content.Context

/**
 * Hears how BillingImpl's connection to Play Billing ends: init once setup answers OK, onError
 * when setup fails or the service disconnects (-1000).
 */
interface IapCallback {
    fun init(context: Context)
    fun onError(responseCode: Int, message: String?)
}
