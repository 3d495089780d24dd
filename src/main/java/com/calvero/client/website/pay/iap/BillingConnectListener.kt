/*
 * Callback contract for the result of connecting to the billing service.
 */
package com.calvero.client.website.pay.iap

import android.content.Context

interface BillingConnectListener {
    fun onBillingSuccess(context: Context)
    fun onBillingError(errorCode: Int, msg: String?)
}
