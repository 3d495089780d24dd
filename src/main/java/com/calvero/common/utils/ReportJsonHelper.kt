/*
 * Builds JSON payloads for reports from role, payment and payment-result entities, and reads role
 * fields back out of JSON text. toJson and buildJson both pass entities to the fill methods. Those
 * methods write fixed keys onto a JSONObject they are given, so several entities can merge into
 * one flat object. The parse methods catch parse errors and return a default, so callers always
 * get a string.
 */
package com.calvero.common.utils

import android.text.TextUtils
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.PayResult
import com.calvero.client.api.entity.RoleInfo
import com.calvero.client.api.utils.PlatInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * 日志数据构造工具
 * 支持多参数传递：RoleInfo/PayInfo/PayResult或键值对
 */
object ReportJsonHelper {

    /**
     * 将对象转换为JSONObject
     * 支持类型：RoleInfo、PayInfo、PayResult、JSONObject
     */
    fun toJson(obj: Any?): JSONObject {
        // A JSONObject argument is returned as the same instance, so later writes to the result
        // reach the caller's object. Null and unsupported types give an empty object.
        return when (obj) {
            is RoleInfo -> JSONObject().apply { fillRoleInfo(this, obj) }
            is PayInfo -> JSONObject().apply { fillPayInfo(this, obj) }
            is PayResult -> JSONObject().apply { fillPayResult(this, obj) }
            is JSONObject -> obj
            else -> JSONObject()
        }
    }

    /**
     * 构造JSON日志数据（支持多参数）
     *
     * 作用：根据参数列表构造JSONObject
     * 参数说明：
     * - args: 可变参数，按键值对交替传递：String key, Any value
     *   value为RoleInfo/PayInfo/PayResult时，直接展开其字段（key不使用）；
     *   value为JSONObject时，作为嵌套对象放在key下
     *
     * 示例：
     *   buildJson("key1", "value1", "key2", 100)
     *   -> {(key1,value1),(key2,100)}
     *
     * 返回值：JSONObject对象
     */
    fun buildJson(vararg args: Any?): JSONObject {
        // Walks args as key/value pairs, stepping two at a time. A trailing key with no value is
        // paired with null, and a null key skips its pair. Entity values are flattened into the
        // top level and can overwrite earlier keys: buildJson("roleId", "x", "r", roleInfo) ends
        // with roleInfo's roleId.
        val json = JSONObject()
        var i = 0
        while (i < args.size) {
            val key = args[i]?.toString()
            val value = if (i + 1 < args.size) args[i + 1] else null

            if (key != null) {
                when (value) {
                    is String -> json.putString(key, value)
                    is Int -> json.putInt(key, value)
                    is RoleInfo -> fillRoleInfo(json, value)
                    is PayInfo -> fillPayInfo(json, value)
                    is PayResult -> fillPayResult(json, value)
                    is JSONObject -> json.putJsonObject(key, value)
                    else -> {
                        try {
                            // Other values, such as Long, Double, Boolean or null, go through
                            // JSONObject.put. Putting null removes the key, and a non-finite
                            // double throws JSONException, which is logged and that pair skipped.
                            json.put(key, value)
                        } catch (e: JSONException) {
                            NtLog.error("when add name:$key,value:$value,failed, with->${e.message}")
                        }
                    }
                }
            }
            i += 2
        }
        return json
    }


    /**
     * 合并两个JSON字符串
     * 作用：将两个JSON字符串解析为Map，合并后返回
     * 参数说明：
     * - jsonStr1: 第一个JSON字符串
     * - jsonStr2: 第二个JSON字符串
     * 返回值：合并后的Map对象
     * 规则：如果key重复，jsonStr2的值会覆盖jsonStr1的值
     */

    fun mergeJsonMaps(jsonStr1: String?, jsonStr2: String?): Map<String, Any?> {
        // Values from jsonStr2 overwrite the same keys from jsonStr1. A string that jsonToMap
        // turns into null contributes nothing.
        val map = JsonUtils.jsonToMap(jsonStr1) ?: mutableMapOf()
        val map2 = JsonUtils.jsonToMap(jsonStr2)
        map2?.let { map.putAll(it) }
        return map
    }

