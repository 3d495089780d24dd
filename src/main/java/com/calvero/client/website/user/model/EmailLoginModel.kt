package com.calvero.client.website.user.model

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.ClientInfoUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import contract.AccountBindContract
import org.json.JSONObject
import request.RequestParams

class EmailLoginModel : UserRemoteDataSource(), AccountBindContract.LoginViewState {

    override fun loginWithEmail(
        context: Context,
        url: String,
        account: String,
        password: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // The email and password go in first. Client, base and auth parameters follow, and signing
        // and encoding run last, covering all of them.
        val params: MutableMap<String?, Any?> = LinkedHashMap()
        RequestParams.addParam(params, "email", account)
        RequestParams.addParam(params, "password", password)
        ClientInfoUtils.addClientInfo(context, params)
        RequestParams.addBaseParams(params)
        RequestParams.addAuthParams(params, LoginManager.gameInfo?.id, LoginManager.gameInfo?.uid)
        RequestParams.signAndEncodeParams(params)
        NetworkClient.requestPost(context, url, params, callback)
    }
}
