package com.calvero.common.network

/**
 * 接口请求结果。
 */
sealed class ApiResult<out T> {
    /**
     * 请求成功。
     */
    data class Success<T>(val data: T) : ApiResult<T>()

    /**
     * 请求失败。
     */
    data class Failure(val errorCode: Int, val reason: String) : ApiResult<Nothing>() {
        /** Names callers of the NetworkResult form use. */
        val code: Int get() = errorCode
        val message: String get() = reason
    }
}
