/*
 * Holds the details of one recording and converts them to and from a JSON string. parseJson
 * serializes a RecordInfo into a JSON text, and buildJson reads such text back into a new
 * instance, so both must use the same key names. isTranslateEnable travels under the key
 * "translateEnable".
 */
package com.calvero.client.api.entity

import android.text.TextUtils
import com.calvero.client.api.utils.JSONUtils
import org.json.JSONObject

class RecordInfo {
    var targetPath: String? = null
    var recordedPath: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * Stored as given; nothing here derives it from startTime and endTime.
     */
    var duration: Long = 0
    var convertText: String? = null
    var isTranslateEnable: Boolean = false

    companion object {
        @JvmStatic
        fun parseJson(info: RecordInfo?): String {
            // A null record yields an empty string rather than "{}". Any exception while building
            // also ends in "" below.
            if (info == null) {
                return ""
            }

            try {
                val jsonObject = JSONObject()
                // JSONObject.put with a null value removes the key, so a null targetPath,
                // convertText or recordedPath is left out of the output rather than written as
                // null.
                jsonObject.put("targetPath", info.targetPath)
                jsonObject.put("convertText", info.convertText)
                jsonObject.put("duration", info.duration)
                jsonObject.put("startTime", info.startTime)
                jsonObject.put("endTime", info.endTime)

                jsonObject.put("recordedPath", info.recordedPath)

                jsonObject.put("translateEnable", info.isTranslateEnable)

                return jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        @JvmStatic
        fun buildJson(json: String): RecordInfo? {
            // Empty input returns null without trying to parse. Malformed JSON makes the
            // JSONObject constructor throw, which is caught and also ends in null.
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val info = RecordInfo()
            try {
                val jsonObject = JSONObject(json)
                info.targetPath = JSONUtils.getString(jsonObject, "targetPath")
                info.convertText = JSONUtils.getString(jsonObject, "convertText")
                info.duration = JSONUtils.getLong(jsonObject, "duration")
                info.endTime = JSONUtils.getLong(jsonObject, "endTime")
                info.startTime = JSONUtils.getLong(jsonObject, "startTime")
                info.isTranslateEnable = JSONUtils.getBoolean(jsonObject, "translateEnable")
                info.recordedPath = JSONUtils.getString(jsonObject, "recordedPath")

                return info
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
