/*
 * Turns a raw JSON response body into an ApiResult. Code 0 gives Success holding the "result"
 * object, or the whole JSON when "result" is null or absent. Any other code gives Failure with the
 * "reason" text, and any parse or type error gives Failure(-1000).
 */
package com.calvero.common.network

import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import org.json.JSONObject

/**
 * HTTP 业务接口服务。
 */
object ApiService {
    const val TAG = "[ApiService]"

    /**
     * 解析接口响应并返回结果数据。
     */
    fun <T> parseResponse(urlString: String, response: String): ApiResult<T> {
        return try {
            val json = JSONObject(response)
            // optInt yields 0 when "code" is missing or not numeric, so such a body is treated as
            // success.
            val code = json.optInt("code")

            if (NtsLogger.shouldLog(urlString, "ResCode")) {
                NtsLogger.info(TAG, " PlatResponse $urlString", " code:$code")
            }

            if (code == 0) {
                if (urlString != "uout/info/get/agreement" && NtsLogger.shouldLog(urlString, "ResString")) {
                    NtsLogger.debug(TAG, " PlatResponse onSuccess: ", response)
                }

                if (!json.isNull("result")) {
                    // The cast is unchecked because T is erased, so a wrong T fails only where the
                    // caller uses the value.
                    @Suppress("UNCHECKED_CAST")
                    ApiResult.Success(json.getJSONObject("result") as T)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    ApiResult.Success(json as T)
                }
            } else {
                NtsLogger.debug(TAG, urlString, "PlatResponse | fail", response)
                ApiResult.Failure(code, JsonUtils.getString(json, "reason"))
            }
        } catch (e: Exception) {
            NtsLogger.error(TAG, "parseApiResponse err:" + e.message)
            ApiResult.Failure(-1000, "Client Error!")
        }
    }

}
