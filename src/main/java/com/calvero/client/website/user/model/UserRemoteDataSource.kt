/*
 * Base implementation of the shared account calls that the login models extend: email login, user
 * info lookup, relate-type lookup and device login. Each call builds a fresh map, adds common
 * params, passes the map to a RequestParams step and calls NetworkClient with the caller's
 * callback. The two lookups use signParams with a GET, while both logins use signAndEncodeParams
 * with a POST. No state is kept between calls.
 */
package com.calvero.client.website.user.model

import android.content.Context
import app.request.RequestParams
import app.login.contract.BaseCallbacks
import com.calvero.client.website.utils.RequestParams as ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Implements [BaseCallbacks.BaseAccountListener] by remote requests.
 */
open class UserRemoteDataSource : BaseCallbacks.BaseAccountListener {
    override fun loginByEmail(
        context: Context,
        userName: String,
        password: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // A plain HashMap, so key order is not defined, unlike the LinkedHashMap used by the other
        // models' calls.
        val requestParams = HashMap<String, Any?>()
        requestParams["email"] = userName
        requestParams["password"] = password
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(context, "uout/auth/email/login", requestParams, callback)
    }

    override fun getUserInfo(
        context: Context,
        authType: Int,
        uid: String?,
        password: String?,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val requestParams = HashMap<String, Any?>()
        RequestParams.addParam(requestParams, "authType", authType.toString())
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        // uid and password may be null here; they pass straight to addAuthParams, which runs after
        // both common-param sets are added.
        RequestParams.addAuthParams(requestParams, password, uid)
        RequestParams.signParams(requestParams)
        NetworkClient.getRequest(context, "uout/info/get", requestParams, callback)
    }

    override fun getRelateType(
        context: Context,
        deviceId: String?,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // Only the library's common params are added, not the client's context-based ones, and
        // deviceId may be null.
        val requestParams = LinkedHashMap<String, Any?>()
        requestParams["deviceId"] = deviceId
        RequestParams.addCommonParams(requestParams)
        RequestParams.signParams(requestParams)
        NetworkClient.getRequest(context, "uout/info/relateType", requestParams, callback)
    }

    override fun loginAsDevice(
        context: Context,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // Device login sends nothing beyond the two common-param sets.
        val requestParams = LinkedHashMap<String, Any?>()
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            context,
            "uout/auth/device",
            requestParams,
            callback
        )
    }
}
