/*
 * Carries a message, a channel name and extension parameters. parseJson builds it from a JSON
 * object, and toString prints it in a bracketed key=value form.
 */
package com.calvero.client.api.entity

import com.calvero.client.api.utils.JSONUtils
import org.json.JSONObject

class RequestChallengeInfo  {
    var message: String? = null//消息体,
    var channelName: String? = null//请求拉起渠道名称,
    var extJsonParams: String? = null//扩展参数,按json格式传,

    override fun toString(): String {
        return "RequestChallengeInfo [message=" + message + ", channelName=" + channelName + ", extJsonParams=" + extJsonParams + "]"
    }

    companion object {
        /**
         * Reads the three string keys through JSONUtils without validating them, so whatever
         * JSONUtils yields for a missing key is stored as is.
         */
        fun parseJson(jsonObj: JSONObject): RequestChallengeInfo {
            val info =
                RequestChallengeInfo()
            info.channelName = JSONUtils.getString(jsonObj, "channelName")
            info.message = JSONUtils.getString(jsonObj, "message")
            info.extJsonParams = JSONUtils.getString(jsonObj, "extJsonParams")
            return info
        }
    }
}
