/*
 * Validates data passed into the SDK core. Thread assertions and the event-name and user-id checks
 * throw on bad input, while the property checks log a warning and return false instead.
 * filterProperties runs checkKey and checkValue over every entry of a JSONObject and deletes
 * failing entries, so the caller's object is changed in place rather than copied.
 */
package com.taptap.sdk.core.internal

import android.os.Looper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapInvalidDataException
import java.util.Date
import kotlinx.serialization.json.JsonNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * TapCore 工具合集
 */
object TapCoreKit {
    /**
     * Shared limit for names, ids, keys and string values; every check uses a strict greater-than,
     * so 256 characters pass and 257 fail.
     */
    private const val MAX_LENGTH = 256
    private const val TAG = "TapCoreKit"

    @JvmStatic
    fun assertIsMainThread() {
        if (!isMainThread()) {
            throw AssertionError("Call must be made on the main thread")
        }
    }

    @JvmStatic
    fun assertIsNotMainThread() {
        if (isMainThread()) {
            throw AssertionError("Call cannot be made on the main thread")
        }
    }

    /**
     * Null and empty fail together via isNullOrEmpty; the smart cast then lets the length check
     * run on a non-null string.
     */
    @JvmStatic
    fun assertEventName(eventName: String?) {
        if (eventName.isNullOrEmpty()) {
            throw TapInvalidDataException("The eventName is empty.")
        }
        if (eventName.length > MAX_LENGTH) {
            throw TapInvalidDataException("The eventName is too long, max length is $MAX_LENGTH.")
        }
    }

    /**
     * Compares the calling thread's Looper with the main one; a thread without a prepared Looper
     * gets null here and counts as not main.
     */
    @JvmStatic
    private fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    fun assertUserId(userId: String) {
        if (userId.isEmpty()) {
            throw TapInvalidDataException("The userId is empty.")
        }
        if (userId.length > MAX_LENGTH) {
            throw TapInvalidDataException("The userId is too long, max length is $MAX_LENGTH.")
        }
    }

    /**
     * Unlike the assert methods, it logs a warning prefixed with errorTitle and returns false,
     * leaving removal of the entry to the caller.
     */
    @JvmStatic
    fun checkKey(errorTitle: String, key: String?): Boolean {
        if (key.isNullOrEmpty()) {
            TapLogger.logw(null, "$errorTitle, The key is empty. The error property has been removed")
            return false
        }
        if (key.length > MAX_LENGTH) {
            TapLogger.logw(
                null, "$errorTitle, " + "The key is too long, max length is $MAX_LENGTH. The error property has been removed.\n[key='$key']"
            )
            return false
        }
        return true
    }

    /**
     * 校验属性值是否符合规范
     * @see java.util.Date Number Boolean CharSequence JSONArray
     * @value JsonNull Date Number Boolean CharSequence JSONArray
     * @value 如果 value 是 CharSequence，长度不能超过 256 个字符
     * @value 如果 value 是 JSONArray，需要遍历每个元素，只允许 CharSequence，其余元素会被移除
     *
     * @param value 属性值
     * @return true 未出现错误
     */
    fun checkValue(errorTitle: String, key: String, value: Any?): Boolean {
        if (value is CharSequence) {
            if (value.length > MAX_LENGTH) {
                TapLogger.logw(
                    null, "$errorTitle, " + "The value is too long, max length is $MAX_LENGTH. The error property has been removed.\n[key='$key', value='$value']"
                )
                return false
            }
            return true
        } else if (value is JsonNull || value === JSONObject.NULL || value is Number || value is Boolean || value is Date) {
            return true
        } else if (value is JSONArray) {
            val arrayIterator = value
            var position = arrayIterator.length() - 1
            // Runs from the last index down so a removal never shifts an index still to be
            // visited: ["a", 1, "b"] keeps index 2, removes index 1 giving ["a", "b"], then keeps
            // index 0.
            while (position >= 0) {
                val itemValue = arrayIterator[position]
                if (itemValue !is CharSequence) {
                    TapLogger.logw(
                        null, "$errorTitle, " + "The value is JSONArray, it only supports children of the text type. The error property has been removed.\n [key='$key', index = '$position', value='$itemValue']"
                    )
                    arrayIterator.remove(position)
                }
                position -= 1
            }
            // Passes even when every item was removed, leaving an empty array as the property
            // value.
            return true
        } else {
            TapLogger.logw(
                null, "$errorTitle, The property value must be an instance of CharSequence/Number/Boolean/JSONArray/Date. The error property has been removed.\n[key='$key', value='$value']"
            )
            return false
        }
    }

    fun filterProperties(errorTitle: String, dynamicProperties: JSONObject?) {
        if (dynamicProperties == null) {
            return
        }
        // Entries are removed through this key iterator, which lets the loop continue while the
        // object shrinks.
        val iterator = dynamicProperties.keys()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val checkKey = checkKey(errorTitle, next)
            if (!checkKey) {
                iterator.remove()
                continue
            }
            val property = dynamicProperties.get(next)
            val checkValue = checkValue(errorTitle, next, property)
            if (!checkValue) {
                iterator.remove()
                continue
            }
        }
    }
}
