/*
 * Fills a request parameter map with a guest-based device id, device parameters and an advertising
 * id, each added through the app.request helper.
 */
package com.calvero.client.website.utils

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.common.utils.DeviceUtils2

object RequestParams {


    fun addCommonParams(context: Context, paramMap: MutableMap<String, Any?>?): MutableMap<String, Any?> {
        // A null map gives a fresh map; otherwise the caller's map is filled in place and
        // returned.
        val paraList: MutableMap<String, Any?> = paramMap ?: mutableMapOf()
        // The full name reaches the helper rather than this object of the same simple name.
        app.request.RequestParams.addParam(
            paraList,
            "deviceId",
            LoginManager.getGuestId(context)
        )
        app.request.RequestParams.addDeviceParams(
            paraList,
            false
        )
        app.request.RequestParams.addParam(
            paraList, "adid",
            DeviceUtils2.getAdId(context.applicationContext)
        )
        return paraList
    }
}
