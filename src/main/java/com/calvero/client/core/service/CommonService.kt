/*
 * Wraps the SDK's server calls. Each request method fills a mutable map using ParamsBuilder
 * helpers and the values held in SessionHolder, signs the map, and passes it to NetworkClient.
 * Results come back in one of three forms: GenericCallBack codes (200 on success), a
 * ConfigCallBack, or the raw NetworkResult. Session token, device id and user id are read at call
 * time, so login must fill them first; checkTokenValid and uploadRoleInfo stop early when they are
 * empty.
 */
package com.calvero.client.core.service

import android.app.Activity
import android.content.Context
import app.params.ParamsBuilder
import app.params.PayHelper
import app.params.SwitchConfigParser
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.entity.CbtActivityInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.activecode.CallbackHolder
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.ApiResult as NetworkResult
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ObjectStore
import com.calvero.common.utils.SdkInitializer
import com.calvero.common.utils.SignUtils
import com.calvero.common.utils.UrlUtils
import com.calvero.common.ui.ToastUtils
import org.json.JSONObject
import sdk.config.SessionHolder

/**
 * 通用业务服务。
 *
 * 封装了与服务端交互的逻辑：token 校验、CBT 活动信息、开关配置、应用信息请求与缓存、
 * 登录码请求以及角色信息上报。
 */
class CommonService {

    /**
     * TAG prefixes every log line here; AREA_ID and ZONE_ID are the role keys that uploadRoleInfo
     * rewrites.
     */
    companion object {
        const val TAG = "[CommonService]"
        const val AREA_ID = "areaId"
        const val ZONE_ID = "zoneId"
    }

    /**
     * 检查当前 token 是否仍然有效。
     */
    fun checkTokenValid(context: Context, back: GenericCallBack?) {
        val userData = mutableMapOf<String, Any>()
        val deviceId = SessionHolder.sessionDeviceId
        val token = SessionHolder.sessionToken
        // When either value is empty, no request is sent and the callback gets 9999 and false
        // straight away.
        if (deviceId.isEmpty() || token.isEmpty()) {
            NtsLogger.errorWithTag(TAG,"The user info is null! plz check if user login success.")
            back?.onGenericCallBack(9999,"",false)
            return
        }
        ParamsBuilder.putIfNotEmpty(userData,"accessToken",token)
        ParamsBuilder.putIfNotEmpty(userData,"uid",deviceId)
        ParamsBuilder.addDeviceParams(userData)
        // Signing comes after all parameters are added, so the device params are already in the
        // map when signParams reads it.
        ParamsBuilder.signParams(userData)
        // Only Success versus Failure matters here: success gives 200 and true, and any failure
        // gives 9999 and false, whatever code it carries.
        NetworkClient.getRequest(context,"uout/common/token/check",userData, { result ->
            if (result is NetworkResult.Success) {
                back?.onGenericCallBack(200,"",true)
            } else if (result is NetworkResult.Failure) {
                back?.onGenericCallBack(9999,"",false)
            }
        })
    }

    /**
     * 获取 CBT 活动的用户码及金额。
     */
    fun getCbtActivityInfo(context: Context, taskId: String?, back: GenericCallBack?) {
        val modelData = mutableMapOf<String, Any>()
        ParamsBuilder.addAppParams(modelData)
        ParamsBuilder.addDeviceParams(modelData)
        // Unlike checkTokenValid, empty session values are not checked here and go to
        // addAuthParams as they are.
        ParamsBuilder.addAuthParams(modelData,SessionHolder.sessionToken,SessionHolder.sessionDeviceId)
        ParamsBuilder.signParams(modelData)
        NetworkClient.getRequest(context,"uout/cbt/getUserCode",modelData, { result ->
            if (result is NetworkResult.Success) {
                val ai = SwitchConfigParser.parseCbtActivityInfo(result.data)
                // taskId comes back unchanged as the second callback argument, so the caller can
                // match the reply to its request.
                back?.onGenericCallBack(200,taskId,ai)
            } else if (result is NetworkResult.Failure) {
                // A failure still hands the caller a CbtActivityInfo, with an empty code, a zero
                // amount and the current device id as uid.
                val ai = CbtActivityInfo()
                ai.code = ""
                ai.amount = 0.0
                ai.uid = SessionHolder.sessionDeviceId
                // A failure code of -4 is reported as 2110, and any other code is passed through
                // unchanged, so 500 arrives as 500.
                if (result.code == -4) {
                    back?.onGenericCallBack(2110,taskId,ai)
                } else {
                    back?.onGenericCallBack(result.code,taskId,ai)
                }
            }
        })
    }

    /**
     * 初始化 SDK。
     */
    fun initSdk(context: Context) {
        SdkInitializer.init(context)
    }

    /**
     * 按开关配置判断给定 key 是否启用。
     */
    fun isHeadSwitchEnabled(context: Context, key: String?): Boolean {
        val swi = PayHelper.getSwitchInfo(context)
        // The key is checked against swi.guestLogin and swi.showAgreement; isTailSwitchEnabled
        // does the same with realName and debugMode.
        return PayHelper.getBooleanConfig(swi.guestLogin,key,swi.showAgreement)
    }

    /**
     * 按另一组开关配置判断给定 key 是否启用。
     */
    fun isTailSwitchEnabled(context: Context, key: String?): Boolean {
        val swi = PayHelper.getSwitchInfo(context)
        return PayHelper.getBooleanConfig(swi.realName,key,swi.debugMode)
    }

