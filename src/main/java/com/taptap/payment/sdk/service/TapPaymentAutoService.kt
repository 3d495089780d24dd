/*
 * Registers the payment module with the SDK kit's auto-service mechanism. When init is called, it
 * starts the payment SDK manager and tracking from the application context.
 */
package com.taptap.payment.sdk.service

import android.content.Context
import android.util.Log

import com.taptap.payment.track.TrackManager
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService

import app.annotations.retained.TypeListMarker

@TypeListMarker(ITapAutoService::class)
class TapPaymentAutoService : ITapAutoService {
  override fun getModuleName(): String = "TapTapPayment"

  override fun init(
    context: Context,
    baseOptions: TapTapSdkBaseOptions,
    options: ITapTapOptions?,
  ): Boolean {
    super.init(context, baseOptions, options)
    Log.d(
      "TapPaymentAutoService",
      "init, context: $context,applicationContext: ${context.applicationContext}," +
        "resources: ${context.applicationContext.resources}, " +
        "configuration: ${context.applicationContext?.resources?.configuration}",
    )
    // Both managers get the application context rather than the passed one, so they do not hold on
    // to a shorter-lived component such as an Activity.
    TapSDKManager.init(context.applicationContext, baseOptions.clientId)
    TrackManager.init(context.applicationContext)

    return true
  }
}
