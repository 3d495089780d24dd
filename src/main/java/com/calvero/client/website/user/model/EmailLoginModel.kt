/*
 * Sends an email and password login as a signed POST to the caller's url, and hands the ApiResult
 * straight to the callback. Parameters go into a LinkedHashMap, so their insertion order is kept:
 * credentials first, then client info, common fields, and auth fields from the current account.
 */
package com.calvero.client.website.user.model

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.RequestParams as ClientInfoUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import app.login.contract.AccountCallbacks
import org.json.JSONObject
import app.request.RequestParams

class EmailLoginModel : UserRemoteDataSource(), AccountCallbacks.AccountLoginListener {

    override fun loginWithEmail(
        context: Context,
        url: String,
        account: String,
        password: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        RequestParams.addParam(params, "email", account)
        RequestParams.addParam(params, "password", password)
        ClientInfoUtils.addCommonParams(context, params)
        RequestParams.addCommonParams(params)
        RequestParams.addAuthParams(params, LoginManager.accountInfo?.id, LoginManager.accountInfo?.uid)
        // Has to stay after every addParam call, since anything added later would come after
        // signing and encoding.
        RequestParams.signAndEncodeParams(params)
        NetworkClient.postRequest(context, url, params, callback)
    }
}
