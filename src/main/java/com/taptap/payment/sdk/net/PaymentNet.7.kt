package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

/**
 * Both calls share one flow: parse the body as RESPONSE.SUCCESS, fall back to RESPONSE.FAILED, and
 * end every path with a performance result for the tracking started before the request.
 */
open class PaymentNet {
    companion object {

        /**
         * @param path request path
         * @param params serialized into form parameters, '.' in keys replaced by '_'
         * @param block you may needs add some Headers...
         * @return the data of the successful response
         */
        suspend inline fun <reified PT, reified T> get(
            path: CONFIG.URLPath,
            params: PT,
            noinline block: HttpRequestBuilder.() -> Unit = {},
        ): T {
            var httpCode = -1
            TapPaymentTechnologyTrack.startNetWorkPerformance(path.getEncodedPath())
            // Properties flattens nested fields into dotted keys, so a nested field order.id is
            // sent as order_id. Here encodeInQuery puts the parameters in the query string.
            val response = runCatching {
                getClient().submitForm(
                    path.getEncodedPath(),
                    formParameters = parametersOf(
                        Properties.encodeToStringMap(params).map { (key, value) ->
                            key.replace(".", "_") to listOf(value)
                        }.toMap()
                    ),
                    encodeInQuery = true,
                    block = block
                )
            }.onFailure { e ->
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    path.getEncodedPath(),
                    0L,
                    httpCode
                )
                // Throwing inside onFailure means getOrThrow only returns on success. No response
                // exists yet, so the byte count is 0 and httpCode stays -1.
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }.getOrThrow()
            val result = runCatching {
                // The status is read before parsing, so every failure report below carries the
                // real HTTP code.
                httpCode = response.status.value
                response.body<RESPONSE.SUCCESS<T>>().also {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        path.getEncodedPath(),
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                }
            }.getOrElse { e ->
                if (e is JsonConvertException) {
                    report(e)
                    val error = runCatching {
                        response.body<RESPONSE.FAILED>().data
                    }.getOrElse {
                        // Neither shape fits the body, so a local ERROR stands in with a fixed
                        // message.
                        if (it is JsonConvertException) {
                            ERROR().apply {
                                message = "INTERNAL_SERVER_ERROR"
                                // 说明服务器返回了无法序列化的数据。
                                description =
                                    "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                            }
                        } else {
                            // Any non-JSON failure while reading the failure body is reported, and
                            // its message becomes the description.
                            report(it)

                            ERROR().apply {
                                message = "UNKNOWN"
                                //网络状态异常等非后端返回的错误
                                description = it.message ?: "Unknown Exception"
                            }
                        }
                    }
                    // fromInt can throw IllegalArgumentException; the fallback then maps
                    // "business_code_error" to INTERNAL_SERVER_ERROR, while a null from fromInt
                    // maps to NETWORK_ERROR.
                    val code = try {
                        when (error.error) {
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            "business_code_error" -> ErrorCode.fromInt(error.code)
                                ?: ErrorCode.NETWORK_ERROR
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    } catch (it: IllegalArgumentException) {
                        report(it)
                        when (error.error) {
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                    // This runs after the code is mapped, so the mapping sees the raw value. A
                    // null error becomes "", and "invalid_time" becomes "invalid_time: ".
                    error.error = if (error.error == null) {
                        ""
                    } else {
                        "${error.error}: "
                    }
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        code.name,
                        path.getEncodedPath(),
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                    // The exception carries the server's message, or the local message set above
                    // when the body could not be parsed.
                    throw PaymentException(code, error.message)
                } else {
                    // Errors other than JSON conversion skip the failure-body parse and map
                    // straight to NETWORK_ERROR.
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        ErrorCode.NETWORK_ERROR.name,
                        path.getEncodedPath(),
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                    throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
                }
            }
            // A success body whose data is null throws a NullPointerException here, not a
            // PaymentException.
            return result.data!!
        }

        /**
         * Same flow as get, except encodeInQuery is false, so the parameters go in a form-encoded
         * body.
         */
        suspend inline fun <reified PT, reified T> post(
            path: CONFIG.URLPath,
            params: PT,
            noinline block: HttpRequestBuilder.() -> Unit = {},
        ): T {
            var httpCode = -1
            TapPaymentTechnologyTrack.startNetWorkPerformance(path.getEncodedPath())
            val response = runCatching {
                getClient().submitForm(
                    path.getEncodedPath(),
                    formParameters = parametersOf(
                        Properties.encodeToStringMap(params).map { (key, value) ->
                            key.replace(".", "_") to listOf(value)
                        }.toMap()
                    ),
                    encodeInQuery = false,
                    block = block
                )
            }.onFailure { e ->
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    path.getEncodedPath(),
                    0L,
                    httpCode
                )
                // No response exists here, so the byte count is 0 and httpCode stays -1.
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }.getOrThrow()
            val result = runCatching {
                httpCode = response.status.value
                response.body<RESPONSE.SUCCESS<T>>().also {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        path.getEncodedPath(),
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                }
            }.getOrElse { e ->
                if (e is JsonConvertException) {
                    report(e)
                    val error = runCatching {
                        response.body<RESPONSE.FAILED>().data
                    }.getOrElse {
                        if (it is JsonConvertException) {
                            ERROR().apply {
                                message = "INTERNAL_SERVER_ERROR"
                                // 说明服务器返回了无法序列化的数据。
                                description =
                                    "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                            }
                        } else {
                            report(it)

                            ERROR().apply {
                                message = "UNKNOWN"
                                //网络状态异常等非后端返回的错误
                                description = it.message ?: "Unknown Exception"
                            }
                        }
                    }
                    // fromInt can throw IllegalArgumentException; the fallback then maps
                    // "business_code_error" to INTERNAL_SERVER_ERROR.
                    val code = try {
                        when (error.error) {
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            "business_code_error" -> ErrorCode.fromInt(error.code)
                                ?: ErrorCode.NETWORK_ERROR
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    } catch (it: IllegalArgumentException) {
                        report(it)
                        when (error.error) {
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                    // Runs after the code mapping, so the mapping sees the unprefixed value.
                    error.error = if (error.error == null) {
                        ""
                    } else {
                        "${error.error}: "
                    }
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        code.name,
                        path.getEncodedPath(),
                        response.readBytes().size.toLong(),
                        httpCode
                    )

                    throw PaymentException(code, error.message)
                } else {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        ErrorCode.NETWORK_ERROR.name,
                        path.getEncodedPath(),
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                    throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
                }
            }
            // A null data field throws a NullPointerException here, not a PaymentException.
            return result.data!!
        }
    }
}
