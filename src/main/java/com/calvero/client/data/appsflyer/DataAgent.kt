/*
 * Sends game analytics events to AppsFlyer and sets up ThinkingData, exposing both as a
 * DataMonitor. onApplicationCreate must run first: it stores the Context and subscribes for deep
 * links. It also starts ThinkingData, then starts AppsFlyer and passes it the ThinkingData
 * distinct ID as the customer user ID. The later report methods turn JSON strings or plain
 * arguments into parameter maps and pass them to AppsFlyerLib.logEvent with the stored Context.
 * The ThinkingData instance is created lazily again by the getters when it is still null, so the
 * order of those calls does not matter once the Context is set.
 */
package com.calvero.client.data.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.calvero.client.api.entity.RoleInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.inner.DataMonitor
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ReportJsonHelper
import sdk.config.PlatUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Describe:AppsFlyer数据统计
 *
 * 自定义事件:
 * 1. 角色上报
 * 2. 关卡上报
 * 3. 支付上报
 */
class DataAgent : DataMonitor {
    /**
     * Set only by onApplicationCreate; until then the ID getters return "" and every logEvent call
     * receives null as its Context.
     */
    private var mContext: Context? = null
    /**
     * Stays null until initTE succeeds, which can happen at application create or lazily in
     * getTEDistinctId and teEnableThirdPartySharing.
     */
    private var thinkingAnalyticsSDK: ThinkingAnalyticsSDK? = null


    companion object {

        private const val TAG = "[DataAgent][AppsFlyer]"

        /**
         * Maps a payment JSON to AppsFlyer purchase keys, e.g. money 6.99 becomes af_revenue 6.99.
         * platTradeNo is written under both order_id and af_order_id.
         */
        private fun parseJsonParams(json: String?): Map<String, Any?> {
            var map: MutableMap<String, Any?> = HashMap()
            try {
                val jsonObject = JSONObject(json)
                map.put("af_revenue", JsonUtils.optDouble(jsonObject, "money"))
                map.put("af_content_type", JsonUtils.optString(jsonObject, "productUnit"))
                map.put("af_content", JsonUtils.optString(jsonObject, "productName"))
                map.put("af_content_id", JsonUtils.optString(jsonObject, "productId"))
                val currencyName = JsonUtils.optString(jsonObject, "currencyName")
                // The raw currencyName goes through PlatUtil.normalizeCurrency before it is stored
                // as af_currency.
                map.put("af_currency", PlatUtil.normalizeCurrency(currencyName))
                map.put("order_id", JsonUtils.optString(jsonObject, "platTradeNo"))
                map.put("af_order_id", JsonUtils.optString(jsonObject, "platTradeNo"))
            } catch (e: JSONException) {
                // The JSONObject constructor throws on malformed input before any entry is added,
                // so the caller then logs the event with an empty map.
                NtsLogger.errorAll(TAG, "parse Json data--->data error", e.toString())
            }
            return map
        }
    }

