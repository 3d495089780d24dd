/*
 * Fills a request parameter map with the guest id under "deviceId", the device fields from
 * ParamsBuilder.addDeviceParams, and the advertising id under "adid".
 */
package com.calvero.client.website.utils

import android.content.Context
import app.params.ParamsBuilder
import com.calvero.client.website.user.LoginManager
import com.calvero.common.utils.DeviceUtils2

object DeviceParamsBuilder {

  fun addDeviceParams(context: Context, paramsMap: MutableMap<String, Any>?): MutableMap<String, Any> {
    // A null map gets a new one; otherwise the caller's map is changed in place and returned.
    val params = paramsMap ?: mutableMapOf()
    ParamsBuilder.putIfNotEmpty(params, "deviceId", LoginManager.getGuestId(context))
    ParamsBuilder.addDeviceParams(params,false)
    ParamsBuilder.putIfNotEmpty(params, "adid", DeviceUtils2.getAdId(context.applicationContext))
    return params
  }
}
