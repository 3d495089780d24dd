package com.calvero.common.utils

import android.text.TextUtils
import java.net.URLEncoder

/**
 * URL Util
 */
object UrlUtils {
    private const val LOG_TAG = "[UrlUtils]"
    const val ENCODING = "UTF-8"
    private const val PATH_SEPARATOR = "/"


    private var httpGetMethod: String = "GET"
    private var httpPostMethod: String = "POST"
    private var httpPostJsonMethod: String = "POST_JSON"

    /**
     * 字符串url编码
     */
    @JvmStatic
    fun urlEncode(value: String?): String {
        // Null and empty input both return "".
        if (TextUtils.isEmpty(value)) {
            return ""
        }
        return try {
            if (value != null) {
                // Form encoding in UTF-8: a space becomes "+", not "%20", so "a b&c" becomes
                // "a+b%26c".
                URLEncoder.encode(value, ENCODING)
            } else null
        } catch (e: Exception) {
            NtsLogger.error("$LOG_TAG" + "toURLEncoded error:" + e)
            ""
        } ?: ""
    }

    /**
     * 根据请求方式格式化参数
     */
    fun buildQueryString(method: String, params: Map<String, Any?>): String {
        val sb = StringBuilder()
        var i = 0
        for ((key, value) in params) {
            // Values go through toString(); a null value gives an empty value. Keys are
            // appended without encoding.
            val v: String = urlEncode(value?.toString())
            // Only the method equal to the current GET name gets a leading "?". {a="1", b="2"}
            // gives "?a=1&b=2" for GET and "&a=1&b=2" for anything else.
            if (i == 0 && method == httpGetMethod) {
                sb.append("?")
            } else {
                sb.append("&")
            }
            sb.append(key).append("=").append(v)
            i++
        }
        return sb.toString()
    }

    /**
     * 获取get参数组装完整url
     */
    fun encodeParams(params: Map<String, Any?>?): String {
        if (params != null) {
            // Values go through toString() and are encoded, keys are not, and there is no leading
            // separator. {n="a b"} gives "n=a+b"; a null value gives "n=".
            return params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value?.toString().orEmpty(), ENCODING)}" }
        }
        return ""
    }


    fun getHttpGetMethod(): String {
        return httpGetMethod
    }

    fun setHttpGetMethod(httpGetMethod: String) {
        this.httpGetMethod = httpGetMethod
    }

    fun getHttpPostMethod(): String {
        return httpPostMethod
    }

    fun setHttpPostMethod(httpPostMethod: String) {
        this.httpPostMethod = httpPostMethod
    }

    fun getHttpPostJsonMethod(): String {
        return httpPostJsonMethod
    }

    fun setHttpPostJsonMethod(httpPostJsonMethod: String) {
        this.httpPostJsonMethod = httpPostJsonMethod
    }


    /**
     * 获取url的host
     *
     * @param strUrl url
     * @return 域名host
     */
    fun extractHost(strUrl: String): String {
        var host = strUrl.substringAfter("//")
        if (host.contains("${PATH_SEPARATOR}")) {
            host = host.substring(0, host.indexOf("${PATH_SEPARATOR}"))
        }
        return host
    }

}
