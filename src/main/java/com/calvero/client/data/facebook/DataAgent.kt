/*
 * Forwards game analytics callbacks to the Facebook App Events logger. onApplicationCreate must
 * run first because it stores the context that every logging method checks; until then each event
 * is silently dropped. Each callback turns its JSON string input into a Bundle of parameters and
 * logs a named event through a fresh AppEventsLogger. onEventByNeedChannel forwards to the
 * string-based onEvent only when "facebook" is among the requested channels.
 */
package com.calvero.client.data.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk
import com.calvero.client.api.utils.JSONUtils
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.inner.DataMonitor
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ReportJsonHelper
import sdk.config.PlatUtil
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject

class DataAgent : DataMonitor {
    /**
     * Null until onApplicationCreate runs; every logging method tests it and skips the event while
     * it is null.
     */
    private var mContext: Context? = null

    override fun onApplicationCreate(context: Context) {
        mContext = context
        // In debug builds, APP_EVENTS logging behaviour makes the SDK print each logged event.
        if (PlatInfo.isDebug) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }
    }

    /**
     * A null list is logged as an error and ignored; ["facebook", "other"] forwards to
     * onEvent(event, properties), while a list without "facebook" does nothing.
     */
    override fun onEventByNeedChannel(channels: List<String?>?, event: String?, properties: String?) {
        if (channels == null) {
            NtsLogger.errorWithTag(TAG,"The need data channel can NOT be null.");
            return
        }
        if (channels.contains("facebook")) {
            this.onEvent(event, properties)
        }
    }

    override fun onLoginByMethod(loginMethod: String?) {
        val facebookParams = Bundle()
        facebookParams.putString("fb_login_method", loginMethod)
        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent("LoginMethod", facebookParams)
        }
    }

    override fun onRegisterComplete(method: String?, userId: String?) {
        val params = Bundle()
        params.putString("fb_registration_method", method)
        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent(
                "fb_mobile_complete_registration",
                params
            )
        }
    }


    override fun onCreateRole(roleInfo: String?, properties: String?) {
        NtsLogger.debugWithTag(TAG,"onCreateRole")
        val params = JsonUtils.jsonToBundle(roleInfo)
        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent("RoleCreationComplete", params)
        }
    }

    override fun onEnterGame(roleInfo: String?, properties: String?) {
        NtsLogger.debugWithTag(TAG,"onEnterGame")
        val params = JsonUtils.jsonToBundle(roleInfo)
        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent("GameStart", params)
        }
    }

    override fun onRoleLevelUp(levelInfo: String?, properties: String?) {
        NtsLogger.debugWithTag(TAG,"onRoleLevelUp")
        val levelProperties = Bundle()
        // Null or empty level info still logs the level event, just without the fb_level
        // parameter.
        if (!levelInfo.isNullOrEmpty()) {
            levelProperties.putString("fb_level", ReportJsonHelper.parseRoleLevel(levelInfo))
        }
        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent("fb_mobile_level_achieved", levelProperties)
        }
    }

    override fun onNewUserMission(missionInfo: String?, properties: String?) {
        NtsLogger.debugWithTag(TAG,"onNewUserMission");
        val params = JsonUtils.jsonToBundle(missionInfo)
        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent("fb_mobile_tutorial_completion", params)
        }
    }

    /**
     * 支付成功
     */
    override fun onPayFinish(purchaseInfo: String?) {
        // Only JSONException is caught here, and it is logged under the label onPaySuccess.
        try {
            NtsLogger.infoWithTag(TAG, "Log Purchase To Facebook!");
            // A null purchaseInfo logs nothing at all.
            if (purchaseInfo != null) {
                val jsonObject = JSONObject(purchaseInfo)
                // BigDecimal.valueOf goes through the double's string form, so a money of 4.99
                // stays 4.99 instead of a long binary expansion.
                val revenue = BigDecimal.valueOf(JsonUtils.optDouble(jsonObject, "money"));
                val currencyString = JsonUtils.optString(jsonObject, "currencyName")
                val normalizedCurrencyCode = PlatUtil.normalizeCurrency(currencyString)
                val payInfo = Bundle()
                payInfo.putString("fb_content_id", JSONUtils.getString(jsonObject, "productId"))
                // The whole raw purchase JSON travels as the content parameter.
                payInfo.putString("fb_content", purchaseInfo)
                payInfo.putString("fb_currency", normalizedCurrencyCode)
                // The revenue is sent as a string under _valueToSum, e.g. "4.99".
                payInfo.putString("_valueToSum", revenue.toString())
                payInfo.putString("mfb_order_id", JSONUtils.getString(jsonObject, "platTradeNo"))
                if (mContext != null) {
                    AppEventsLogger.newLogger(mContext!!).logEvent("purchase", payInfo)
                }
            }
        } catch (e: JSONException) {
            NtsLogger.errorAll(TAG,"onPaySuccess", e.localizedMessage)
        }
    }

    override fun onVirtualCurrencyConsume(
        properties: String?,
        itemName: String?,
        itemNumber: Int,
        itemId: String?,
        itemUnit: String?
    ) {
        // If the conversion yields null, an empty Bundle is used; the item fields below then
        // overwrite any property keys with the same names.
        var params: Bundle = JsonUtils.jsonToBundle(properties) ?: Bundle()
        params.putString("fb_content", itemName)
        params.putString("fb_content_id", itemId)
        params.putString("fb_content_type", itemUnit)

        if (mContext != null) {
            AppEventsLogger.newLogger(mContext!!).logEvent(
                "fb_mobile_spent_credits",
                itemNumber.toDouble(),
                params
            )
        }
    }

    /**
     * Reports whether the SDK's automatic app-event logging is enabled.
     */
    fun isFacebookAutoLogPurchase(): Boolean {
        return FacebookSdk.getAutoLogAppEventsEnabled()
    }

    override fun onEvent(roleInfo: String?, eventName: String?, eventBody: JSONObject?) {
        try {
            // Role info and body are wrapped into one JSON object under the keys roleInfo and
            // eventBody before conversion. Any exception in building or logging is caught and
            // logged with the event name.
            val params = JsonUtils.toBundle(ReportJsonHelper.buildJson("roleInfo", roleInfo, "eventBody", eventBody))
            if (mContext != null) {
                AppEventsLogger.newLogger(mContext!!).logEvent(eventName, params)
            }
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG,"onEvent err :", eventName)
            e.printStackTrace()
        }
    }

    override fun onEvent(event: String?, properties: String?) {
        try {
            // The event JSON carries the name under event_name. A null event becomes an empty
            // object, so the check below rejects it; malformed JSON throws and is caught at the
            // end.
            val eventProperties = event?.let { JSONObject(it) } ?: JSONObject()
            val eventId = eventProperties.optString("event_name")
            // optString returns an empty string for a missing key, so this catches events without
            // a name.
            if (eventId == null || eventId.isEmpty()) {
                NtsLogger.errorWithTag(TAG,"Event Id is Empty!")
                return
            }
            // Event JSON and extra properties are merged into one parameter set, which is
            // converted to a Bundle for the logger.
            val eventParams = ReportJsonHelper.mergeJsonMaps(event, properties)
            val params = JsonUtils.toBundle(JsonUtils.toJsonObject(eventParams))
            if (mContext != null) {
                AppEventsLogger.newLogger(mContext!!).logEvent(eventId, params)
            }

        } catch (e: Exception) {
            NtsLogger.errorAll(TAG,"onEvent err :", event)
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Prefix for every log line written by this class.
         */
        private const val TAG = "[DataAgent][facebook]"
    }
}
