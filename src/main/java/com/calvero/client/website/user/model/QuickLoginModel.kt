/*
 * Performs quick login with a uid, a refresh code and an auth type in one POST, and inherits the
 * base account calls from UserRemoteDataSource. The request fields are added to an
 * insertion-ordered map first, then the client and library common params. The map goes to
 * signAndEncodeParams once it is complete.
 */
package com.calvero.client.website.user.model

import android.content.Context
import app.request.RequestParams
import app.login.contract.GuestCallbacks
import com.calvero.client.website.utils.RequestParams as ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import java.util.LinkedHashMap

class QuickLoginModel : UserRemoteDataSource(), GuestCallbacks.GuestAccountListener {

    override fun loginQuick(
        context: Context,
        longUid: String,
        refreshCode: String,
        authType: Int,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val requestParams = LinkedHashMap<String, Any?>()
        RequestParams.addParam(
            requestParams,
            "refreshCode",
            refreshCode
        )
        RequestParams.addParam(
            requestParams,
            "uid",
            longUid
        )
        // authType is sent as its decimal string; for example, 2 becomes "2".
        RequestParams.addParam(
            requestParams,
            "authType",
            authType.toString()
        )
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            context, "uout/auth/quick/login",
            requestParams, callback
        )
    }
}
