package com.calvero.client.website.user.model

import android.content.Context
import request.RequestParams
import contract.InheritLoginContract
import com.calvero.client.website.utils.ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import java.util.LinkedHashMap

class InheritLoginModel : UserRemoteDataSource(), InheritLoginContract.InheritLogin {

    /**
     * The inherit value is sent under the "password" key alongside "uid". Signing and encoding run
     * after both are added.
     */
    override fun loginInherit(
        context: Context,
        uid: String,
        inherit: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val requestParams = LinkedHashMap<String, Any?>()
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        RequestParams.addParam(requestParams, "password", inherit)
        RequestParams.addParam(requestParams, "uid", uid)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.post(
            context,
            "uout/auth/inherit/login",
            requestParams,
            callback)
    }
}
