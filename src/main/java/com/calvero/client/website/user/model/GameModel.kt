/*
 * Builds parameter maps for three endpoints: a token check, platform account deletion and an
 * agreement fetch. checkToken and fetchAgreement send signed GET requests, and
 * deletePlatformAccount sends a signed and encoded POST. checkToken turns the result into
 * GenericCallBack codes, while the other two pass the raw ApiResult to their caller.
 */
package com.calvero.client.website.user.model

import android.content.Context
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.RequestParams as ClientInfoUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LanguageUtil
import org.json.JSONObject
import app.request.RequestParams

class GameModel {

    /**
     * Reports 200/true on success and 9999/false on any failure, so the server's own error details
     * are not passed on.
     */
    fun checkToken(context: Context, onCallBack: GenericCallBack?) {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        ClientInfoUtils.addCommonParams(context, params)
        // Uses the user's mail address and login name as the auth values. The other requests in
        // this package pass the account id and uid instead.
        RequestParams.addAuthParams(
            params,
            LoginManager.userInfo?.mailAddress,
            LoginManager.userInfo?.loginName
        )
        RequestParams.signParams(params)
        NetworkClient.getRequest<JSONObject>(context, "uout/common/token/check", params, { res ->
            when (res) {
                is ApiResult.Success -> {
                    onCallBack?.onGenericCallBack(200, "", true)

                }
                is ApiResult.Failure -> {
                    onCallBack?.onGenericCallBack(9999, "", false)

                }
            }
        })
    }

    fun deletePlatformAccount(context: Context, body: String?, callback: (ApiResult<JSONObject>) -> Unit) {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        RequestParams.addCommonParams(params)
        RequestParams.addDeviceParams(params)
        RequestParams.addAuthParams(params, LoginManager.accountInfo?.id, LoginManager.accountInfo?.uid)
        // Body entries are merged after the built-in fields, so a body key with the same name
        // replaces the earlier value. When jsonToMap gives null or an empty map, nothing is added.
        val bodyMap = JsonUtils.jsonToMap(body)
        if (bodyMap != null && bodyMap.isNotEmpty()) {
            params.putAll(bodyMap)
        }
        RequestParams.signAndEncodeParams(params)
        NetworkClient.postRequest(context, "uout/account/platform/delete", params, callback)
    }

    fun fetchAgreement(context: Context,  callback: (ApiResult<JSONObject>) -> Unit){
        val params:MutableMap<String, Any?> = LinkedHashMap()
        // false is passed to both helpers here, unlike the other calls, and no auth fields are
        // added for this request.
        RequestParams.addCommonParams(params, false)
        RequestParams.addDeviceParams(params, false)
        RequestParams.addParam(params, "language", LanguageUtil.getLanguage(context))
        RequestParams.signParams(params)
        NetworkClient.getRequest(context, "uout/info/get/agreement", params, callback)
    }

}
