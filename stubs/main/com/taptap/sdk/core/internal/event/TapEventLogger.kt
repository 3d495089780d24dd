// Stand-in for the TapTap SDK's TapEventLogger (tap-core, not served): builds each event (type, name,
// client id, user, the general device parameters and the caller's properties) and hands it to the
// project's TapEventQueue, which stores and uploads it.
package com.taptap.sdk.core.internal.event

import android.content.Context
import com.taptap.sdk.core.internal.TapCoreKit
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapSdkException
import org.json.JSONObject

object TapEventLogger {
    private const val TAG = "TapEventLogger"

    private var context: Context? = null

    @Volatile
    var autoEventEnable: Boolean = true

    @Volatile
    private var userId: String? = null

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getUserId(): String? = userId

    @JvmStatic
    fun setUserId(userId: String?) {
        this.userId = userId
    }

    /** @throws TapSdkException when no user is set */
    @JvmStatic
    fun validateUserId(tag: String) {
        if (userId.isNullOrEmpty()) {
            throw TapSdkException("$tag: TapTapEvent setUser method not called, please call setUser method first")
        }
    }

    @JvmStatic
    fun logEventInner(
        eventType: String,
        eventName: String?,
        uploadImmediately: Boolean,
        properties: JSONObject?,
        dynamicUserId: String? = null
    ) {
        val ctx = context ?: return
        TapEventQueue.singleThreadExecutor.execute {
            try {
                val props = JSONObject()
                props.putProperty("type", eventType)
                props.putProperty("name", eventName)
                props.putProperty("client_id", TapTapKit.getClientId())
                (dynamicUserId ?: userId)?.let { props.putProperty("user_id", it) }
                props.putProperty("device_id", com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil.getDeviceId(ctx))
                val general = JSONObject()
                TapEventParameterKit.fillingGeneralParameter(ctx, general)
                val custom = properties?.let { JSONObject(it.toString()) }
                TapCoreKit.filterProperties(TAG, custom)
                general.putProperties(custom, override = TapTapSdkInner.sdkOptions.overrideBuiltInParameters)
                props.put("properties", general)
                TapEventQueue.add(TapEventBean(eventType, eventName, props))
                if (uploadImmediately) TapEventQueue.flushAndWait()
            } catch (e: Exception) {
                TapLogger.logd(TAG, e)
            }
        }
    }

    @JvmStatic
    fun flush() = TapEventQueue.flush()
}
