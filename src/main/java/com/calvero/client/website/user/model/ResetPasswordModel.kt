/*
 * Resets a user's password with one POST that carries the uid through addAuthParams and the new
 * password under newPw. Only the client common params are added here, not
 * RequestParams.addCommonParams as in the other models, before the map goes to
 * signAndEncodeParams.
 */
package com.calvero.client.website.user.model

import android.content.Context
import app.request.RequestParams
import app.login.contract.ResetPasswordContract
import com.calvero.client.website.utils.RequestParams as ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import java.util.LinkedHashMap

class ResetPasswordModel : ResetPasswordContract.ResetPassword {

    override fun resetPassword(
        context: Context,
        uid: String,
        password: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val requestParams = LinkedHashMap<String, Any?>()
        // uid goes in the third argument, the same slot getUserInfo uses for it.
        RequestParams.addAuthParams(
            requestParams,
            "",
            uid
        )
        RequestParams.addParam(
            requestParams,
            "newPw",
            password
        )
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            context,
            "uout/auth/resetPw",
            requestParams,
            callback
        )
    }
}
