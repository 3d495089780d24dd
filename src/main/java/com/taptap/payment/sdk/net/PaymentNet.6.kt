/*
 * Wraps Ktor POST and PUT calls for the payment SDK so that callers get either the decoded payload
 * of a success envelope or a PaymentException carrying an ErrorCode. Both methods use the shared
 * companion client and follow the same steps. They start a performance measurement for the encoded
 * path, send the request, then try to decode the body as RESPONSE.SUCCESS and, if that fails, as
 * RESPONSE.FAILED. Each outcome is reported to TapPaymentTechnologyTrack with a success flag, an
 * error name, the body size and the HTTP status before the method returns or throws.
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
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.bodyAsBytes
import io.ktor.serialization.JsonConvertException

class PaymentNet {
    companion object {
        /**
         * Shared by post and put. Because it is a var, assigning a new client changes the client
         * that every later request uses.
         */
        var client: HttpClient = HttpClient(OkHttp) {
            defaultClientConfig()
        }

        /**
         * Reified T lets the body be decoded as RESPONSE.SUCCESS<T>. The block configures the
         * request before it is sent.
         */
        suspend inline fun <reified T> post(
            path: CONFIG.URLPath,
            noinline block: HttpRequestBuilder.() -> Unit
        ): T {
            val unknownError = "Unknown Exception"
            val encodedPath = path.getEncodedPath()
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 when the request itself fails, so that failure is tracked with status -1
            // and a body size of 0.
            var statusCode = -1 // initialize as invalid value
            val response = try {
                client.post(path.getEncodedPath()) {
                    block.invoke(this)
                }
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    encodedPath,
                    0L,
                    statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: unknownError)
            }
            val success = try {
                // Set before decoding, so every later tracking call carries the real HTTP status,
                // for example 500 for a server error body.
                statusCode = response.status.value
                // A JsonConvertException here means the body is not a success envelope and sends
                // control to the failure branch below. Any other Throwable goes to the last catch
                // and becomes NETWORK_ERROR.
                val ret = response.call.body<RESPONSE.SUCCESS<T>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true,
                    "",
                    encodedPath,
                    response.bodyAsBytes().size.toLong(),
                    statusCode
                )
                ret
            } catch (e: JsonConvertException) {
                report(e)
                // the body did not match the success shape, so read it as a failure response
                val errorData = try {
                    // The same response is decoded a second time as the failure envelope. If that
                    // also cannot be converted, a placeholder ERROR is built instead, so the
                    // mapping below always has an object to read.
                    response.call.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description =
                            "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (e: Throwable) {
                    report(e)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = e.message ?: unknownError
                    }
                }
                // Example: error "business_code_error" with a code for which fromInt returns null
                // maps to NETWORK_ERROR, "access_denied" maps to NOT_LOGIN, and null or any other
                // string maps to INTERNAL_SERVER_ERROR.
                val errorCode = try {
                    when (errorData.error) {
                        "business_code_error" -> ErrorCode.fromInt(errorData.code)
                            ?: ErrorCode.NETWORK_ERROR

                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    // Used if the mapping throws IllegalArgumentException. It is the same table
                    // without the business-code branch, so "business_code_error" ends up as
                    // INTERNAL_SERVER_ERROR.
                    report(e)
                    when (errorData.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                errorData.error = if (errorData.error == null) {
                    ""
                } else {
                    "${errorData.error}: "
                }
                // The failure is tracked under the ErrorCode name, together with the body size and
                // the real status.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    errorCode.name,
                    encodedPath,
                    response.bodyAsBytes().size.toLong(),
                    statusCode
                )
                // Thrown from inside a catch block, so the sibling catch (Throwable) below does
                // not intercept it and the mapped code reaches the caller unchanged.
                throw PaymentException(errorCode, errorData.message)
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    encodedPath,
                    response.bodyAsBytes().size.toLong(),
                    statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: unknownError)
            }
            // Asserts that data is non-null. A success envelope with null data raises
            // NullPointerException here, outside any try, so it is not turned into a
            // PaymentException.
            return success.data!!
        }

        /**
         * Goes through the same stages as post and differs only in sending with client.put. The
         * two copies keep the same error mapping and tracking calls.
         */
        suspend inline fun <reified T> put(
            path: CONFIG.URLPath,
            noinline block: HttpRequestBuilder.() -> Unit
        ): T {
            val unknownError = "Unknown Exception"
            val encodedPath = path.getEncodedPath()
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            var statusCode = -1 // initialize as invalid value
            val response = try {
                client.put(path.getEncodedPath()) {
                    block.invoke(this)
                }
            } catch (e: Throwable) {
                report(e)
                // As in post, a transport failure is tracked with size 0 and status -1, since no
                // response exists.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    encodedPath,
                    0L,
                    statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: unknownError)
            }
            val success = try {
                statusCode = response.status.value
                val ret = response.call.body<RESPONSE.SUCCESS<T>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true,
                    "",
                    encodedPath,
                    response.bodyAsBytes().size.toLong(),
                    statusCode
                )
                ret
            } catch (e: JsonConvertException) {
                report(e)
                // the body did not match the success shape, so read it as a failure response
                val errorData = try {
                    response.call.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description =
                            "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (e: Throwable) {
                    report(e)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = e.message ?: unknownError
                    }
                }
                // Same mapping as in post: unknown business codes become NETWORK_ERROR, and
                // unrecognised or null errors become INTERNAL_SERVER_ERROR.
                val errorCode = try {
                    when (errorData.error) {
                        "business_code_error" -> ErrorCode.fromInt(errorData.code)
                            ?: ErrorCode.NETWORK_ERROR

                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    report(e)
                    when (errorData.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                errorData.error = if (errorData.error == null) {
                    ""
                } else {
                    "${errorData.error}: "
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    errorCode.name,
                    encodedPath,
                    response.bodyAsBytes().size.toLong(),
                    statusCode
                )
                // Escapes the sibling catch (Throwable) because it is thrown from a catch block,
                // so callers see the mapped code and not NETWORK_ERROR.
                throw PaymentException(errorCode, errorData.message)
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    encodedPath,
                    response.bodyAsBytes().size.toLong(),
                    statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: unknownError)
            }
            // As in post, a success envelope with null data raises NullPointerException rather
            // than a PaymentException.
            return success.data!!
        }
    }
}
