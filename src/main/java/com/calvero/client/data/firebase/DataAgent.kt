/*
 * Forwards game, login, role, payment and custom events from the DataMonitor callbacks to Firebase
 * Analytics, turning JSON strings or plain arguments into Bundles under Firebase's standard or
 * custom event names. onCreate must run first: it stores the activity and gets the
 * FirebaseAnalytics instance, and every call into Firebase goes through a safe call, so events
 * that arrive earlier are dropped silently. Most callbacks build a Bundle and call logEvent, while
 * onLoginSuccess sets the user id and grantConsent sets consent state. Parse failures are caught
 * and logged in both onEvent variants and onPayFinish, and onLoginSuccess ignores them.
 */
package com.calvero.client.data.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import com.google.firebase.analytics.FirebaseAnalytics
import com.calvero.client.api.utils.JSONUtils
import com.calvero.client.inner.DataMonitor
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ReportJsonHelper
import sdk.config.PlatUtil
import org.json.JSONObject

class DataAgent : DataMonitor {

    companion object {
        private const val TAG = "[DataAgent][firebase]"
    }

    private var mContext: Context? = null
    /**
     * Null until onCreate; the null check there keeps the first instance when onCreate runs again,
     * for example after the activity is recreated.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(activity: Activity, bundle: Bundle?) {
        mContext = activity
        //获取 Firebase Analytics 单例对象
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        }
    }

    override fun onEvent(jsonStr: String?, purchaseInfo: String?) {
        try {
            // Null or empty input is logged and dropped before JSONObject would throw on it.
            if (jsonStr == null || jsonStr.isEmpty()) {
                NtsLogger.errorWithTag(TAG, "json is Empty!")
                return
            }

            // Parsed here only to read event_name. Malformed JSON throws into the catch below
            // before anything is logged.
            val rawJson = JSONObject(jsonStr)
            val eventName = rawJson.optString("event_name")
            if (TextUtils.isEmpty(eventName)) {
                NtsLogger.errorWithTag(TAG, "Event Id is Empty!")
                return
            }

            val params = ReportJsonHelper.mergeJsonMaps(jsonStr, purchaseInfo)
            val bundle = JsonUtils.toBundle(JsonUtils.toJsonObject(params))
            mFirebaseAnalytics?.logEvent(eventName, bundle)
        } catch (e: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", e.toString())
            e.printStackTrace()
        }
    }

    override fun onEvent(roleInfo: String?, eventName: String?, eventBody: JSONObject?) {
        // A null name becomes the empty string. The caller's name is kept unless it matches
        // guildjoin in any case, so "GuildJoin" is logged as "join_group".
        var logName = eventName ?: ""
        try {
            val bundle = JsonUtils.toBundle(ReportJsonHelper.buildJson("roleInfo", roleInfo, "eventBody", eventBody))
            // guild joins are reported under Firebase's group event name
            if ("guildjoin".equals(eventName, ignoreCase = true)) {
                logName = "join_group"
            }
            mFirebaseAnalytics?.logEvent(logName, bundle)
        } catch (e: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", e.toString())
            e.printStackTrace()
        }
    }

    override fun onLoginSuccess(errorCode: Int, authInfo: String?) {
        // authInfo is read as Base64 without line wrapping, decoded as UTF-8 JSON text, and its
        // uid becomes the Firebase user id.
        val jsonInStr = String(Base64.decode(authInfo, Base64.NO_WRAP), Charsets.UTF_8)
        try {
            val jsonAuthInfo = JSONObject(jsonInStr)
            val uid = JSONUtils.getString(jsonAuthInfo, "uid")

            mFirebaseAnalytics?.setUserId(uid)
        } catch (ignore: Exception) {
            // ignored
        }
    }

    override fun onEnterGame(jsonStr: String?, purchaseInfo: String?) {
        NtsLogger.debugWithTag(TAG, "onEnterGame")
        // Logged under the custom name "GameStart", not a Firebase standard event.
        val bundle = JsonUtils.jsonToBundle(jsonStr)
        mFirebaseAnalytics?.logEvent("GameStart", bundle)
    }

    override fun onLoginByMethod(method: String?) {
        val bundle = Bundle()
        bundle.putString("method", method)
        mFirebaseAnalytics?.logEvent("login", bundle)
    }

    override fun onCreateRole(jsonStr: String?, purchaseInfo: String?) {
        NtsLogger.debugWithTag(TAG, "onCreateRole")
        val bundle = JsonUtils.jsonToBundle(jsonStr)
        mFirebaseAnalytics?.logEvent("RoleCreationComplete", bundle)
    }

    override fun onRoleLevelUp(jsonStr: String?, purchaseInfo: String?) {
        NtsLogger.debugWithTag(TAG, "onRoleLevelUp")
        val bundle = Bundle()
        // A null or empty string still logs LEVEL_UP, only with an empty bundle.
        if (!jsonStr.isNullOrEmpty()) {
            val roleName = ReportJsonHelper.parseRoleName(jsonStr)
            val roleLevel = ReportJsonHelper.parseRoleLevel(jsonStr)
            bundle.putString(FirebaseAnalytics.Param.CHARACTER, roleName)
            // The level is widened to Long for the LEVEL parameter.
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, roleLevel.toLong())
        }
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle)
    }

    override fun onNewUserMission(jsonStr: String?, purchaseInfo: String?) {
        NtsLogger.debugWithTag(TAG, "onNewUserMission")
        val bundle = Bundle()
        // As with level-up, TUTORIAL_COMPLETE is logged even without role data.
        if (!jsonStr.isNullOrEmpty()) {
            val roleName = ReportJsonHelper.parseRoleName(jsonStr)
            bundle.putString(FirebaseAnalytics.Param.CHARACTER, roleName)
        }
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle)
    }

    override fun onRegisterComplete(channel: String?, jsonBody: String?) {
        val bundle = Bundle()
        // The login channel is reported as the sign-up method.
        bundle.putString("method", channel)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
    }

    override fun onPayFinish(jsonStr: String?, errMsg: String) {
        try {
            NtsLogger.infoWithTag(TAG, "onPayFinish")
            // A null string logs nothing, and malformed JSON goes to the catch.
            if (jsonStr != null) {
                val json = JSONObject(jsonStr)
                val params = Bundle()

                // 支付数额和价格
                val money = JsonUtils.optDouble(json, "money")
                // The same amount fills both PRICE and VALUE, so money 4.99 gives price 4.99 and
                // value 4.99.
                params.putDouble(FirebaseAnalytics.Param.PRICE, money)
                params.putDouble(FirebaseAnalytics.Param.VALUE, money)

                // 货币名
                val rawCurrencyName = JsonUtils.optString(json, "currencyName")
                // The raw currency name passes through PlatUtil before it is used as Firebase's
                // CURRENCY parameter.
                val currencyName = PlatUtil.normalizeCurrency(rawCurrencyName)
                params.putString(FirebaseAnalytics.Param.CURRENCY, currencyName)

                // item 信息
                params.putString(FirebaseAnalytics.Param.ITEM_ID, JSONUtils.getString(json, "productId"))
                params.putString(FirebaseAnalytics.Param.CHARACTER, JSONUtils.getString(json, "roleId"))
                // The platform trade number and the caller's errMsg are sent as the custom
                // parameters fire_order_id and upload_reason.
                params.putString("fire_order_id", JSONUtils.getString(json, "platTradeNo"))
                params.putString("upload_reason", errMsg)

                mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.PURCHASE, params)
            }
        } catch (e: Exception) {
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", e.toString())
            e.printStackTrace()
        }
    }

    override fun onVirtualCurrencyConsume(roleId: String?, rechargeSettingId: String?, rechargeCoins: Int, paymentType: String?, vCAction: String?) {
        val bundle = Bundle()
        bundle.putString("content_type", vCAction)
        bundle.putString("content", rechargeSettingId)
        bundle.putString("virtual_currency_name", paymentType)
        // The coin count goes under "value" as an Int, next to the action, the setting id and the
        // payment type.
        bundle.putInt("value", rechargeCoins)
        mFirebaseAnalytics?.logEvent("spend_virtual_currency", bundle)
    }

    override fun onPayFinish(jsonStr: String?) { }

    override fun onEventByNeedChannel(channels: List<String?>?, eventName: String?, properties: String?) {
        if (channels == null) {
            NtsLogger.errorWithTag(TAG, "The need data channel can NOT be null.")
            return
        }

        // List.contains uses equals, so only the exact lowercase "firebase" entry forwards the
        // event to onEvent.
        if (channels.contains("firebase")) {
            onEvent(eventName, properties)
        }
    }

    override fun grantConsent() {
        // All four consent types are set to GRANTED in a single call. Before onCreate the safe
        // call skips this, but the log line below still prints.
        mFirebaseAnalytics?.setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to FirebaseAnalytics.ConsentStatus.GRANTED,
                FirebaseAnalytics.ConsentType.AD_STORAGE to FirebaseAnalytics.ConsentStatus.GRANTED,
                FirebaseAnalytics.ConsentType.AD_USER_DATA to FirebaseAnalytics.ConsentStatus.GRANTED,
                FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to FirebaseAnalytics.ConsentStatus.GRANTED
            )
        )
        NtsLogger.infoWithTag(TAG, "consent GRANTED")
    }
}
