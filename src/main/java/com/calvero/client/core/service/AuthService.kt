/*
 * Runs a channel login. requestChannelLogin gets signed parameters from buildLoginParams and posts
 * them to function/login/enter through NetworkClient. On success it hands the JSON to
 * parseAuthResult, which fills an AuthUser, notifies the callback and then stores the session ids
 * in SessionHolder. Network failures pass on the server's code and message. Parse errors and
 * exceptions thrown while building or sending report -1000 with "Client Error!". LogFileUtils is
 * marked succeeded or failed only on the parsing path.
 */
package com.calvero.client.core.service

import android.app.Activity
import android.util.Base64
import app.params.ParamsBuilder
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.ApiResult as NetworkResult
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.JsonUtils.optBoolean
import com.calvero.common.utils.JsonUtils.optString
import com.calvero.client.core.entity.AuthUser
import sdk.config.SessionHolder
import org.json.JSONException
import org.json.JSONObject

/**
 * 鉴权服务类。
 *
 * 封装了渠道登录的逻辑，包括构建请求参数、发送请求以及解析返回的鉴权结果。
 */
class AuthService {
    companion object {
        const val TAG = "[AuthService]"

        /**
         * Base64 编码字符串
         */
        @JvmStatic
        fun encodeBase64(data: String): String {
            // The bytes come from the platform default charset, and NO_WRAP keeps the output on
            // one line. Any failure is logged rather than thrown.
            return try {
                val raw = data.toByteArray()
                String(Base64.encode(raw, Base64.NO_WRAP))
            } catch (e: Exception) {
                NtsLogger.errorWithThrowable("gen auth info failed", e)
                ""
            }
        }

        /**
         * 构建渠道登录参数：设备、应用、渠道、签名
         * @param resultParams 调用方传入的业务参数（可为null，将自动创建）
         */
        private fun buildLoginParams(
            resultParams: MutableMap<String, Any>?,
            functionId: Int,
            token: String?,
            uid: String?,
            channelName: String?,
            extInfo: String?
        ): Map<String, Any> {
            // When the caller supplies a map, that same map is filled and returned, so the caller
            // sees every entry added here.
            val params = resultParams ?: mutableMapOf()
            ParamsBuilder.addDeviceParams(params)
            ParamsBuilder.addAppParams(params, !PlatInfo.isCn)
            ParamsBuilder.addThirdPartyParams(params, token, uid, channelName)
            ParamsBuilder.putIfNotEmpty(params, "functionId", functionId.toString())
            // The same functionId value is sent under both the functionId and authType keys.
            ParamsBuilder.putIfNotEmpty(params, "authType", functionId.toString())
            if (!extInfo.isNullOrEmpty()) {
                params["extInfo"] = extInfo
            }
            // Signing runs last, after extInfo and all builder entries are already in the map it
            // is given.
            ParamsBuilder.signParamsEncoded(params)
            return params
        }

        /**
         * 存储 token、cpUid、uid 到 SessionHolder
         */
        fun storeAuthIds(id: String, cpUid: Long, uid: Long) {
            // cpUid is stored as sessionUserId and uid as sessionDeviceId, both as decimal
            // strings.
            SessionHolder.sessionToken = id
            SessionHolder.sessionUserId = cpUid.toString()
            SessionHolder.sessionDeviceId = uid.toString()
        }
    }

    /**
     * 解析鉴权结果
     */
    private fun parseAuthResult(data: JSONObject?, callback: ResponseCallBack?) {
        // Keys read with get* throw JSONException when missing or of the wrong type, which sends
        // control to the failure branch. A null data does nothing: no callback fires and no log
        // mark is set.
        try {
            val result = AuthUser()
            data?.let {
                result.appId = it.getInt("appId")
                result.createTime = it.getLong("createTime")
                result.deviceId = it.getString("deviceId")
                result.expireTime = it.getLong("expireTime")
                val token = it.getString("id")
                result.token = token
                result.newUser = optBoolean(it, "newUser")
                val cpUid = it.getLong("cpUid")
                result.cpUid = cpUid
                result.showName = optString(it, "showName")
                result.registerChannelId = optString(it, "registerChannelId")
                result.loginBan = optBoolean(it, "loginBan")
                val uid = it.getLong("uid")
                result.uid = uid
                result.refreshCode = it.getString("refreshCode")
                result.whetherUpgrade = optBoolean(it, "whetherUpgrade")
                // The callback also receives the raw JSON. It fires before storeAuthIds, so
                // SessionHolder still holds the earlier values while it runs.
                callback?.onSuccess(result, it)
                storeAuthIds(token, cpUid, uid)
                LogFileUtils.markSucceeded()
            }
        } catch (e: JSONException) {
            val dataStr = data?.toString()
            NtsLogger.errorWithThrowable("${TAG}transformUid parse auth JSONException, data = $dataStr,JSONException $e", e)
            // -1000 is the code this class uses for client-side errors.
            callback?.onFailed(-1000, "Client Error!")
            LogFileUtils.markFailed(true)
        }
    }

    /**
     * 发起渠道登录请求
     */
    fun requestChannelLogin(
        activity: Activity,
        functionId: Int,
        channelToken: String,
        channelUid: String,
        channelName: String?,
        extInfo: String?,
        resultParams: MutableMap<String, Any>?,
        callback: ResponseCallBack?
    ) {
        NtsLogger.infoAll(TAG,"channelLoginEnter: name = ", channelName)
        NtsLogger.infoWithFlag(LogFileUtils.getLineInfo("as") + "LA|", true)
        try {
            NtsLogger.infoWithFlag("b|p|", true)
            val params = buildLoginParams(resultParams, functionId, channelToken, channelUid, channelName, extInfo)
            NetworkClient.postRequest(
                activity,
                "function/login/enter",
                params,
                { result: NetworkResult<JSONObject> ->
                    when (result) {
                        is NetworkResult.Success -> {
                            NtsLogger.infoAll(TAG,"LA|req|succ", channelName)
                            parseAuthResult(result.data, callback)
                        }
                        is NetworkResult.Failure -> {
                            // The server's code and message go straight to the callback, and
                            // LogFileUtils is not marked on this path.
                            val code = result.code
                            val msg = result.message
                            NtsLogger.error("${TAG}LA|fail:$code msg:$msg ")
                            callback?.onFailed(code, msg)
                        }
                    }
                },
                true
            )
        } catch (e: Exception) {
            // This catches any exception, not only JSON ones, and reports the same -1000 used for
            // parse failures.
            NtsLogger.errorWithTag(TAG + "requestChannelLogin " + "JSONException  ", e.toString())
            callback?.onFailed(-1000, "Client Error!")
            e.printStackTrace()
        }
    }
}