    /**
     * 从JSON字符串提取roleId
     */
    fun parseRoleId(jsonStr: String?): String {
        return try {
            // optString turns a numeric roleId into its string form; missing keys, null input and
            // unparsable text give "".
            jsonStr?.let { JSONObject(it).optString("roleId", "") } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 从JSON字符串提取roleName
     */
    fun parseRoleName(jsonStr: String?): String {
        return try {
            // A missing roleName, null input or unparsable text all give "".
            jsonStr?.let { JSONObject(it).optString("roleName", "") } ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun parseRoleLevel(jsonStr: String?): String {
        return try {
            // Defaults to "0" rather than "", matching the 0 that fillRoleInfo writes for an empty
            // level.
            jsonStr?.let { JSONObject(it).optString("roleLevel", "0") } ?: "0"
        } catch (e: Exception) {
            e.printStackTrace()
            "0"
        }
    }

    /**
     * Writes RoleInfo fields at the top level, with uid under accountId. roleLevel, ageInGame and
     * accountAgeInGame must hold numeric text when non-empty, because they are converted with
     * toInt and only JSONException is caught here.
     */
    private fun fillRoleInfo(jsonObject: JSONObject, roleInfo: RoleInfo?) {
        if (roleInfo == null) return
        jsonObject.putString("accountId", roleInfo.uid)
        jsonObject.putString("roleId", roleInfo.roleId)
        jsonObject.putString("roleName", roleInfo.roleName)
        jsonObject.putString("roleType", roleInfo.roleType)
        jsonObject.putString("zoneId", roleInfo.zoneId)
        jsonObject.putString("zoneName", roleInfo.zoneName)
        jsonObject.putString("serverId", roleInfo.serverId)
        jsonObject.putString("serverName", roleInfo.serverName)
        // An empty level becomes 0, so roleLevel is always present, while empty age fields are
        // left out.
        if (!TextUtils.isEmpty(roleInfo.roleLevel)) {
            jsonObject.putInt("roleLevel", roleInfo.roleLevel.toInt())
        } else {
            jsonObject.putInt("roleLevel", 0)
        }
        jsonObject.putString("roleVipLevel", roleInfo.roleVipLevel)
        jsonObject.putString("gender", roleInfo.gender)
        jsonObject.putString("partyName", roleInfo.partyName)
        jsonObject.putString("balanceTwo", roleInfo.balanceTwo)
        jsonObject.putDouble("sumPay", roleInfo.sumPay)
        if (!TextUtils.isEmpty(roleInfo.ageInGame)) {
            jsonObject.putInt("ageInGame", roleInfo.ageInGame.toInt())
        }
        if (!TextUtils.isEmpty(roleInfo.accountAgeInGame)) {
            jsonObject.putInt("accountAgeInGame", roleInfo.accountAgeInGame.toInt())
        }
        jsonObject.putString("roleFigure", roleInfo.roleFigure)
        // ext must be JSON object text, and it is nested under the ext key. If parsing fails, the
        // error is logged, ext is left out and the fields already written stay.
        try {
            if (!TextUtils.isEmpty(roleInfo.ext)) {
                jsonObject.putJsonObject("ext", JSONObject(roleInfo.ext))
            }
        } catch (e: JSONException) {
            NtLog.error("when add roleId:${roleInfo.roleId},failed, with->${e.message}")
        }
    }

    /**
     * uid goes under accountId, and roleLevel stays a string, unlike in fillRoleInfo. currencyName
     * fills both currency and currencyName, and rechargeChannel comes from PlatInfo rather than
     * payInfo.
     */
    fun fillPayInfo(jsonObject: JSONObject, payInfo: PayInfo?) {
        if (payInfo == null) return
        jsonObject.putString("zoneId", payInfo.zoneId)
        jsonObject.putString("serverId", payInfo.serverId)
        jsonObject.putString("accountId", payInfo.uid)
        jsonObject.putString("roleId", payInfo.roleId)
        jsonObject.putString("roleKey", payInfo.roleKey)
        jsonObject.putString("roleName", payInfo.roleName)
        jsonObject.putString("roleLevel", payInfo.roleLevel)
        jsonObject.putString("roleVipLevel", payInfo.roleVipLevel)
        jsonObject.putString("rechargeChannel", PlatInfo.channelName)
        jsonObject.putString("currency", payInfo.currencyName)
        jsonObject.putString("currencyName", payInfo.currencyName)
        jsonObject.putDouble("money", payInfo.payAmount)
        jsonObject.putString("gold", payInfo.productUnit)
        jsonObject.putString("partyName", payInfo.partyName)
        jsonObject.putString("gameTradeNo", payInfo.gameTradeNo)
        jsonObject.putString("platTradeNo", payInfo.platTradeNo)
        jsonObject.putString("channelTradeNo", payInfo.channelTradeNo)
        jsonObject.putString("channelProductId", payInfo.channelProductId)
        jsonObject.putString("productId", payInfo.productId)
        jsonObject.putString("productType", payInfo.productType)
        jsonObject.putInt("productQuantity", payInfo.productQuantity)
    }

    fun fillPayResult(jsonObject: JSONObject, payResult: PayResult?) {
        if (payResult == null) return
        jsonObject.putInt("code", payResult.code)
        jsonObject.putString("msg", payResult.msg)
        jsonObject.putString("gameTradeNo", payResult.gameTradeNo)
        jsonObject.putString("tradeNo", payResult.tradeNo)
        // channelId is reported under the key channelCode.
        jsonObject.putString("channelCode", payResult.channelId)
        jsonObject.putString("channelMsg", payResult.channelMsg)
    }
}
