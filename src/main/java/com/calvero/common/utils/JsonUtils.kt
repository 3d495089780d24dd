/*
 * Wraps org.json so that reads return defaults instead of throwing, puts log their failures, and
 * JSONObject, Map, Bundle and JSON text can be converted into each other. The opt* readers share
 * one guard: a null object, a null or empty key, an absent key or a JSON null gives the default.
 * Past the guard they call the strict getter and fall back on JSONException, and the get* members
 * delegate to them. Failures go to NtsLogger or printStackTrace and are not rethrown, so callers
 * get defaults, nulls or partly filled results.
 */
package com.calvero.common.utils

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    private const val TAG = "[Common.JsonUtils]"
    /**
     * Shared instances handed out by nonNullObject and nonNullArray in place of null.
     */
    private val EMPTY_OBJECT = JSONObject()
    private val EMPTY_ARRAY = JSONArray()

    @JvmStatic
    fun nonNullObject(obj: JSONObject?): JSONObject {
        return obj ?: EMPTY_OBJECT
    }

    @JvmStatic
    fun nonNullArray(obj: JSONArray?): JSONArray {
        return obj ?: EMPTY_ARRAY
    }

    @JvmStatic
    fun optBoolean(obj: JSONObject?, key: String?, defaultValue: Boolean = false): Boolean {
        // Past this guard, getBoolean still throws for a value it cannot convert, such as {"a":
        // 5}. That exception is logged and becomes defaultValue.
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return defaultValue
        return try {
            obj.getBoolean(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getBoolean failed: ${e.localizedMessage}")
            defaultValue
        }
    }

    @JvmStatic
    fun optDouble(obj: JSONObject?, key: String?, defaultValue: Double = 0.0): Double {
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return defaultValue
        return try {
            obj.getDouble(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getDouble failed: ${e.localizedMessage}")
            defaultValue
        }
    }

    @JvmStatic
    fun optInt(obj: JSONObject?, key: String?, defaultValue: Int = 0): Int {
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return defaultValue
        return try {
            // getInt converts numbers and numeric strings, so {"n": 3.9} gives 3, while {"n":
            // "abc"} throws and returns defaultValue.
            obj.getInt(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getInt failed: ${e.localizedMessage}")
            defaultValue
        }
    }

    @JvmStatic
    fun optLong(obj: JSONObject?, key: String?, defaultValue: Long = 0): Long {
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return defaultValue
        return try {
            obj.getLong(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getLong failed: ${e.localizedMessage}")
            defaultValue
        }
    }

    @JvmStatic
    fun optString(obj: JSONObject?, key: String?, defaultValue: String = ""): String {
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return defaultValue
        return try {
            // getString turns any non-null value into text, so {"id": 12} gives "12" and a nested
            // object gives its JSON text.
            obj.getString(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getString failed: ${e.localizedMessage}")
            defaultValue
        }
    }

    @JvmStatic
    fun optJsonArray(obj: JSONObject?, key: String?): JSONArray? {
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return null
        return try {
            // A value that is present but is not an array, such as a string, throws here and comes
            // back as null.
            obj.getJSONArray(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getJsonArray failed: ${e.localizedMessage}")
            null
        }
    }

    @JvmStatic
    fun optJsonObject(obj: JSONObject?, key: String?): JSONObject? {
        if (null == obj || key.isNullOrEmpty() || !obj.has(key) || obj.isNull(key))
            return null
        return try {
            obj.getJSONObject(key)
        } catch (e: JSONException) {
            NtsLogger.errorWithTag(TAG, "getJsonObject failed: ${e.localizedMessage}")
            null
        }
    }

    @JvmStatic
    fun putInt(jsonObject: JSONObject, name: String, value: Int) {
        try {
            jsonObject.put(name, value)
        } catch (jex: JSONException) {
            NtsLogger.error("when add name:$name,value:$value,failed, with->" + jex.message)
        }
    }

    fun putDouble(jsonObject: JSONObject, name: String?, value: Double) {
        try {
            if (!name.isNullOrEmpty()) {
                jsonObject.put(name, value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun putLong(jsonObject: JSONObject, name: String, value: Long) {
        try {
            jsonObject.put(name, value)
        } catch (jex: JSONException) {
            NtsLogger.error("when add name:$name,value:$value,failed, with->" + jex.message)
        }
    }

    @JvmStatic
    fun putString(obj: JSONObject?, name: String, value: String?) {
        val jObj = obj ?: JSONObject()
        try {
            // A null or empty value writes nothing and leaves any earlier value under name in
            // place.
            if (!value.isNullOrEmpty()) {
                jObj.put(name, value)
            }
        } catch (jex: JSONException) {
            NtsLogger.error("when add name:$name,value:$value,failed, with->${jex.message}")
        }
    }

    fun putJsonObject(jsob: JSONObject, name: String, value: JSONObject?) {
        // A null value is skipped, so an existing entry under name is kept, not removed.
        if (value != null) {
            try {
                jsob.put(name, value)
            } catch (jex: JSONException) {
                NtsLogger.error("when add name:$name,value:$value,failed, with->${jex.message}")
            }
        }
    }

    fun toJsonObject(properties: Map<String, Any?>?): JSONObject? {
        // Both null and an empty map give null, not an empty object.
        if (properties.isNullOrEmpty()) {
            return null
        }
        val obj = JSONObject()
        val iter: Set<String> = properties.keys
        try {
            // put with a null value removes the key. A failing put, such as a NaN double, ends the
            // loop, so later entries are skipped and the partly filled object is returned.
            for (key in iter) {
                obj.put(key, properties[key])
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun toBundle(jObj: JSONObject?) : Bundle {
        val bundle = Bundle()
        if (jObj == null) {
            return bundle
        }

        try {
            val iterator = jObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Only String, Int, Boolean, Double and Long values are copied; nested objects,
                // arrays and JSON null are dropped. Numbers parsed from text arrive as Int when
                // they fit, otherwise Long, or Double with a fraction, so {"a": 5, "b":
                // 3000000000, "c": 1.5} yields an int, a long and a double.
                val value = jObj.opt(key)
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Long -> bundle.putLong(key, value)
                    else -> {}
                }
            }
        } catch (ex: Exception) {
            NtsLogger.errorWithTag(TAG, "getBundle error: ${ex.localizedMessage}")
        }
        return bundle
    }

    @JvmStatic
    fun jsonToBundle(jsonString: String?) : Bundle? {
        // null for blank input and also for malformed text, since the parse failure is logged and
        // bundle stays null.
        if (jsonString.isNullOrEmpty()) {
            return null
        }

        var bundle: Bundle? = null
        try {
            val obj = JSONObject(jsonString)
            bundle = toBundle(obj)
        }catch (ex: JSONException){
            NtsLogger.errorWithTag(TAG, "json2Bundle error: ${ex.localizedMessage}")
        }
        return bundle
    }

    @JvmStatic
    fun jsonToMap(jsonString: String?): MutableMap<String, Any>? {
        if (jsonString.isNullOrEmpty()) {
            return null
        }
        // Malformed text such as "{bad" still returns this empty map, not null.
        val map = mutableMapOf<String, Any>()
        try {
            val obj = JSONObject(jsonString)
            // Values keep their org.json types, so a nested object stays a JSONObject in the map.
            jsonObjectToMap(map, obj)
        } catch (ex: Exception) {
            NtsLogger.errorWithTag(TAG, "json2map error: ${ex.localizedMessage}")
        }
        return map
    }

    @JvmStatic
    fun jsonObjectToMap(map: MutableMap<String, Any>?, data: JSONObject?): MutableMap<String, Any>? {
        if (data == null) {
            return map
        }

        // A supplied map is filled in place and returned. Otherwise a new map is made.
        val result = map ?: mutableMapOf()
        try {
            val keys = data.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = data.opt(key)
                // Keys holding JSON null are left out of the map.
                if (value != null && value != JSONObject.NULL) {
                    result[key] = value
                }
            }
        } catch (ex: Exception) {
            NtsLogger.errorWithTag(TAG, "jsonObject2Map error: ${ex.localizedMessage}")
            // On failure this returns the argument map, which is null when none was passed, even
            // though result may hold some entries.
            return map
        }
        return result
    }

    @JvmStatic
    fun jsonObjectToStringMap(map: MutableMap<String, String>?, data: JSONObject?): MutableMap<String, String>? {
        if (data == null) {
            return map
        }

        val result = map ?: mutableMapOf()
        try {
            val keys = data.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = data.opt(key)
                if (value != null && value != JSONObject.NULL) {
                    // Every value becomes text: true gives "true" and a nested object gives its
                    // JSON text. On failure the partly filled result is still returned.
                    result[key] = value.toString()
                }
            }
        } catch (ex: Exception) {
            NtsLogger.errorWithTag(TAG, "jsonObject2MapString error: ${ex.localizedMessage}")
        }
        return result
    }

    @JvmStatic
    fun mapToJsonArray(map: Map<String, Any>?): String {
        // Null or empty gives an empty string, not "[]".
        if (map.isNullOrEmpty()) {
            return ""
        }

        val array = JSONArray()
        try {
            // Only the keys are written; values are ignored, so {"a": 1, "b": 2} becomes ["a","b"]
            // in the map's iteration order.
            for (key in map.keys) {
                array.put(key)
            }
        } catch (ex: Exception) {
            NtsLogger.errorWithTag(TAG, "map2jsonArray error: ${ex.localizedMessage}")
        }

        return array.toString()
    }

    @JvmStatic
    fun mapToJsonObject(values: Map<String, Any?>?): JSONObject? {
        if (values.isNullOrEmpty()) {
            return null
        }
        val obj = JSONObject()
        try {
            values.forEach { (key, value) ->
                if (key.isNotEmpty() && value != null) {
                    obj.put(key, value)
                }
            }
        } catch (ex: JSONException) {
            NtsLogger.errorWithTag(TAG, "mapToJsonObject error: ${ex.localizedMessage}")
            // Any failing put, such as a NaN double, discards the whole object and returns null.
            return null
        }
        return obj
    }

    // get* names used by many callers: the same lenient reads as the opt* members above.
    @JvmStatic
    fun getString(obj: JSONObject?, key: String?, defaultValue: String = ""): String = optString(obj, key, defaultValue)

    @JvmStatic
    fun getInt(obj: JSONObject?, key: String?, defaultValue: Int = 0): Int = optInt(obj, key, defaultValue)

    @JvmStatic
    fun getLong(obj: JSONObject?, key: String?, defaultValue: Long = 0): Long = optLong(obj, key, defaultValue)

    @JvmStatic
    fun getDouble(obj: JSONObject?, key: String?, defaultValue: Double = 0.0): Double = optDouble(obj, key, defaultValue)

    @JvmStatic
    fun getBoolean(obj: JSONObject?, key: String?, defaultValue: Boolean = false): Boolean = optBoolean(obj, key, defaultValue)

    @JvmStatic
    fun getJsonObject(obj: JSONObject?, key: String?): JSONObject? = optJsonObject(obj, key)

    @JvmStatic
    fun getJsonArray(obj: JSONObject?, key: String?): JSONArray? = optJsonArray(obj, key)
}
