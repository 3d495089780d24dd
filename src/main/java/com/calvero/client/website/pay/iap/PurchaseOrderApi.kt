/*
 * Builds and sends three backend requests about orders. Each one starts from the same common
 * parameters from ParamUtils and RequestParams, adds its own fields, signs them, and hands the map
 * and the caller's callback to NetworkClient. A LinkedHashMap keeps insertion order through
 * signing and sending.
 */
package com.calvero.client.website.pay.iap

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.RequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import params.ParamUtils

class PurchaseOrderApi {

    /**
     * POSTs the order id together with auth fields read from the current gameInfo; if gameInfo is
     * null, both the id and the uid passed are null.
     */
    fun requestPayInfoCheck(context: Context, orderId: String,
                            callback: (ApiResult<JSONObject>) -> Unit) {
        val params = LinkedHashMap<String, Any>()
        ParamUtils.addCommonParams(params)
        RequestParams.addCommonParams(context, params)

        ParamUtils.addParam(params, "orderId", orderId)
        val user1 = LoginManager.gameInfo
        val user2 = LoginManager.gameInfo
        ParamUtils.addAuthParams(params, user1?.id, user2?.uid)

        ParamUtils.signAndEncodeParams(params)
        NetworkClient.postRequest(context, "pout/info/check/proxy", params, callback)
    }

    /**
     * Sends a GET by order id; its parameters are signed but not encoded, unlike the two POST
     * requests.
     */
    fun requestOrderType(context: Context, orderId: String,
                         callback: (ApiResult<JSONObject>) -> Unit) {
        val params = LinkedHashMap<String, Any>()
        ParamUtils.addCommonParams(params)
        RequestParams.addCommonParams(context, params)

        ParamUtils.addParam(params, "orderId", orderId)
        ParamUtils.signParams(params)
        NetworkClient.getRequest(context, "pout/supplement/order/get/type", params, callback)
    }

    /**
     * Sends the purchase's original JSON and its signature to the given url so the server can
     * verify the purchase.
     */
    fun submitPurchaseProof(context: Context, url: String, purchase: Purchase,
                            callback: (ApiResult<JSONObject>) -> Unit) {
        val params = LinkedHashMap<String, Any>()
        ParamUtils.addCommonParams(params)
        RequestParams.addCommonParams(context, params)

        ParamUtils.addParam(params, "signedData", purchase.originalJson)
        ParamUtils.addParam(params, "googleSignature", purchase.signature)
        ParamUtils.signAndEncodeParams(params)
        NetworkClient.postRequest(context, url, params, callback)
    }
}
