/*
 * Helpers that put entries into org.json objects, guarded by NetToolManager's writing flag: while
 * a report write is running, each put is skipped with a warning. putValue replaces an existing
 * key, while putObject and putArray only add a name that is not already present. An empty name is
 * ignored, and failures are logged at debug level instead of being thrown.
 */
package com.calvero.client.nettool.util

import com.calvero.client.nettool.NetToolManager
import com.calvero.common.utils.NtsLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ReportJsonUtil {
    const val TAG = "[ReportJsonUtil]"

    /**
     * 通过json设置参数
     * @param json jsonobject
     * @param name name
     * @param value 值
     */
    fun putValue(json: JSONObject?, name: String, value: Any?) {
        if (NetToolManager.isWriting()) {
            NtsLogger.warnWithTag(TAG, "json is writing...")
        } else {
            val result = json ?: JSONObject()
            try {
                if (name.isNotEmpty()) {
                    // In org.json, a null value removes the key, and non-finite numbers throw
                    // JSONException, which ends up in the catch below.
                    result.put(name, value)
                }
            } catch (e: JSONException) {
                NtsLogger.debug("when add name:$name,value:$value,failed, with->${e.message}")
            }
        }
    }

    /**
     * 通过json设置对象
     * @param json jsonobject
     * @param name name
     * @param value jsonobject
     */
    fun putObject(json: JSONObject?, name: String, value: JSONObject?) {
        if (NetToolManager.isWriting()) {
            NtsLogger.warnWithTag(TAG, "json is writing...")
        } else {
            val result = json ?: JSONObject()
            try {
                // The has check keeps the first object stored under a name, so later calls with
                // the same name change nothing.
                if (name.isNotEmpty() && !result.has(name)) {
                    result.put(name, value)
                }
            } catch (e: Exception) {
                NtsLogger.debug("when add name:$name,failed, with->${e.message}")
            }
        }
    }

    /**
     * 通过json设置序列
     * @param json jsonobject
     * @param name name
     * @param value jsonobject array
     */
    fun putArray(json: JSONObject?, name: String, value: JSONArray?) {
        if (NetToolManager.isWriting()) {
            NtsLogger.warnWithTag(TAG, "json is writing...")
        } else {
            val result = json ?: JSONObject()
            try {
                if (name.isNotEmpty() && !result.has(name)) {
                    result.put(name, value)
                }
            } catch (e: Exception) {
                NtsLogger.debug("when add name:$name,failed, with->${e.message}")
            }
        }
    }
}
