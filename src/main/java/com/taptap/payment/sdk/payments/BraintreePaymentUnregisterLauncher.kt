/*
 * Unregisters and clears the launcher, if one is set.
 */
package com.taptap.payment.sdk.payments

internal fun BraintreePayment.unregisterLauncher() {
    launcher?.unregister()
    // Repeat calls then do nothing.
    launcher = null
}