    /**
     * 判断 SDK 是否已就绪。
     */
    fun isSdkReady(context: Context): Boolean {
        return SdkInitializer.isReady(context)
    }

    /**
     * 请求应用信息并缓存到本地。
     */
    fun requestAppInfo(context: Context, callback: ConfigCallBack?) {
        val formData = mutableMapOf<String, Any>()
        // needDistinctId is false, and no device or auth params are added, so this request carries
        // app params only.
        ParamsBuilder.addAppParams(formData, needDistinctId = false)
        ParamsBuilder.signParams(formData)
        NetworkClient.getRequest(context, "uout/appExt/getAppExtInfo", formData, { result ->
            when (result) {
                is NetworkResult.Success -> {
                    val config = SwitchConfigParser.parseConfigInfo(result.data)
                    // The config is stored before the callback runs. On failure the callback gets
                    // the error code and no config, and nothing is stored.
                    ObjectStore.saveObject(context.applicationContext, config, "ntAppExtInfo", "sdkConfigParams")
                    callback?.onConfigLoaded(200, config)
                }
                is NetworkResult.Failure -> {
                    callback?.onConfigLoaded(result.code, null)
                }
            }
        })
    }
    /**
     * 发起登录码创建请求。
     */
    fun requestLoginCode(context: Context, roleJson: String?, callback: (NetworkResult<JSONObject>) -> Unit) {
        val params = JsonUtils.jsonToMap(roleJson)
        // When roleJson does not parse to a map, a toast is shown and callback is never invoked.
        if (params == null) {
            // context is cast to Activity for the toast, so callers are expected to pass an
            // Activity.
            ToastUtils.showToast(context as Activity, "The role info is empty!")
            return
        }
        // uid and accessToken are set after the role map is built, so they replace any same keys
        // that came from roleJson.
        params["uid"] = SessionHolder.sessionDeviceId
        params["accessToken"] = SessionHolder.sessionToken
        ParamsBuilder.addDeviceParams(params)
        ParamsBuilder.addAppParams(params)
        ParamsBuilder.putIfNotEmpty(params, "language", LanguageUtil.getLanguage(context))
        // The signature is computed over the map as it stands at this point, URL-encoded, and
        // stored under "sign" last.
        val encoded = UrlUtils.urlEncode(SignUtils.sign(params))
        params["sign"] = encoded
        NetworkClient.postRequest(context, "uout/third/pay/user/login/code", params, callback)
    }

    /**
     * 获取远程开关配置。
     */
    fun requestSwitchInfo(context: Context, switchId: String, onComplete: (NetworkResult<JSONObject>) -> Unit) {
        val modelData = mutableMapOf<String, Any>()
        ParamsBuilder.addAppParams(modelData)
        ParamsBuilder.addDeviceParams(modelData,false)
        // switchId is put in before signParams runs, so it is in the map that gets signed.
        modelData["switchId"] = switchId
        ParamsBuilder.signParams(modelData)
        NetworkClient.getRequest(context,"uout/info/get/switchInfo/v2",modelData,onComplete)
    }

    /**
     * 将回调与标记交给激活码模块处理。
     */
    fun showActiveCode(back: GenericCallBack?, triggerTag: String?) {
        // The callback and tag are only stored here; no request is made.
        CallbackHolder.setCallbackWithTag(back, triggerTag)
    }

    /**
     * 上传角色信息。
     */
    fun uploadRoleInfo(activity: Context, jsonParam: String, then: (() -> Unit)? = null) {
        NtsLogger.infoWithTag(TAG,"start uploadRoleInfo")
        NtsLogger.debugAll(TAG,"uploadRoleInfo json is ",jsonParam)
        val modelData = mutableMapOf<String, Any?>()
        ParamsBuilder.addAppParams(modelData)
        ParamsBuilder.addDeviceParams(modelData)
        // This check runs after the app and device params are added. When it fails, nothing is
        // sent and then is not called.
        if (SessionHolder.sessionUserId.isEmpty() ||
            SessionHolder.sessionDeviceId.isEmpty() || SessionHolder.sessionToken.isEmpty()) {
            NtsLogger.errorWithTag(TAG,"The user info is null! plz check if user login success.")
            return
        }
        ParamsBuilder.addAuthParams(modelData,SessionHolder.sessionToken,SessionHolder.sessionDeviceId)
        ParamsBuilder.putIfNotEmpty(modelData,"cpUid",SessionHolder.sessionUserId)
        val roleMap = JsonUtils.jsonToMap(jsonParam)
        if (roleMap != null && roleMap.isNotEmpty()) {
            // putAll runs after the auth params and cpUid, so keys in the role JSON overwrite
            // them.
            modelData.putAll(roleMap)
            // 只有 zoneId 时改用 areaId 上报
            if (!modelData.containsKey(AREA_ID)) {
                if (modelData.containsKey(ZONE_ID)) {
                    modelData[AREA_ID] = roleMap[ZONE_ID]
                    modelData.remove(ZONE_ID)
                }
            }
        }
        // The map is typed Any? because role values from the JSON may be null; signParamsEncoded
        // is used here instead of signParams.
        ParamsBuilder.signParamsEncoded(modelData)
        NetworkClient.postRequest(activity,"uout/info/report/role",modelData, { apiResult ->
            if (apiResult is NetworkResult.Success) {
                // then runs only on success; failures are not reported to the caller.
                then?.invoke()
            }
        })
    }

}
