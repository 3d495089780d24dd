/*
 * Sends the order requests of the `ordersV2` group through the shared `client` and turns each
 * reply into a typed result or a `PaymentException`. Each call builds a request object, flattens
 * it into form fields and submits it. It then decodes the success envelope, or on a JSON mismatch
 * decodes the failure envelope and maps its `error` string to an `ErrorCode`. Around each request,
 * `TapPaymentTechnologyTrack.startNetWorkPerformance` is called first, and the exit paths report
 * an outcome for the same url. `retry` reruns a block with growing delays when it fails with a
 * network or chosen error code.
 */
package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {
    /**
     * Holds the v2 order calls as object functions, so callers need no `PaymentNet` instance.
     */
    object ordersV2 {
        /*
        * 下单
        * */
        suspend inline fun <reified PARAMS> pay(
            id: String,
            provider: String,
            method: String,
            methodType: String,
            methodHash: String,
            params: PARAMS? = null,
        ): ORDERS.PAY.RESPONSE {
            val api = CONFIG.ORDERSV2.PAY
            val request = ORDERS.PAY.REQUEST<PARAMS>().apply {
                this.id = id
                this.provider = provider
                this.method = method
                this.methodType = methodType
                this.methodHash = methodHash
                this.params = params
            }
            val url = api.encodedPath
            // The same `url` string is the key for both the start and the result calls of the
            // tracker.
            TapPaymentTechnologyTrack.startNetWorkPerformance(url)
            // Stays -1 when no response arrived, so a transport failure is reported with status -1
            // and 0 bytes.
            var statusCode: Int = -1
            val post: HttpResponse
            try {
                // Nested properties are flattened with dotted keys, then dots become underscores:
                // a field `x` inside `params` is sent as `params_x`. The `false` is Ktor's
                // `encodeInQuery`, so the fields go in a form body.
                post = client.submitForm(
                    api.encodedPath,
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map { it.key.replace(".", "_") to listOf(it.value) }
                            .toMap()
                    ),
                    false
                ) {}
            } catch (e: CancellationException) {
                // Rethrown unchanged so coroutine cancellation is not turned into NETWORK_ERROR
                // and tracked as a failure.
                throw e
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, 0L, statusCode)
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception"
                )
            }
            val success: RESPONSE.SUCCESS<ORDERS.PAY.RESPONSE>
            try {
                statusCode = post.status.value
                // A `JsonConvertException` here means the body is not the success shape, and it is
                // then read as a server error reply.
                success = post.body()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(true, "", url, post.readBytes().size.toLong(), statusCode)
            } catch (e: JsonConvertException) {
                report(e)
                val data: ERROR = try {
                    // Second decode of the same response, this time as the failure envelope.
                    post.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    // With `error` left null, the mapping below yields INTERNAL_SERVER_ERROR, and
                    // this message becomes the exception text.
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (th: Throwable) {
                    report(th)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = th.message ?: "Unknown Exception"
                    }
                }
                val errorCode: ErrorCode = try {
                    // For example, error "business_code_error" takes the code from `data.code`,
                    // falling back to NETWORK_ERROR when `fromInt` returns null. A missing or
                    // unknown error becomes INTERNAL_SERVER_ERROR.
                    when (data.error) {
                        null -> ErrorCode.INTERNAL_SERVER_ERROR
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "business_code_error" -> ErrorCode.fromInt(data.code) ?: ErrorCode.NETWORK_ERROR
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    // Mapping again without the business-code branch, the only one that does more
                    // than compare strings.
                    report(e)
                    when (data.error) {
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                data.error = data.error?.let { "$it: " } ?: ""
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, errorCode.name, url, post.readBytes().size.toLong(), statusCode)
                // Thrown from inside a catch clause, so the sibling `Throwable` handler below does
                // not catch it and the error code reaches the caller.
                throw PaymentException(errorCode, data.message)
            } catch (th2: Throwable) {
                // Catches other failures while reading the status or decoding, and reports them as
                // NETWORK_ERROR.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, post.readBytes().size.toLong(), statusCode)
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR, th2.message ?: "Unknown Exception"
                )
            }
            // A success envelope with null `data` throws NullPointerException here, outside the
            // handlers above.
            return success.data!!
        }

        private suspend inline fun queryUnfinished(
            clientId: String,
            openId: String
        ): ORDERS.QUERY_UNFINISHED.RESPONSE {
            val api = CONFIG.ORDERSV2.QUERY_UNFINISHED
            val request = ORDERS.QUERY_UNFINISHED.REQUEST().apply {
                this.clientId = clientId
                this.openId = openId
            }
            val url = api.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(url)
            var statusCode: Int = -1
            val post: HttpResponse
            try {
                // `true` is `encodeInQuery`, so the flattened fields are sent in the query string,
                // not a form body.
                post = client.submitForm(
                    api.encodedPath,
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map { it.key.replace(".", "_") to listOf(it.value) }
                            .toMap()
                    ),
                    true
                ) {}
            } catch (e: Throwable) {
                // This catch has no separate cancellation branch, so every throwable, cancellation
                // included, is reported and rethrown as NETWORK_ERROR.
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, 0L, statusCode)
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception"
                )
            }
            val success: RESPONSE.SUCCESS<ORDERS.QUERY_UNFINISHED.RESPONSE>
            try {
                statusCode = post.status.value
                success = post.body()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(true, "", url, post.readBytes().size.toLong(), statusCode)
            } catch (e: JsonConvertException) {
                report(e)
                val data: ERROR = try {
                    post.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (th: Throwable) {
                    report(th)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = th.message ?: "Unknown Exception"
                    }
                }
                val errorCode: ErrorCode = try {
                    when (data.error) {
                        null -> ErrorCode.INTERNAL_SERVER_ERROR
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "business_code_error" -> ErrorCode.fromInt(data.code) ?: ErrorCode.NETWORK_ERROR
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    report(e)
                    when (data.error) {
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                data.error = data.error?.let { "$it: " } ?: ""
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, errorCode.name, url, post.readBytes().size.toLong(), statusCode)
                throw PaymentException(errorCode, data.message)
            } catch (th2: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, post.readBytes().size.toLong(), statusCode)
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR, th2.message ?: "Unknown Exception"
                )
            }
            return success.data!!
        }

        /*
        * factor 每次重试等待时间增长倍数，如果 factor=1，相当于线性等待
        * code 除网络错误外，该错误码时也重试，如果为 null，则只有网络错误重试
        * */
        private suspend inline fun <T> retry(
            times: Int = 4,
            initialDelay: Long = 1000L,
            maxDelay: Long = 5000L,
            factor: Double = 2.0,
            code: ErrorCode? = null,
            block: suspend () -> T
        ): T {
            // With the defaults, the waits between attempts are 1000, 2000 and 4000 ms. The next
            // value, 8000, would be capped to 5000.
            var currentDelay = initialDelay
            // Runs `times - 1` guarded attempts, and the last attempt runs unguarded below. With
            // `times` of 1 or less, the block runs once with no retry.
            repeat(times - 1) {
                try {
                    return block()
                } catch (e: Throwable) {
                    // Only a `PaymentException` with NETWORK_ERROR, or with `code` when that is
                    // set, is retried. Any other throwable propagates at once.
                    if (e is PaymentException && (e.code == ErrorCode.NETWORK_ERROR || code != null && e.code == code)) {
                        delay(currentDelay)
                        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
                    } else {
                        throw e
                    }
                }
            }
            // The final attempt throws whatever the block throws, so the caller sees the last
            // failure.
            return block()
        }
    }

}
