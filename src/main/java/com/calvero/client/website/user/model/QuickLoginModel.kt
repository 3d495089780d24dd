package com.calvero.client.website.user.model

import android.content.Context
import request.RequestParams
import contract.QuickLoginContract
import com.calvero.client.website.utils.ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import java.util.LinkedHashMap

class QuickLoginModel : UserRemoteDataSource(), QuickLoginContract.LastLoginState {

    /**
     * Quick login is keyed by longUid and refreshCode, and authType is sent as a decimal string.
     * All parameters and common params go in before signAndEncodeParams.
     */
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
        RequestParams.addParam(
            requestParams,
            "authType",
            authType.toString()
        )
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.post(
            context, "uout/auth/quick/login",
            requestParams, callback
        )
    }
}
