/*
 * Logs in with a uid and an inherit code through one POST, and inherits the base account calls
 * from UserRemoteDataSource. Unlike the other models, both common-param sets are added before the
 * request's own fields.
 */
package com.calvero.client.website.user.model

import android.content.Context
import app.request.RequestParams
import app.login.contract.ExtraCallbacks
import com.calvero.client.website.utils.RequestParams as ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import java.util.LinkedHashMap

class InheritLoginModel : UserRemoteDataSource(), ExtraCallbacks.ExtraAccountListener {

    override fun loginInherit(
        context: Context,
        uid: String,
        inherit: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val requestParams = LinkedHashMap<String, Any?>()
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        // The inherit code is sent under the key password.
        RequestParams.addParam(requestParams, "password", inherit)
        RequestParams.addParam(requestParams, "uid", uid)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            context,
            "uout/auth/inherit/login",
            requestParams,
            callback)
    }
}
