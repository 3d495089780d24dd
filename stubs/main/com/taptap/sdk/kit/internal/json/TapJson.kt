// Stand-in for the TapTap kit's TapJson (tap-kit, not served): kotlinx-serialization JSON shared by the
// kit's modules (unknown keys ignored, lenient, nulls left out when encoding).
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

object TapJson {
    @PublishedApi
    internal val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    inline fun <reified T> decode(string: String): T = json.decodeFromString(string)

    inline fun <reified T> decode(jsonElement: JsonElement): T = json.decodeFromJsonElement(kotlinx.serialization.serializer<T>(), jsonElement)

    inline fun <reified T> decodeFromStringOrNull(string: String?): T? =
        if (string.isNullOrEmpty()) null else runCatching { decode<T>(string) }.getOrNull()

    inline fun <reified T> decodeFromJsonElementOrNull(jsonElement: JsonElement?): T? =
        if (jsonElement == null) null else runCatching { decode<T>(jsonElement) }.getOrNull()

    inline fun <reified T> fromJson(string: String?): T? = decodeFromStringOrNull<T>(string)

    inline fun <reified T> fromJson(jsonElement: JsonElement?): T? = decodeFromJsonElementOrNull<T>(jsonElement)

    inline fun <reified T> deserialize(string: String?): T? = decodeFromStringOrNull<T>(string)

    inline fun <reified T> deserialize(jsonElement: JsonElement?): T? = decodeFromJsonElementOrNull<T>(jsonElement)

    inline fun <reified T> toJson(value: T): String = json.encodeToString(value)
}

/** JSON text of a serializable value ("null" for null). */
inline fun <reified T> T.serialize(): String = TapJson.toJson(this)
