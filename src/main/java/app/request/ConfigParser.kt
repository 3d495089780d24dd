/*
 * Converts server JSON payloads into the client's config entity objects and stores the parsed
 * switch settings. The simple parsers copy named fields onto a fresh entity. parseSwitchInfo reads
 * a "switchInfoList" object whose entries are arrays keyed by numeric strings. Each array item
 * carries an "areaId" and a "value", and the helper parsers turn each array into a per-area map.
 * Every helper looks up its array by the number's string form, skips items with a blank areaId or
 * value, and returns null instead of an empty map, so callers keep the entity's default when
 * nothing usable arrives.
 */
package app.request

import android.content.Context
import com.calvero.client.api.entity.CbtActivityInfo
import com.calvero.client.core.entity.ConfigInfo
import com.calvero.client.core.entity.NotifiedLogEvent
import com.calvero.client.core.entity.SwitchInfo
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.SpObjectUtils
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object ConfigParser {
    /**
     * Returns null for null input. Otherwise the new entity's tag and version are overwritten only
     * when the matching strings are non-empty; in all other cases they keep their defaults.
     */
    fun parseConfigInfo(data: JSONObject?): ConfigInfo? {
        if (data == null) {
            return null
        }
        val info = ConfigInfo()
        val nationalCurrency = JsonUtils.getString(data, "nationalCurrency")
        if (nationalCurrency.isNotEmpty()) {
            info.tag = nationalCurrency
        }
        val faqVersion = JsonUtils.getString(data, "faqVersion")
        if (faqVersion.isNotEmpty()) {
            info.version = faqVersion
        }
        return info
    }

    /**
     * Never returns null: a null payload yields a default CbtActivityInfo with no fields set.
     */
    fun parseCbtActivityInfo(data: JSONObject?): CbtActivityInfo {
        val info = CbtActivityInfo()
        if (data != null) {
            info.amount = JsonUtils.getDouble(data, "amount")
            info.code = JsonUtils.getString(data, "code")
            info.uid = JsonUtils.getString(data, "uid")
        }
        return info
    }

    /**
     * Uses the same null handling as parseCbtActivityInfo. Each int and long field is read by its
     * JSON key name.
     */
    fun parseNotifiedLogEvent(data: JSONObject?): NotifiedLogEvent {
        val event = NotifiedLogEvent()
        if (data != null) {
            event.status = JsonUtils.getInt(data, "id")
            event.count = JsonUtils.getInt(data, "setLogType")
            event.retries = JsonUtils.getInt(data, "setLogNumber")
            event.firstTime = JsonUtils.getLong(data, "setLogStartTime")
            event.lastTime = JsonUtils.getLong(data, "setLogEndTime")
        }
        return event
    }

    /**
     * If "switchInfoList" is missing or any step throws, the exception is printed and the partly
     * filled result is returned without reaching the store call. Fields assigned before the
     * failure survive only in the returned object.
     */
    fun parseSwitchInfo(context: Context, data: JSONObject): SwitchInfo {
        val result = SwitchInfo()
        try {
            val switchInfo = data.getJSONObject("switchInfoList")
            // Each helper returns null when its array is absent or yields no entries, and ?.let
            // then skips the assignment, keeping the SwitchInfo default.
            parseNamedStringMap(switchInfo, 4, "thirdPay")?.let { result.labels = it }
            parseLongMap(switchInfo, 5)?.let { result.timeouts = it }
            parseLongMap(switchInfo, 6)?.let { result.delays = it }
            parseBooleanMap(switchInfo, 7, "isShowBind")?.let { result.gateSwitches = it }
            parseBooleanMap(switchInfo, 8, "isAudit")?.let { result.featureSwitches = it }
            parseBooleanMap(switchInfo, 9, "isShowService")?.let { result.autoLogin = it }
            parseListMap(switchInfo, 10)?.let { result.allowLists = it }
            parseBooleanMap(switchInfo, 15, "isOpenGift")?.let { result.guestLogin = it }
            parseBooleanMap(switchInfo, 18, "isOpenNetMonitor")?.let { result.realName = it }
            parseBooleanMap(switchInfo, 19, "isOpenSupplementOrder")?.let { result.payEnabled = it }

            // Reached only after every map above was parsed without an exception. The filled
            // result is handed over under the two string names.
            SpObjectUtils.putObject(
                context,
                result,
                "ntSwitchInfo",
                "sdkConfigParams",
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Example: for key 4 and fieldName "thirdPay", the item
     * {"areaId":"1","value":{"thirdPay":"x"}} gives the entry "1" -> "x". Items whose value object
     * lacks the field are dropped.
     */
    @JvmStatic
    fun parseNamedStringMap(root: JSONObject?, key: Int, fieldName: String?): Map<String, String>? {
        val array = JsonUtils.getJsonArray(root, key.toString()) ?: return null
        val result = mutableMapOf<String, String>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val areaId = JsonUtils.getString(item, "areaId")
            val value = JsonUtils.getJsonObject(item, "value")
            // A null fieldName or a missing value object yields null, so the blank check below
            // skips the item.
            val fieldValue = if (value != null && fieldName != null) JsonUtils.getString(value, fieldName) else null
            if (areaId.isNotBlank() && !fieldValue.isNullOrBlank()) {
                // When areaIds repeat, the last item's value wins.
                result[areaId] = fieldValue
            }
        }
        // An empty map is turned into null so callers can tell "nothing usable" apart from a real
        // result.
        return result.takeIf { it.isNotEmpty() }
    }

    @JvmStatic
    fun parseLongMap(root: JSONObject?, key: Int): Map<String, Long>? = parseAreaMap(root, key) { it?.toLong() ?: 0L }

    @JvmStatic
    fun parseBooleanMap(root: JSONObject?, key: Int, fieldName: String?): Map<String, Boolean>? {
        val array = JsonUtils.getJsonArray(root, key.toString()) ?: return null
        val result = mutableMapOf<String, Boolean>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val areaId = JsonUtils.getString(item, "areaId")
            val value = JsonUtils.getJsonObject(item, "value")
            val fieldValue = if (value != null && fieldName != null) JsonUtils.getString(value, fieldName) else null
            if (areaId.isNotBlank() && !fieldValue.isNullOrBlank()) {
                when {
                    // Matching ignores case, so "YES" and "Yes" both give true. Any other text,
                    // such as "1" or "true", adds no entry for that area.
                    fieldValue.equals("no", ignoreCase = true) -> result[areaId] = false
                    fieldValue.equals("yes", ignoreCase = true) -> result[areaId] = true
                }
            }
        }
        return result.takeIf { it.isNotEmpty() }
    }

    @JvmStatic
    fun parseListMap(root: JSONObject?, key: Int): Map<String, List<String>>? {
        val array = JsonUtils.getJsonArray(root, key.toString()) ?: return null
        val result = mutableMapOf<String, List<String>>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val areaId = JsonUtils.getString(item, "areaId")
            val value = JsonUtils.getString(item, "value")
            if (areaId.isNotBlank() && value.isNotBlank()) {
                // Blank pieces are dropped, but kept pieces are not trimmed. Example: "a, b,,"
                // gives ["a", " b"].
                result[areaId] = value.split(",").filter { it.isNotBlank() }
            }
        }
        return result.takeIf { it.isNotEmpty() }
    }

    /**
     * Keeps each non-blank value string unchanged.
     */
    fun parseStringAreaMap(root: JSONObject?, key: Int): Map<String, String>? = parseAreaMap(root, key) { it.toString() }

    /**
     * Shared loop for the flat-value parsers. Unlike the named-field helpers, it reads the item's
     * "value" directly as a string and lets converter turn it into T.
     */
    private fun <T> parseAreaMap(root: JSONObject?, key: Int, converter: ValueParser<T>): Map<String, T>? {
        val array = JsonUtils.getJsonArray(root, key.toString()) ?: return null
        val result = mutableMapOf<String, T>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val areaId = JsonUtils.getString(item, "areaId")
            val value = JsonUtils.getString(item, "value")
            if (areaId.isNotBlank() && value.isNotBlank()) {
                result[areaId] = converter.parse(value)
            }
        }
        return result.takeIf { it.isNotEmpty() }
    }

    /**
     * Declared as a fun interface so the lambdas above can be passed as a ValueParser. The value
     * is nullable, although parseAreaMap only passes non-blank strings.
     */
    fun interface ValueParser<T> {
        fun parse(value: String?): T
    }
}
