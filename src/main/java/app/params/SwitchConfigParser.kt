/*
 * Turns the server's switch configuration into a SwitchInfo and saves it. Numbered keys under
 * "switchInfoList" each hold an array of {areaId, value} entries. The parsers build per-areaId
 * maps of strings, longs, booleans or string lists, keeping insertion order, letting a later
 * duplicate areaId overwrite an earlier one, and returning null instead of an empty map. The
 * parsed SwitchInfo is stored through ObjectStore under a fixed key and file. Smaller parsers copy
 * single fields into ConfigInfo, CbtActivityInfo and NotifiedLogEvent.
 */
package app.params

import com.calvero.client.api.entity.CbtActivityInfo
import com.calvero.client.core.entity.ConfigInfo
import com.calvero.client.core.entity.NotifiedLogEvent
import com.calvero.client.core.entity.SwitchInfo
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.ObjectStore
import android.content.Context
import org.json.JSONObject

object SwitchConfigParser {
    /**
     * Each field is assigned only when its map is non-null, so absent keys keep the SwitchInfo
     * defaults. Any exception stops the remaining assignments and skips saving, but the partly
     * filled object is still returned.
     */
    fun parseSwitchInfo(context: Context, result: JSONObject): SwitchInfo {
        val switchInfo = SwitchInfo()
        try {
            // getJSONObject throws when "switchInfoList" is missing, so an empty SwitchInfo is
            // returned and nothing is saved.
            val switchInfoList = result.getJSONObject("switchInfoList")
            parseStringMapForKey(switchInfoList, 4, "thirdPay")?.let {
                switchInfo.labels = it
            }
            parseLongMap(switchInfoList, 5)?.let {
                switchInfo.timeouts = it
            }
            parseLongMap(switchInfoList, 6)?.let {
                switchInfo.delays = it
            }
            parseBoolMap(switchInfoList, 7, "isShowBind")?.let {
                switchInfo.gateSwitches = it
            }
            parseBoolMap(switchInfoList, 8, "isAudit")?.let {
                switchInfo.featureSwitches = it
            }
            parseBoolMap(switchInfoList, 9, "isShowService")?.let {
                switchInfo.autoLogin = it
            }
            parseListMap(switchInfoList, 10)?.let {
                switchInfo.allowLists = it
            }
            parseBoolMap(switchInfoList, 15, "isOpenGift")?.let {
                switchInfo.guestLogin = it
            }
            parseBoolMap(switchInfoList, 18, "isOpenNetMonitor")?.let {
                switchInfo.realName = it
            }
            parseBoolMap(switchInfoList, 19, "isOpenSupplementOrder")?.let {
                switchInfo.payEnabled = it
            }
            // Saving happens only after every parse above completes without throwing.
            ObjectStore.saveObject(
                context = context,
                `object` = switchInfo,
                key = "ntSwitchInfo",
                fileName = "sdkConfigParams"
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return switchInfo
    }

    /**
     * Both fields must be non-blank. For example,
     * [{"areaId":"a","value":"300"},{"areaId":"","value":"9"}] under key 5 with parseLong yields
     * {a=300}.
     */
    private fun <T> parseMap(
        data: JSONObject?, switchKey: Int, mapper: ValueMapper<T>
    ): Map<String, T>? {
        // The integer key is turned into a string because JSON object keys are strings. A null
        // array ends the parse with null.
        val switchLists = JsonUtils.optJsonArray(data, switchKey.toString()) ?: return null
        val size = switchLists.length()
        val entityMap = linkedMapOf<String, T>()
        for (i in 0..<size) {
            // getJSONObject throws if an element is not an object, and that exception reaches the
            // caller.
            val current = switchLists.getJSONObject(i)
            val areaId = JsonUtils.optString(current, "areaId")
            val value = JsonUtils.optString(current, "value")
            if (areaId.isNotBlank() && value.isNotBlank()) {
                entityMap[areaId] = mapper.convert(value)
            }
        }
        return entityMap.takeUnless { it.isEmpty() }
    }

    private fun interface ValueMapper<T> {
        fun convert(value: String?): T
    }

    fun parseStringMap(data: JSONObject?, switchKey: Int): Map<String, String>? {
        return parseMap(data, switchKey) { it.toString() }
    }

    @JvmStatic
    fun parseStringMapForKey(
        data: JSONObject?, switchKey: Int, keyName: String?
    ): Map<String, String>? {
        // Here value must be a nested object, and only its keyName field is kept. For example,
        // {"areaId":"x","value":{"thirdPay":"abc"}} with keyName "thirdPay" gives x=abc. A null
        // keyName keeps nothing, so the result is null.
        val switchLists = JsonUtils.optJsonArray(data, switchKey.toString()) ?: return null
        val size = switchLists.length()
        val entityMap = linkedMapOf<String, String>()
        for (i in 0..<size) {
            val current = switchLists.getJSONObject(i)
            val areaId = JsonUtils.optString(current, "areaId")
            val valueObj = JsonUtils.optJsonObject(current, "value")
            if (valueObj != null) {
                val keyValue = keyName?.let { JsonUtils.optString(valueObj, it) }
                if (areaId.isNotBlank() && !keyValue.isNullOrBlank()) {
                    entityMap[areaId] = keyValue
                }
            }
        }
        return entityMap.takeUnless { it.isEmpty() }
    }

    private fun parseLong(value: String?): Long {
        // toLong throws NumberFormatException on text such as "30s" or " 300", which aborts
        // parseSwitchInfo.
        return value?.toLong() ?: 0L
    }

    @JvmStatic
    fun parseLongMap(data: JSONObject?, switchKey: Int): Map<String, Long>? {
        return parseMap(data, switchKey) { parseLong(it) }
    }

    @JvmStatic
    fun parseBoolMap(
        data: JSONObject?, switchKey: Int, keyName: String?
    ): Map<String, Boolean>? {
        val switchLists = JsonUtils.optJsonArray(data, switchKey.toString()) ?: return null
        val size = switchLists.length()
        val entityMap = linkedMapOf<String, Boolean>()
        for (i in 0..<size) {
            val current = switchLists.getJSONObject(i)
            val areaId = JsonUtils.optString(current, "areaId")
            val valueObj = JsonUtils.optJsonObject(current, "value")
            if (valueObj != null) {
                val keyValue = keyName?.let { JsonUtils.optString(valueObj, it) }
                if (areaId.isNotBlank() && !keyValue.isNullOrBlank()) {
                    // Only "yes" and "no", in any case, are kept. For example, "YES" becomes true,
                    // while "1" or "on" is dropped.
                    if ("no".equals(keyValue, ignoreCase = true)) {
                        entityMap[areaId] = false
                    } else if ("yes".equals(keyValue, ignoreCase = true)) {
                        entityMap[areaId] = true
                    }
                }
            }
        }
        return entityMap.takeUnless { it.isEmpty() }
    }

    @JvmStatic
    fun parseListMap(data: JSONObject?, switchKey: Int): Map<String, List<String>>? {
        val switchLists = JsonUtils.optJsonArray(data, switchKey.toString()) ?: return null
        val size = switchLists.length()
        val entityMap = linkedMapOf<String, List<String>>()
        for (i in 0..<size) {
            val current = switchLists.getJSONObject(i)
            val areaId = JsonUtils.optString(current, "areaId")
            val valueRaw = JsonUtils.optString(current, "value")
            if (areaId.isBlank() || valueRaw.isBlank()) continue
            // Blank pieces are removed but kept ones are not trimmed. For example, "a, ,b" gives
            // [a, b], while "a, b" gives [a, " b"].
            val listValue = valueRaw.split(",").filter { it.isNotBlank() }
            entityMap[areaId] = listValue
        }
        return entityMap.takeUnless { it.isEmpty() }
    }

    fun parseConfigInfo(data: JSONObject?): ConfigInfo? {
        // A null object yields null. Otherwise each field is copied only when the read string is
        // non-empty, leaving the ConfigInfo default in place.
        data ?: return null
        val configInfo = ConfigInfo()
        val sdkTag = JsonUtils.optString(data, "nationalCurrency")
        if (sdkTag.isNotEmpty()) {
            configInfo.tag = sdkTag
        }
        val sdkVersion = JsonUtils.optString(data, "faqVersion")
        if (sdkVersion.isNotEmpty()) {
            configInfo.version = sdkVersion
        }
        return configInfo
    }

    fun parseCbtActivityInfo(data: JSONObject?): CbtActivityInfo {
        val cbtActivityInfo = CbtActivityInfo()
        // With null data the defaults of a new CbtActivityInfo are returned. Otherwise each field
        // takes whatever JsonUtils reads, even for missing keys.
        if (data != null) {
            cbtActivityInfo.amount = JsonUtils.optDouble(data, "amount")
            cbtActivityInfo.code = JsonUtils.optString(data, "code")
            cbtActivityInfo.uid = JsonUtils.optString(data, "uid")
        }
        return cbtActivityInfo
    }

    fun parseNotifiedLogEvent(data: JSONObject?): NotifiedLogEvent {
        val notifiedLogEvent = NotifiedLogEvent()
        // The fields are filled the same way, each from one named JSON key, and a null input
        // returns a fresh NotifiedLogEvent.
        if (data != null) {
            notifiedLogEvent.status = JsonUtils.optInt(data, "id")
            notifiedLogEvent.count = JsonUtils.optInt(data, "setLogType")
            notifiedLogEvent.retries = JsonUtils.optInt(data, "setLogNumber")
            notifiedLogEvent.firstTime = JsonUtils.optLong(data, "setLogStartTime")
            notifiedLogEvent.lastTime = JsonUtils.optLong(data, "setLogEndTime")
        }
        return notifiedLogEvent
    }
}
