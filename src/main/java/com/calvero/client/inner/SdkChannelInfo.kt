/*
 * Holds a user's third-party channel details and turns them into a JSON string and back. buildJson
 * writes each non-null string field and both avatar sizes under keys named after the properties.
 * parseJson reads those same keys into a new instance, so the two methods must keep their key
 * names in step. Null or empty input is logged and gives an empty string or an all-default
 * instance. A parse failure is printed, and the instance comes back with whatever fields were set
 * before it.
 */
package com.calvero.client.inner

import android.text.TextUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.putInt
import com.calvero.common.utils.putString
import com.calvero.common.utils.safeGetInt
import com.calvero.common.utils.safeGetString
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * 渠道相关信息实体类。
 */
data class SdkChannelInfo(
    /**
     * 第三方名字
     */
    var thirdName: String? = "",
    /**
     * 第三方用户ID。例如：微信号等
     */
    var thirdUserId: String? = "",
    /**
     * 第三方Token
     */
    var thirdToken: String? = "",
    var thirdSecret: String? = "",
    /**
     * 头像地址
     */
    var avatarUrl: String? = "",
    var avatarWidth: Int = 0,
    var avatarHeight: Int = 0,
    /**
     * 性别
     */
    var gender: String? = "",
) : Serializable {

    companion object {
        /**
         * A fixed serialVersionUID keeps serialized instances readable across builds, as long as
         * the field layout stays compatible.
         */
        private const val serialVersionUID: Long = -1329124444195156548L

        /**
         * 生成json的静态方法
         */
        @JvmStatic
        fun buildJson(info: SdkChannelInfo?): String {
            if (info == null) {
                NtsLogger.error("ChannelInfo is NULL!")
                // A null info gives an empty string, not an empty JSON object.
                return ""
            }
            val jsonObject = JSONObject()
            // Null string fields are skipped, so their keys are missing from the output:
            // thirdSecret = null writes no "thirdSecret" key, while "" is still written.
            info.thirdSecret?.let { jsonObject.putString("thirdSecret", it) }
            info.thirdToken?.let { jsonObject.putString("thirdToken", it) }
            info.thirdName?.let { jsonObject.putString("thirdName", it) }
            info.thirdUserId?.let { jsonObject.putString("thirdUserId", it) }
            info.avatarUrl?.let { jsonObject.putString("avatarUrl", it) }
            // The sizes are always written because an Int cannot be null, so the default 0 comes
            // out as 0.
            jsonObject.putInt("avatarWidth", info.avatarWidth)
            jsonObject.putInt("avatarHeight", info.avatarHeight)
            info.gender?.let { jsonObject.putString("gender", it) }
            return jsonObject.toString()
        }

        /**
         * 解析json的静态方法
         */
        @JvmStatic
        fun parseJson(json: String?): SdkChannelInfo {
            val info = SdkChannelInfo()
            // isEmpty covers both null and "", so the json?.let below only ever runs on a
            // non-empty string.
            if (TextUtils.isEmpty(json)) {
                NtsLogger.error("Json is NULL")
                return info
            }
            json?.let {
                try {
                    // Text that is not valid JSON throws here before any field is set, so the
                    // returned info keeps all its defaults.
                    val jsonObject = JSONObject(it)
                    info.thirdSecret = jsonObject.safeGetString("thirdSecret")
                    info.thirdToken = jsonObject.safeGetString("thirdToken")
                    info.thirdName = jsonObject.safeGetString("thirdName")
                    info.thirdUserId = jsonObject.safeGetString("thirdUserId")
                    info.avatarUrl = jsonObject.safeGetString("avatarUrl")
                    info.avatarWidth = jsonObject.safeGetInt("avatarWidth")
                    info.avatarHeight = jsonObject.safeGetInt("avatarHeight")
                    info.gender = jsonObject.safeGetString("gender")
                } catch (e: JSONException) {
                    // The failure is only printed, so the caller still gets an instance and cannot
                    // tell a parse error from a blank record.
                    e.printStackTrace()
                }
            }
            return info
        }
    }
}
