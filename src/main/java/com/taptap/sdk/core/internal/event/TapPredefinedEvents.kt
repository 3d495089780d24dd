/*
 * Turns predefined analytics actions into calls to TapEventLogger.logEventInner, each choosing an
 * event type, a fixed name for TRACK events and whether upload happens at once. Device and user
 * property methods pass the caller's JSONObject through with a null name and no immediate upload;
 * the user ones first call validateUserId with the method name as tag. Duration trackers turn
 * milliseconds into whole seconds and drop anything under one second. Purchase trackers copy five
 * purchase fields into a properties object and log them as "charge". The object holds no state of
 * its own, so calls need no set order.
 */
package com.taptap.sdk.core.internal.event

import com.taptap.sdk.core.TapTapPurchasedEvent
import com.taptap.sdk.core.internal.bean.TapUserDurationBean
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * TapDB 预定义事件
 */
object TapPredefinedEvents {

    private const val TAG: String = "TapPredefinedEvents"

    /**
     * 设备属性 累加
     */
    @JvmStatic
    fun deviceAdd(properties: JSONObject?) {
        // Property operations send a null event name, and their upload is left to the logger
        // rather than forced.
        TapEventLogger.logEventInner(
            eventType = TapEventType.DEVICE_ADD,
            eventName = null,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 设备属性 入库
     */
    @JvmStatic
    fun deviceInitialise(properties: JSONObject?) {
        TapEventLogger.logEventInner(
            eventType = TapEventType.DEVICE_INITIALISE,
            eventName = null,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 设备属性 更新
     */
    @JvmStatic
    fun deviceUpdate(properties: JSONObject?) {
        TapEventLogger.logEventInner(
            eventType = TapEventType.DEVICE_UPDATE,
            eventName = null,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 设备 登陆事件
     */
    @JvmStatic
    fun trackDeviceLogin(properties: JSONObject?) {
        val eventName = "device_login"
        // Login is sent with uploadImmediately = true, unlike the property operations.
        TapEventLogger.logEventInner(
            eventType = TapEventType.TRACK,
            eventName = eventName,
            uploadImmediately = true,
            properties = properties
        )
    }

    /**
     * 设备 设备游戏事件
     */
    @JvmStatic
    fun trackDevicePlayGame(deviceDuration: Long) {
        // Integer division truncates: 1999 ms gives 1 second, while 999 ms or any negative value
        // gives 0 or less, so no event is logged.
        val durationInSecond = (deviceDuration / 1000)
        if (durationInSecond > 0) {
            val properties = JSONObject()
            properties.put("duration", durationInSecond)
            val eventName = "device_play_game"
            TapEventLogger.logEventInner(
                eventType = TapEventType.TRACK,
                eventName = eventName,
                uploadImmediately = true,
                properties = properties
            )
        }
    }

    /**
     * 支付事件
     */
    @JvmStatic
    fun trackPurchasedEvent(purchasedEvent: TapTapPurchasedEvent) {
        // putProperty is called on the purchase's own properties object when it has one, so fields
        // go into the caller's object; otherwise a fresh object is used.
        val properties = purchasedEvent.properties ?: JSONObject()
        properties.putProperty("order_id", purchasedEvent.orderId)
        properties.putProperty("product", purchasedEvent.productName)
        properties.putProperty("amount", purchasedEvent.amount)
        properties.putProperty("currency_type", purchasedEvent.currencyType)
        properties.putProperty("payment", purchasedEvent.paymentMethod)
        val eventName = "charge"
        // This variant leaves upload to the logger, while trackGoogleIAPPurchase and
        // trackPaymentPurchase log the same "charge" payload with uploadImmediately = true.
        TapEventLogger.logEventInner(
            eventType = TapEventType.TRACK,
            eventName = eventName,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 用户 登陆
     */
    @JvmStatic
    fun trackUserLogin(properties: JSONObject?) {
        val eventName = "user_login"
        TapEventLogger.logEventInner(
            eventType = TapEventType.TRACK,
            eventName = eventName,
            uploadImmediately = true,
            properties = properties
        )
    }

    /**
     * 用户 游戏事件
     */
    @JvmStatic
    fun trackUserPlayGame(userDuration: List<TapUserDurationBean>?) {
        // A null list logs nothing; each entry yields its own play_game event, tagged through
        // dynamicUserId with that entry's userId.
        userDuration?.forEach {
            // Same truncation as the device duration: an entry of 500 ms becomes 0 and is skipped,
            // while the other entries are still logged.
            val durationInSecond = (it.duration / 1000)
            if (durationInSecond > 0) {
                val properties = JSONObject()
                properties.put("duration", durationInSecond)
                val eventName = "play_game"
                TapEventLogger.logEventInner(
                    eventType = TapEventType.TRACK,
                    eventName = eventName,
                    uploadImmediately = true,
                    properties = properties,
                    dynamicUserId = it.userId
                )
            }
        }
    }

    /**
     * 用户属性 累加
     */
    @JvmStatic
    fun userAdd(properties: JSONObject?) {
        val tag = "userAdd"
        // The tag names the calling method for validateUserId; this method does not check any
        // result from it and goes on to log.
        TapEventLogger.validateUserId(tag)
        TapEventLogger.logEventInner(
            eventType = TapEventType.USER_ADD,
            eventName = null,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 用户属性 入库
     */
    @JvmStatic
    fun userInitialise(properties: JSONObject?) {
        val tag = "userInitialise"
        // Same check-then-log order as userAdd, with a different tag and event type.
        TapEventLogger.validateUserId(tag)
        TapEventLogger.logEventInner(
            eventType = TapEventType.USER_INITIALISE,
            eventName = null,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 用户属性 更新
     */
    @JvmStatic
    fun userUpdate(properties: JSONObject?) {
        val tag = "userUpdate"
        // Same check-then-log order as userAdd, with a different tag and event type.
        TapEventLogger.validateUserId(tag)
        TapEventLogger.logEventInner(
            eventType = TapEventType.USER_UPDATE,
            eventName = null,
            uploadImmediately = false,
            properties = properties
        )
    }

    /**
     * 支付事件
     */
    fun trackGoogleIAPPurchase(purchasedEvent: TapTapPurchasedEvent) {
        // Builds the same payload as trackPurchasedEvent but uploads at once; without @JvmStatic,
        // Java callers reach it through INSTANCE.
        val properties = purchasedEvent.properties ?: JSONObject()
        properties.putProperty("order_id", purchasedEvent.orderId)
        properties.putProperty("product", purchasedEvent.productName)
        properties.putProperty("amount", purchasedEvent.amount)
        properties.putProperty("currency_type", purchasedEvent.currencyType)
        properties.putProperty("payment", purchasedEvent.paymentMethod)

        val eventName = "charge"
        TapEventLogger.logEventInner(
            eventType = TapEventType.TRACK,
            eventName = eventName,
            uploadImmediately = true,
            properties = properties
        )
    }

    /**
     * 支付事件
     */
    fun trackPaymentPurchase(purchasedEvent: TapTapPurchasedEvent) {
        // Same fields, the same "charge" name and immediate upload as trackGoogleIAPPurchase; it
        // is also not @JvmStatic.
        val properties = purchasedEvent.properties ?: JSONObject()
        properties.putProperty("order_id", purchasedEvent.orderId)
        properties.putProperty("product", purchasedEvent.productName)
        properties.putProperty("amount", purchasedEvent.amount)
        properties.putProperty("currency_type", purchasedEvent.currencyType)
        properties.putProperty("payment", purchasedEvent.paymentMethod)

        val eventName = "charge"
        TapEventLogger.logEventInner(
            eventType = TapEventType.TRACK,
            eventName = eventName,
            uploadImmediately = true,
            properties = properties
        )
    }
}
