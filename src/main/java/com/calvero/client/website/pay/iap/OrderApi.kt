/*
 * Builds parameter maps for order-related server endpoints and sends them through NetworkClient,
 * handing the ApiResult to the caller's callback. Each method adds app and device parameters
 * first, then its own fields, and signs the map as the last step before sending. checkOrder and
 * reportPurchase POST with encoded signing, while getSupplementOrderType GETs with plain signing.
 * checkOrder takes its auth from LoginManager's account and reportPurchase takes it from
 * SessionHolder.
 */
package com.calvero.client.website.pay.iap

import android.content.Context
import app.params.ParamsBuilder
import app.pay.PayManager
import com.android.billingclient.api.Purchase
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.DeviceParamsBuilder
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.JsonUtils
import sdk.config.SessionHolder
import org.json.JSONObject

class OrderApi {
    
    fun checkOrder(
        context: Context,
        orderId: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val params = mutableMapOf<String, Any>()
        ParamsBuilder.addAppParams(params)
        DeviceParamsBuilder.addDeviceParams(context, params)
        ParamsBuilder.putIfNotEmpty(params, "orderId", orderId)
        
        // Auth params of the logged-in account
        val accountInfo = LoginManager.accountInfo
        // When no account is logged in, both ids are passed as null.
        ParamsBuilder.addAuthParams(params, accountInfo?.id, accountInfo?.uid)
        
        // Sign
        ParamsBuilder.signParamsEncoded(params)
        
        NetworkClient.postRequest(
            context = context,
            endpoint = "pout/info/check/proxy",
            map = params,
            callback = callback
        )
    }

    fun getSupplementOrderType(
        context: Context,
        orderUid: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val params = mutableMapOf<String, Any>()
        ParamsBuilder.addAppParams(params)
        DeviceParamsBuilder.addDeviceParams(context, params)
        ParamsBuilder.putIfNotEmpty(params, "orderId", orderUid)
        
        // No auth parameters are added here, unlike checkOrder and reportPurchase.
        ParamsBuilder.signParams(params)
        
        NetworkClient.getRequest(
            context = context,
            endpoint = "pout/supplement/order/get/type",
            params = params,
            callback = callback
        )
    }

    fun reportPurchase(
        context: Context,
        url: String,
        purchase: Purchase,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val params = mutableMapOf<String, Any>()
        ParamsBuilder.addAppParams(params)
        DeviceParamsBuilder.addDeviceParams(context, params)
        
        // Auth
        val sessionToken = SessionHolder.sessionToken
        val sessionDeviceId = SessionHolder.sessionDeviceId
        val sessionUserId = SessionHolder.sessionUserId
         // Session token and device id serve as auth; the session user id is added as cpUid only
         // when non-empty.
         ParamsBuilder.addAuthParams(params, sessionToken, sessionDeviceId)
        ParamsBuilder.putIfNotEmpty(params, "cpUid", sessionUserId)
        
        // Additional params from PayInfo (Role Info)
        val roleInfoJson = PayManager.getRoleInfoJson()
        val roleInfoMap = JsonUtils.jsonToMap(roleInfoJson)
         if (roleInfoMap != null && roleInfoMap.isNotEmpty()) {
            // Role info keys are merged over the app and device parameters, so a role key with the
            // same name replaces the earlier value.
            params.putAll(roleInfoMap)
            // A role zoneId is renamed to areaId only when areaId is absent; for example role info
            // with zoneId "3" sends areaId "3" and no zoneId, while role info carrying both keys
            // sends both unchanged.
            if (!params.containsKey(AREA_ID) && params.containsKey(ZONE_ID)) {
                params[AREA_ID] = roleInfoMap.getValue(ZONE_ID)
                params.remove(ZONE_ID)
            }
        }
        
        // Google Purchase specific
        ParamsBuilder.putIfNotEmpty(params, "signedData", purchase.originalJson)
        // The raw purchase JSON goes as signedData next to its store signature as googleSignature;
        // either is left out when empty.
        ParamsBuilder.putIfNotEmpty(params, "googleSignature", purchase.signature)
        
        ParamsBuilder.signParamsEncoded(params)
        
        // The endpoint is the caller-supplied url rather than a fixed path.
        NetworkClient.postRequest(
            context = context,
            endpoint = url,
            map = params,
            callback = callback
        )
    }

    companion object {
        /**
         * Although deprecated, both keys still drive the zone-to-area rename in reportPurchase.
         */
        @Deprecated("")
        const val ZONE_ID = "zoneId"
        @Deprecated("")
        const val AREA_ID = "areaId"
    }
}