    /**
     * Copies every RoleInfo field under its own property name; a null info gives an empty map
     * rather than an error.
     */
    private fun getMapFromRoleInfo(info: RoleInfo?): Map<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()
        if (info != null) {
            map["roleId"] = info.roleId
            map["roleName"] = info.roleName
            map["serverId"] = info.serverId
            map["serverName"] = info.serverName
            map["zoneId"] = info.zoneId
            map["zoneName"] = info.zoneName
            map["uid"] = info.uid
            map["roleType"] = info.roleType
            map["roleCreateTime"] = info.roleCreateTime
            map["roleLevel"] = info.roleLevel
            map["roleVipLevel"] = info.roleVipLevel
            map["partyName"] = info.partyName
            map["gender"] = info.gender
            map["ext"] = info.ext
        }
        return map
    }

    /**
     * 获取ThinkingData生成的数据分析ID
     * 未获得时返回""
     * @return
     */
    override fun getTEDistinctId(): String {
        // Retries the ThinkingData setup here, because onApplicationCreate may have failed when
        // the config values were empty. With no stored Context the field stays null and "" is
        // returned.
        if (thinkingAnalyticsSDK == null) {
            thinkingAnalyticsSDK = mContext?.let { initTE(it) }
        }
        return thinkingAnalyticsSDK?.distinctId ?: ""
    }

    /**
     * 获取设备ID
     * 未获得时返回""
     * @return
     */
    override fun getDeviceId(): String {
        // DeviceUtils2 is only consulted once a Context exists; a null result from it also maps to
        // "".
        val deviceId: String? =  mContext?.let { DeviceUtils2.getDeviceId(it) }
        return deviceId ?: ""
    }

    /**
     * 获取AppsFlyer生成的数据分析ID
     * 未获得时返回""
     * @return
     */
    override fun getAppsflyerUid(): String {
        // Any exception from the AppsFlyer SDK is logged and turned into "", so callers always get
        // a non-null string.
        try {
            var appsflyerUid = ""
            mContext?.let { context ->
                val id = AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: ""
                appsflyerUid = id
            }

            return appsflyerUid
        } catch (ex: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", ex.toString())
            ex.printStackTrace()
            return ""
        }
    }


    /**
     * Store the Context first, because the lazy getters and every later logEvent depend on it.
     */
    override fun onApplicationCreate(context: Context) {
        NtsLogger.infoWithTag(TAG, "onApplicationCreate")
        this.mContext = context
        // The conversion and attribution callbacks only log. Attribution pairs are logged one per
        // key and are not stored anywhere.
        val conversionDataListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                NtsLogger.infoWithTag(TAG, "onConversionDataSuccess")
            }

            override fun onConversionDataFail(errorMessage: String) {
                NtsLogger.errorWithTag(TAG, "error getting conversion data: $errorMessage")
            }

            override fun onAppOpenAttribution(conversionData: Map<String, String>) {
                NtsLogger.debugWithTag(TAG, "onAppOpenAttribution")
                for (attrName in conversionData.keys) {
                    NtsLogger.debugWithTag(TAG, "attribute: $attrName = " + conversionData[attrName])
                }
            }

            override fun onAttributionFailure(errorMessage: String) {
                NtsLogger.errorWithTag(TAG, "error onAttributionFailure : $errorMessage")
            }
        }
        //设置DeepLink监听,在启动AppsFlyer之前调用
        setDeepLinkCallback()

        // ThinkingData is set up before AppsFlyer so that its distinct ID is ready to use as the
        // customer user ID below.
        thinkingAnalyticsSDK = initTE(context)
        //打开第三方数据共享
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK!!.enableThirdPartySharing(1)
        }
        // AppsFlyer is initialised with the dev key and the listener above, and is then started.
        AppsFlyerLib.getInstance().init(PlatUtil.getAppsFlyerDevKey(), conversionDataListener, context)
        AppsFlyerLib.getInstance().start(context)
        AppsFlyerLib.getInstance().setDebugLog(PlatInfo.isDebug)


        // When ThinkingData could not be set up, null is passed as the customer user ID.
        val customerUserID: String? = if (thinkingAnalyticsSDK != null) thinkingAnalyticsSDK!!.distinctId else null
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserID)
        NtsLogger.debugAll(TAG, "setCustomerUserId again:", customerUserID)
    }

    /**
     * 接入ThinkingData
     */
    private fun initTE(context: Context): ThinkingAnalyticsSDK? = run {
        val taAppId = PlatInfo.getValue("TAAppId")
        val serverURL = PlatInfo.getValue("TAServerUrl")
        if (taAppId.isEmpty() || serverURL.isEmpty()) {
            NtsLogger.errorWithTag(TAG, "TA app id is null!")
            null
        } else {
            ThinkingAnalyticsSDK.sharedInstance(context, taAppId, serverURL)
        }

    }

    /**
     * 设置DeepLinking回调
     */
    private fun setDeepLinkCallback() {

        // Only logs the resolved deep link value; a result without a deep link is logged as an
        // error.
        AppsFlyerLib.getInstance().subscribeForDeepLink { deepLinkResult ->
            deepLinkResult.deepLink?.run {
                val deepLinkValue = this.deepLinkValue
                NtsLogger.infoAll(TAG, "deepLinkValue:", deepLinkValue)

            } ?: NtsLogger.errorWithTag(TAG, "deeplink result is null!")
        }
    }

    /**
     * 角色创建上报
     * @param roleInfo
     */
    override fun onCreateRole(roleInfo: String?, extra: String?) {
        // The role JSON is forwarded as is, its keys becoming the event parameters.
        val map = JsonUtils.jsonToMap(roleInfo)
        AppsFlyerLib.getInstance().logEvent(mContext, "RoleCreationComplete", map)
    }


    /**
     * 进入游戏世界上报
     */
    override fun onEnterGame(roleInfo: String?, extra: String?) {
        val map = JsonUtils.jsonToMap(roleInfo)
        AppsFlyerLib.getInstance().logEvent(mContext, "GameStart", map)
    }


    /**
     * 等级刷新
     */
    override fun onRoleLevelUp(level: String?, extra: String?) {
        level?.run {
            // The value from parseRoleLevel is spliced into the JSON text without quotes, so a
            // level such as 12 yields {"af_level":12} and a numeric af_level parameter.
            val map = JsonUtils.jsonToMap(
                "{\"af_level\":${
                    ReportJsonHelper.parseRoleLevel(
                        this
                    )
                }}"
            )
            AppsFlyerLib.getInstance().logEvent(mContext, "af_level_achieved", map)
        } ?: NtsLogger.errorWithTag(TAG, "Role level can not be NULL!")

    }


    /**
     * 新手任务上报
     */
    override fun onNewUserMission(missionId: String?, extra: String?) {
        // The mission JSON string supplies the parameter map directly.
        val map = JsonUtils.jsonToMap(missionId)
        AppsFlyerLib.getInstance().logEvent(mContext, "af_tutorial_completion", map)
    }


    /**
     * 钻石打点统计
     */
    override fun onVirtualCurrencyConsume(currency: String?, content: String?, price: Int, contentId: String?, contentType: String?) {
        // Only content id, type, name and the integer price are sent.
        val afMap:MutableMap<String,Any?> = HashMap()
        afMap["af_content_id"] = contentId
        afMap["af_content_type"] = contentType
        afMap["af_content"] = content
        afMap["af_price"] = price
        AppsFlyerLib.getInstance().logEvent(mContext, "af_spent_credits", afMap)
    }


    /**
     * 支付完成上报
     */
    override fun onPayFinish(payInfo: String?) {
        NtsLogger.infoWithTag(TAG, "onPayFinish")
        NtsLogger.debugAll(TAG, "onPayFinish", payInfo)
        // Null or empty payment data is dropped without logging any af_purchase event.
        if (TextUtils.isEmpty(payInfo)) {
            NtsLogger.errorWithTag(TAG, "payInfo is null,do not report data")
            return
        }
        val map = parseJsonParams(payInfo)
        AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", map)
    }

    /**
     * 自定义统计
     */
    override fun onEvent(roleInfo: String?, eventId: String?, eventBody: org.json.JSONObject?) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                NtsLogger.errorWithTag(TAG,"Event Id is Empty!")
                return
            }
            // Wraps the role JSON and event body under the keys roleInfo and eventBody, then
            // flattens that object into the parameter map.
            val eventParamJson = ReportJsonHelper.buildJson("roleInfo", roleInfo, "eventBody", eventBody)
            val map = JsonUtils.jsonObjectToMap(null, eventParamJson)
            AppsFlyerLib.getInstance().logEvent(mContext, eventId, map)
        } catch (ex: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", ex.toString())
            ex.printStackTrace()
        }

    }


    /**
     * 自定义事件上报,事件名取自event_name
     */
    override fun onEvent(eventJson: String?, eventParams: String?) {
        try {
            // A null eventJson leaves the name null; a JSON without event_name gives "" from
            // optString. Both cases are rejected by the check below.
            val eventJsonObj = eventJson?.run {
                JSONObject(this)
            }
            val eventName = eventJsonObj?.run {
                eventJsonObj.optString("event_name")
            }

            if (eventName.isNullOrEmpty()) {
                NtsLogger.errorWithTag(TAG,"Event Id is Empty!")
                return
            }
            // Parameters come from merging the event JSON with the extra params JSON, not from
            // eventParams alone.
            val eventParamMap = ReportJsonHelper.mergeJsonMaps(eventJson, eventParams)
            AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventParamMap)
        } catch (ex: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", ex.toString())
            ex.printStackTrace()
        }

    }


    /**
     * 玩家登录注册使用的方式上报
     */
    override fun onLoginByMethod(method: String?) {
        // The login method string is sent unchanged, null included.
        val afParams: MutableMap<String, Any?> = HashMap()
        afParams["af_login_method"] = method
        AppsFlyerLib.getInstance().logEvent(mContext, "af_login", afParams)
    }

    /**
     * 注册数据上报
     */
    override fun onRegisterComplete(method: String?, extra: String?) {
        val afParams: MutableMap<String, Any?> = HashMap()
        afParams["af_registration_method"] = method
        AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_registration", afParams)
    }


    /**
     * 仅当渠道列表包含appsflyer时才上报
     */
    override fun onEventByNeedChannel(channels: List<String?>?, eventJson: String?, eventParams: String?) {
        // The match against "appsflyer" is exact and case-sensitive. A list without it is ignored
        // silently, while a null list logs an error.
        if (channels == null) {
            NtsLogger.errorWithTag(TAG,"The need data channel can NOT be null.")
        } else if (channels.contains("appsflyer")) {
            onEvent(eventJson, eventParams)
        }
    }

    /**
     * 登录ThinkingData账号并打开第三方数据共享
     */
    override fun teEnableThirdPartySharing(accountId: String?) {
        // Uses the same lazy setup as getTEDistinctId. If no instance can be created, the login
        // and sharing calls below are skipped by the safe calls.
        if (thinkingAnalyticsSDK == null) {
            thinkingAnalyticsSDK = mContext?.let { initTE(it) }
        }
        // An empty or null account ID neither logs in nor enables sharing.
        if (!accountId.isNullOrEmpty()) {
            NtsLogger.infoWithTag(TAG, "teEnableThirdPartySharing..")
            thinkingAnalyticsSDK?.login(accountId)
            thinkingAnalyticsSDK?.enableThirdPartySharing(1)
        }
    }

    /**
     * This monitor handles no activity results.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

}
