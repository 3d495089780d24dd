/*
 * Sends third-party login requests as signed and encoded POSTs to the URL that ApiUrlConfig gives
 * for a numeric functionId. The id-token login uses 3, the uid/token login uses 4 and the Facebook
 * login uses 7. Each method starts from the shared map built by buildThirdPartyParams, adds its
 * own credential fields, signs and encodes, then posts. The ApiResult goes to the callback
 * unchanged.
 */
package com.calvero.client.website.user.model

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.RequestParams as ClientInfoUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import app.login.contract.ChannelCallbacks
import org.json.JSONObject
import app.platform.ApiUrlConfig
import app.request.RequestParams

class ThirdPartyLoginModel : UserRemoteDataSource(), ChannelCallbacks.ChannelAccountListener {

    /**
     * Stores functionId as a string parameter. Each caller uses the same number to choose the URL,
     * so the two values must be kept equal whenever one changes.
     */
    private fun buildThirdPartyParams(context: Context, nickName: String, functionId: Int): MutableMap<String, Any?> {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        RequestParams.addCommonParams(params)
        RequestParams.addDeviceParams(params)
        RequestParams.addParam(params, "nickName", nickName)
        RequestParams.addParam(params, "functionId", functionId.toString())
        ClientInfoUtils.addCommonParams(context, params)
        // Auth fields come from LoginManager.accountInfo. When no account is set, both values are
        // passed as null.
        RequestParams.addAuthParams(params, LoginManager.accountInfo?.id, LoginManager.accountInfo?.uid)
        return params
    }

    override fun loginWithIdToken(
        context: Context,
        thirdIdToken: String,
        nick: String?,
        sdkUidFb: String?,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // A null nickname becomes an empty string. sdkUidFb may be null and is handed to addParam
        // as it is.
        val params = buildThirdPartyParams(context, nick.orEmpty(), 3)
        RequestParams.addParam(params, "idToken", thirdIdToken)
        RequestParams.addParam(params, "userId", sdkUidFb)
        // Signing comes after the method-specific fields, so they are included in the signed and
        // encoded map.
        RequestParams.signAndEncodeParams(params)
        NetworkClient.postRequest(context, ApiUrlConfig.getThirdPartyLoginUrl(3), params, callback)
    }

    override fun loginWithThirdParty(
        context: Context,
        thirdUid: String,
        thirdToken: String,
        thirdName: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val params = buildThirdPartyParams(context, thirdName, 4)
        // Unlike loginWithIdToken, all credentials here are non-null strings, so no fallback is
        // applied.
        RequestParams.addParam(params, "thirdUid", thirdUid)
        RequestParams.addParam(params, "thirdToken", thirdToken)
        RequestParams.signAndEncodeParams(params)
        NetworkClient.postRequest(context, ApiUrlConfig.getThirdPartyLoginUrl(4), params, callback)
    }

    override fun loginWithFacebook(
        context: Context,
        thirdToken: String,
        thirdName: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val params = buildThirdPartyParams(context, thirdName, 7)
        // The thirdToken argument is sent under the facebookId key, with no separate token field.
        RequestParams.addParam(params, "facebookId", thirdToken)
        RequestParams.signAndEncodeParams(params)
        NetworkClient.postRequest(context, ApiUrlConfig.getThirdPartyLoginUrl(7), params, callback)
    }
}
