package com.calvero.common.network

import app.platform.ApiUrlConfig

/**
 * 网络配置常量。
 */
object NetworkConfig {
    /**
     * API 基地址类型。
     */
    enum class BaseUrlType(private val resolveBaseUrl: () -> String) {
        /**
         * Each base URL is read from ApiUrlConfig on every use, so a server set by ApiUrlConfig's
         * setting after this enum is initialized is still honoured.
         */
        BASE_URL_SAFE_API({ ApiUrlConfig.getSafeApiUrl() }),
        BASE_URL_DATA_API({ ApiUrlConfig.getDataApiUrl() }),
        BASE_URL_STATIC_API({ ApiUrlConfig.getDataApiUrl() }),
        BASE_URL_PUSH_API({ ApiUrlConfig.getPushApiUrl() }),
        BASE_URL_OUT_API({ "" });

        val baseUrl: String get() = resolveBaseUrl()
    }
    /**
     * HTTP 请求方式。
     */
    const val POST_METHOD = "POST"
    const val GET_METHOD = "GET"
    /**
     * 请求内容类型。
     */
    enum class ContentType(val value: String) {
        CONTENT_TYPE_JSON("application/json; charset=UTF-8"),
        CONTENT_TYPE_FROM("application/x-www-form-urlencoded"),
        CONTENT_TYPE_FILE("multipart/form-data; charset=utf-8")
    }
}
