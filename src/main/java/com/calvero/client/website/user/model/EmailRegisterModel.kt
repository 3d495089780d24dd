/*
 * Registers a new email account with one POST to the register endpoint, and inherits the base
 * account calls from UserRemoteDataSource. The map is filled with email, password and language,
 * then the common params, and is passed to signAndEncodeParams only once complete.
 */
package com.calvero.client.website.user.model

import android.content.Context
import app.request.RequestParams
import app.login.contract.RegisterCallbacks
import com.calvero.client.website.utils.RequestParams as ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.LanguageUtil
import org.json.JSONObject
import java.util.LinkedHashMap

class EmailRegisterModel : UserRemoteDataSource(), RegisterCallbacks.RegisterAccountListener {

    override fun registerByEmail(
        context: Context,
        userName: String,
        password: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {

        val requestParams = LinkedHashMap<String, Any?>()
        requestParams["email"] = userName
        requestParams["password"] = password
        requestParams["language"] = LanguageUtil.getLanguage(context.applicationContext)
        // Client common params go in before the library's common params here, the reverse of
        // EmailAuthModel; in a LinkedHashMap this changes the key order.
        ClientRequestParams.addCommonParams(context, requestParams)
        RequestParams.addCommonParams(requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            context,
            "uout/auth/email/register",
            requestParams,
            callback
        )
    }
}
