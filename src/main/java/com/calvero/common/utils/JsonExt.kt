/*
 * Extension functions that let callers write obj.putInt(name, value) instead of passing the object
 * to JsonUtils. Each one delegates directly, so defaults come from JsonUtils.
 */
package com.calvero.common.utils

import org.json.JSONObject

// JSONObject extensions over JsonUtils' put/opt helpers (same rules: failures are logged, not thrown).

fun JSONObject.putString(name: String, value: String?) = JsonUtils.putString(this, name, value)

fun JSONObject.putInt(name: String, value: Int) = JsonUtils.putInt(this, name, value)

fun JSONObject.putLong(name: String, value: Long) = JsonUtils.putLong(this, name, value)

/**
 * Only putDouble takes a nullable name, which it passes on unchanged.
 */
fun JSONObject.putDouble(name: String?, value: Double) = JsonUtils.putDouble(this, name, value)

fun JSONObject.putJsonObject(name: String, value: JSONObject?) = JsonUtils.putJsonObject(this, name, value)

fun JSONObject.safeGetString(name: String): String = JsonUtils.optString(this, name)

fun JSONObject.safeGetInt(name: String): Int = JsonUtils.optInt(this, name)
