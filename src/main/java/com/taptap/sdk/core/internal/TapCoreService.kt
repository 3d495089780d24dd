/*
 * Core module entry point for the SDK's auto-service mechanism: it reports its module name and
 * lets the interface's default init run unchanged. It also routes a generic execute call to the
 * predefined payment-purchase event.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import app.annotations.retained.TypeListMarker
import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService

@TypeListMarker(ITapAutoService::class)
class TapCoreService : ITapAutoService {

    companion object {
        private const val METHOD_TRACK_PAYMENT_PURCHASE = "trackPaymentPurchase"
    }

    override fun getModuleName(): String = "TapTapCore"

    override fun init(
        context: Context,
        options: TapTapSdkBaseOptions,
        coreOptions: ITapTapOptions?
    ): Boolean {
        return super.init(context, options, coreOptions)
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        super.execute(context, methodName, parameters)
        // Only trackPaymentPurchase is handled. Its "purchase" parameter is cast safely, so a
        // missing or wrongly typed value is skipped without error, and every call returns null
        // whatever the method name.
        if (methodName == METHOD_TRACK_PAYMENT_PURCHASE) {
            val purchase = parameters["purchase"] as? TapTapPurchasedEvent
            if (purchase != null) {
                TapPredefinedEvents.trackPaymentPurchase(purchase)
            }
        }
        return null
    }

}
