/*
 * Reads typed values from org.json objects without throwing, and converts between JSON objects and
 * maps. Each typed getter returns the stored value only when the key is non-empty and present.
 * Otherwise, or when the value cannot be coerced, it returns a zero-like default, so a missing key
 * looks the same as a stored 0, "" or false. json2map parses text into a JSONObject and passes it
 * to jsonObject2MapString, which turns every value into a string. jsonObject2Map keeps raw values,
 * and mapToJsonObject converts a map back into a JSONObject.
 */
package com.calvero.client.api.utils

import android.text.TextUtils
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object JSONUtils {

    @JvmStatic
    fun getDouble(jsonObj: JSONObject, key: String): Double {
        try {
            // An empty key returns the default even if the object holds a "" key. A non-numeric
            // value such as "abc" throws and falls through to 0.0.
            if (jsonObj.has(key) && key.isNotEmpty()) {
                return jsonObj.getDouble(key)
            }
        } catch (e: JSONException) {
            LogUtil.e("getDouble failed", e)
        }
        return 0.0
    }

    @JvmStatic
    fun getInt(jsonObj: JSONObject, key: String): Int {
        try {
            if (jsonObj.has(key) && key.isNotEmpty()) {
                // org.json truncates fractional numbers here, so a stored 3.9 returns 3.
                return jsonObj.getInt(key)
            }
        } catch (e: JSONException) {
            LogUtil.e("getInt failed", e)
        }
        return 0
    }

    @JvmStatic
    fun getString(jsonObj: JSONObject, key: String): String {
        try {
            if (jsonObj.has(key) && key.isNotEmpty()) {
                return jsonObj.getString(key)
            }
        } catch (e: JSONException) {
            LogUtil.e("getString failed", e)
        }
        return ""
    }

    fun getBoolean(jsonObj: JSONObject, key: String): Boolean {
        try {
            if (jsonObj.has(key) && key.isNotEmpty()) {
                return jsonObj.getBoolean(key)
            }
        } catch (e: JSONException) {
            LogUtil.e("getBoolean failed", e)
        }
        return false
    }

    fun getLong(jsonObj: JSONObject, key: String): Long {
        try {
            if (jsonObj.has(key) && key.isNotEmpty()) {
                return jsonObj.getLong(key)
            }
        } catch (e: JSONException) {
            LogUtil.e("getLong failed", e)
        }
        return 0
    }

     fun json2map(json: String?): Map<String, String>? {
        if (TextUtils.isEmpty(json)) return null
        // This is a HashMap, so the key order from the JSON text is not kept, and
        // jsonObject2MapString fills it in place.
        val jsonParams = HashMap<String, String>()
        try {
            val jsonObject = JSONObject(json!!)
            jsonObject2MapString(jsonParams, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // After a parse failure this is the empty map, not null. Null is returned only for null or
        // empty input.
        return jsonParams
    }

    fun jsonObject2Map(
        map: MutableMap<String, Any?>?, jsonObject: JSONObject?
    ): MutableMap<String, Any?>? {
        if (jsonObject == null) return map
        try {
            // A map passed in by the caller is filled and returned as is. Otherwise a
            // LinkedHashMap keeps the object's key order.
            val hmap = map ?: LinkedHashMap()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values are stored unconverted, so nested JSONObject and JSONArray values stay as
                // they are.
                hmap[key] = jsonObject[key]
            }
            return hmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun jsonObject2MapString(
        map: MutableMap<String, String>?, jsonObject: JSONObject?
    ): MutableMap<String, String>? {
        if (jsonObject == null) {
            LogUtil.e("jsonObject2MapString: the jsonObject is null!")
            return map
        }
        try {
            val hmap = map ?: LinkedHashMap()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getString turns numbers and booleans into their text, so 5 becomes "5".
                val value = jsonObject.getString(key)
                hmap[key] = value
            }
            return hmap
        } catch (e: Exception) {
            LogUtil.e("jsonObject2MapString:$e")
        }
        // Reached after a failure. It returns the caller's map, which may be null or may hold the
        // entries copied before the failure.
        return map
    }

    fun mapToJsonObject(map: Map<String, *>?): JSONObject? {
        if (map.isNullOrEmpty()) {
            return null
        }
        val json = JSONObject()
        try {
            for (key in map.keys) {
                // Putting a null value removes the key instead of storing it, so null entries are
                // left out.
                json.put(key, map[key])
            }
        } catch (e: JSONException) {
            LogUtil.e("JSONUtils", " mapToJsonObject :$e")
            // Thrown, for example, for a NaN or infinite double, and the partly built object is
            // discarded.
            return null
        }
        return json
    }

}
