package com.calvero.client.api.entity

import android.text.TextUtils
import org.json.JSONObject

/**
 * Result of a pay call; the optional tradeNo, channelId and channelMsg start as "" and are set
 * only by the second constructor.
 */
class PayResult(
    var code: Int, //错误码
    var msg: String,//错误消息
    var gameTradeNo: String//游戏透传数据
) {
    var tradeNo: String? = ""//商户订单号
    var channelId: String? = ""//渠道请求单号
    var channelMsg: String? = ""//渠道异常信息

    constructor(
        code: Int,
        msg: String,//错误消息
        gameTradeNo: String,//游戏透传数据
        tradeNo: String?,//商户订单号
        channelId: String?,//渠道请求单号
        channelMsg: String?//渠道异常信息
    ) : this(code, msg, gameTradeNo) {
        this.tradeNo = tradeNo
        this.channelId = channelId
        this.channelMsg = channelMsg
    }

    /**
     * Writes "key":"value" plus a trailing comma; the value is quoted and escaped as a JSON string,
     * and null and empty values both become "", so every key is always present.
     */
    private fun addField(sb: StringBuilder, key: String, value: String?) {
        if (!TextUtils.isEmpty(value)) {
            sb.append("\"").append(key).append("\":")
                .append(JSONObject.quote(value))
                .append(",")
        } else {
            sb.append("\"").append(key).append("\":")
                .append("\"").append("\"")
                .append(",")
        }
    }

    fun toJson(): String {
        val sb = StringBuilder()
        sb.append("{")
        // The code is quoted like the rest, e.g. "code":"0", not a JSON number.
        addField(sb, "code", code.toString())
        addField(sb, "msg", msg)
        addField(sb, "gameTradeNo", gameTradeNo)
        addField(sb, "tradeNo", tradeNo)
        // channelId goes out under the key channelCode.
        addField(sb, "channelCode", channelId)
        addField(sb, "channelMsg", channelMsg)
        // Drops the comma left by the last addField before the closing brace.
        if (sb.isNotEmpty() && sb.length > 1) {
            sb.deleteCharAt(sb.length - 1)
        }
        sb.append("}")
        return sb.toString()
    }
}
