/*
 * Unregisters the held launcher, if any, and drops the reference.
 */
package com.taptap.payment.sdk.payments

internal fun GenericPayment.clearLauncher() {
    launcher?.unregister()
    launcher = null
}
