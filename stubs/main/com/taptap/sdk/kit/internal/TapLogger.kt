// Stand-in for the TapTap kit's TapLogger (tap-kit, not served): android.util.Log with the kit's
// switch; debug and info lines are written only while enableLog is on, warnings and errors always.
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    private const val DEFAULT_TAG = "TapTapKit"

    @JvmStatic
    @Volatile
    var enableLog: Boolean = false

    @JvmStatic
    fun logd(tag: String? = null, message: String? = null, throwable: Throwable? = null) {
        if (enableLog) Log.d(tag ?: DEFAULT_TAG, message ?: "", throwable)
    }

    @JvmStatic
    fun logd(tag: String?, throwable: Throwable?) = logd(tag, throwable?.message, throwable)

    @JvmStatic
    fun logi(tag: String? = null, message: String? = null, throwable: Throwable? = null) {
        if (enableLog) Log.i(tag ?: DEFAULT_TAG, message ?: "", throwable)
    }

    @JvmStatic
    fun logw(tag: String? = null, message: String? = null, throwable: Throwable? = null) {
        Log.w(tag ?: DEFAULT_TAG, message ?: "", throwable)
    }

    @JvmStatic
    fun loge(tag: String? = null, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag ?: DEFAULT_TAG, message ?: "", throwable)
    }

    @JvmStatic
    fun loge(tag: String?, error: Throwable?) = loge(tag, error?.message, error)
}
