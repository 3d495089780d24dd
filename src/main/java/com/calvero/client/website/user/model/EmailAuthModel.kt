/*
 * Sends an email verification code and later checks one, through two POST calls that implement
 * ForgetContract.EmailAuth. Each method builds a fresh map and adds its own fields, then the
 * library and client common params. It then hands the map to signAndEncodeParams and posts it,
 * with the caller's callback receiving the ApiResult. Neither method keeps state, so nothing on
 * the client side ties a check to an earlier send.
 */
package com.calvero.client.website.user.model

import android.app.Activity
import app.request.RequestParams
import app.login.contract.ForgetContract
import com.calvero.client.website.utils.RequestParams as ClientRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.LanguageUtil
import org.json.JSONObject
import java.util.LinkedHashMap

class EmailAuthModel : ForgetContract.EmailAuth {

    override fun sendEmailCode(
        activity: Activity,
        account: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // LinkedHashMap keeps keys in insertion order: email, then language, then the common ones.
        val requestParams = LinkedHashMap<String, Any?>()
        RequestParams.addParam(
            requestParams,
            "email",
            account
        )
        RequestParams.addParam(
            requestParams,
            "language",
            LanguageUtil.getLanguage(activity.applicationContext)
        )
        RequestParams.addCommonParams(requestParams)
        ClientRequestParams.addCommonParams(activity, requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            activity,
            "uout/auth/email/sendCode",
            requestParams,
            callback
        )

    }

    override fun checkEmailCode(
        activity: Activity,
        account: String,
        code: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val requestParams = LinkedHashMap<String, Any?>()
        // Unlike sendEmailCode, no language field is added here; only email and code go in before
        // the common params.
        RequestParams.addParam(
            requestParams,
            "email",
            account
        )
        RequestParams.addParam(
            requestParams,
            "code",
            code
        )
        // The same common params as sendEmailCode, so the check is signed like the send.
        RequestParams.addCommonParams(requestParams)
        ClientRequestParams.addCommonParams(activity, requestParams)
        RequestParams.signAndEncodeParams(requestParams)
        NetworkClient.postRequest(
            activity,
            "uout/auth/email/checkCode",
            requestParams,
            callback
        )
    }
}
