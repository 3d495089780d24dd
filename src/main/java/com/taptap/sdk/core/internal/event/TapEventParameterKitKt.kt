/*
 * Adds helpers to JSONObject for building event payloads: fetch or create a nested object, put a
 * value while skipping blank keys, and merge one object into another. JvmName sets the Java class
 * name for these top-level functions.
 */
@file:JvmName("TapEventParameterKitKt")

package com.taptap.sdk.core.internal.event

import org.json.JSONObject

/**
 * The returned object is the one stored in the receiver, so writes into it show up in the
 * receiver. A key that holds a non-object value makes this throw instead of being replaced.
 */
fun JSONObject.obtainJSONObject(key: String): JSONObject {
    return if (has(key)) {
        val value = get(key)
        if (value is JSONObject) {
            value
        } else {
            throw Exception("This JSONObject contains a key whose value is not of the JSONObject type")
        }
    } else {
        val jsonObject = JSONObject()
        put(key, jsonObject)
        jsonObject
    }
}

/**
 * A null value reaches JSONObject.put, which removes the key.
 */
fun JSONObject.putProperty(key: String?, value: Any?) {
    if (key.isNullOrEmpty()) {
        return
    }
    put(key, value)
}

/**
 * If the copy throws midway, the error is printed and the loop stops, so keys copied before the
 * failure stay in place.
 */
fun JSONObject.putProperties(jsonObject: JSONObject?, override: Boolean = false) {
    if (jsonObject == null) {
        return
    }
    try {
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = jsonObject.get(key)
            if (has(key) && !override) {
                continue
            }
            putProperty(key, value)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
