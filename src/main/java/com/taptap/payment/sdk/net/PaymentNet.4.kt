/*
 * Sends HTTP requests through one shared Ktor client and turns each JSON reply into either the
 * typed payload or a PaymentException carrying an ErrorCode. A caller uses get, which issues the
 * GET on the shared client inside the lambda that doRequest runs. doRequest starts performance
 * tracking for the path before the request runs. It reports a success or failure result before it
 * returns or throws.
 */
package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.JsonConvertException
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate", "UNUSED_VALUE")
open class PaymentNet {

    companion object {
        /**
         * Every request shares this one client. With expectSuccess set to false, non-2xx statuses
         * do not throw, so error bodies still reach the decoding and error mapping in doRequest.
         */
        val client: HttpClient = HttpClient(OkHttp) {
            expectSuccess = false
            install(ContentNegotiation) {
                json(Json {
                    prettyPrint = BuildConfig.DEBUG
                    // Unknown keys in a reply are skipped rather than failing the decode.
                    ignoreUnknownKeys = true
                    isLenient = false
                })
            }
            defaultRequest {
                headers {
                    append(HttpHeaders.Accept, ContentType.Application.Json.toString())
                    // Every request carries the device header built from Device.
                    append(Device.suuid, Device.getSUUID())
                }
            }
        }

        /**
         * The function is reified and inline so that body<RESPONSE.SUCCESS<T>> keeps the real T at
         * runtime, which is also why the client is public.
         */
        suspend inline fun <reified T> doRequest(
            path: String, block: () -> HttpResponse
        ): T {
            var response: HttpResponse
            TapPaymentTechnologyTrack.startNetWorkPerformance(path)
            // HTTP status of the response, -1 until a response was received
            var statusCode = -1
            try {
                response = block()
            } catch (e: Throwable) {
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    path,
                    0,
                    statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            val success: RESPONSE.SUCCESS<T>
            try {
                // The status is read before decoding so that every later report carries the real
                // HTTP status.
                statusCode = response.status.value
                // A reply that does not fit the success envelope throws JsonConvertException here
                // and moves to the failed-envelope handling below.
                success = response.body<RESPONSE.SUCCESS<T>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true,
                    "",
                    path,
                    response.readBytes().size.toLong(),
                    statusCode
                )
            } catch (e: JsonConvertException) {
                e.report()
                // The body is decoded a second time as the failed envelope. If that also fails, an
                // ERROR is built locally, so data is never null below.
                val data = try {
                    response.body<RESPONSE.FAILED>().data
                } catch (failedError: JsonConvertException) {
                    ERROR().apply {
                        message = ErrorCode.INTERNAL_SERVER_ERROR.name
                        description =
                            "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (failedError: Throwable) {
                    failedError.report()
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = failedError.message ?: "Unknown Exception"
                    }
                }
                // The server's error string picks the code. For example, "business_code_error"
                // with a code that fromInt does not know gives NETWORK_ERROR, and any other string
                // gives INTERNAL_SERVER_ERROR.
                val code = try {
                    when (data.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        "business_code_error" -> {
                            ErrorCode.fromInt(data.code) ?: ErrorCode.NETWORK_ERROR
                        }

                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                } catch (codeError: IllegalArgumentException) {
                    codeError.report()
                    when (data.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                }
                if (data.error == null) {
                    data.error = ""
                } else {
                    data.error = data.error + ": "
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    code.name,
                    path,
                    response.readBytes().size.toLong(),
                    statusCode
                )
                // This exception leaves the method, because the sibling Throwable handler below
                // does not catch exceptions thrown inside another handler.
                throw PaymentException(code, data.message)
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    path,
                    response.readBytes().size.toLong(),
                    statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // The payload of the success envelope is returned, and it must be non-null.
            return success.data!!
        }

        /**
         * The encoded path is both the tracking key and the request URL, and block is crossinline
         * because it runs inside the client.get lambda.
         */
        suspend inline fun <reified T> get(
            path: CONFIG.URLPath, crossinline block: HttpRequestBuilder.() -> Unit
        ): T = doRequest<T>(path.encodedPath) {
            client.get(path.encodedPath) {
                block()
            }
        }
    }
}
