/*
 * Gates and forwards messages to android.util.Log under one shared tag, using a bit mask of
 * enabled levels held in this singleton. The vararg overloads join their arguments with two spaces
 * and pass the result to the single-message overloads. Those overloads test their level's bit,
 * replace a null message with empty text, and write it.
 */
package com.calvero.client.api.utils

import android.text.TextUtils
import android.util.Log
import kotlin.jvm.JvmStatic

@Suppress("unused")
object LogUtil {
    private var isDisplayLog = true
    private var TAG = "[CALVERO] "

    // Bit mask of the enabled LEVEL_* flags
    private var sLevel = 63

    @JvmStatic
    fun setTag(tag: String) {
        if (tag.isNotEmpty()) {
            TAG = tag
        }
    }

    @JvmStatic
    fun setDisplayLog(isDebug: Boolean) {
        this.isDisplayLog = isDebug
    }

    @JvmStatic
    fun setLevel(level: String) {
        // toInt throws NumberFormatException when the text is not a plain integer.
        this.setLevel(level.toInt())
    }

    // Negative values and values above the current mask are ignored
    @JvmStatic
    fun setLevel(sLevel: Int) {
        // With the mask at 63, setLevel(6) keeps only error and warn, and a later setLevel(63) is
        // then rejected because 63 > 6.
        if (sLevel in 0..this.sLevel) {
            this.sLevel = sLevel
        }
    }

    @JvmStatic
    fun v(vararg msg: String) {
        // Unlike the other vararg forms, the tag is also added to the message text, so it appears
        // twice in the output.
        v((TAG + TextUtils.join("  ", msg)) as String?)
    }

    fun d(vararg msg: String) {
        d(TextUtils.join("  ", msg) as String?)
    }

    @JvmStatic
    fun i(vararg msg: String) {
        i(TextUtils.join("  ", msg) as String?)
    }

    @JvmStatic
    fun w(vararg msg: String) {
        w(TextUtils.join("  ", msg) as String?)
    }

    @JvmStatic
    fun e(vararg msg: String) {
        e(TextUtils.join("  ", msg) as String?)
    }

    @JvmStatic
    fun v(msg: String?) {
        // The and binds tighter than the comparison, so with mask 6, 6 and 32 is 0 and verbose
        // output is dropped.
        if (sLevel and LEVEL_VERBOSE.toInt() > 0) {
            Log.v(TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun d(msg: String?) {
        // Debug output also needs the display flag set by setDisplayLog.
        if (sLevel and LEVEL_DEBUG.toInt() > 0 && isDisplayLog) {
            Log.d(TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun i(msg: String?) {
        if (sLevel and LEVEL_INFO.toInt() > 0) {
            Log.i(TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun w(msg: String?) {
        if (sLevel and LEVEL_WARN.toInt() > 0) {
            Log.w(TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun e(msg: String?) {
        if (sLevel and LEVEL_ERROR.toInt() > 0) {
            Log.e(TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun e(msg: String?, tr: Throwable?) {
        if (sLevel and LEVEL_ERROR.toInt() > 0) {
            // Here the message is passed without the null-to-empty substitution.
            Log.e(TAG, msg, tr)
        }
    }

    /**
     * Each level is a separate bit, so the default mask 63 enables all six.
     */
    private const val LEVEL_ASSERT: Byte = 1
    private const val LEVEL_ERROR: Byte = 2
    private const val LEVEL_WARN: Byte = 4
    private const val LEVEL_INFO: Byte = 8
    private const val LEVEL_DEBUG: Byte = 16
    private const val LEVEL_VERBOSE: Byte = 32
}
