/*
 * Closes an order by posting a form and turns the JSON reply, or the failure, into the returned
 * data or a PaymentException. It also offers a timed check that an order is paid. close builds a
 * request object and flattens it into form fields. It records a performance start for the endpoint
 * path, then reports a result for that path on each handled outcome before returning or throwing.
 * Decoding tries the success shape first and tries the failure shape only when that decode fails.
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
import io.ktor.client.request.accept
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet() {

    object ordersV2 {
        suspend fun close(
            id: String
        ) : String {
            val endpoint = CONFIG.ORDERSV2.CLOSE
            val statement =
                ORDERS.CLOSE.REQUEST().apply {
                    this.id = id
                }
                // Each handled exit below reports a result for the same encodedPath.
                TapPaymentTechnologyTrack.startNetWorkPerformance(
                    endpoint.encodedPath,
                )
            // Stays -1 if the request itself throws, because the status is read only once a
            // response exists. That network-error report then carries -1 and 0 bytes.
            var responseCode = -1
            val res = try {
                client.submitForm(
                    endpoint.encodedPath,
                    // Nested property keys are sent with underscores instead of dots.
                    formParameters = parametersOf(
                        Properties.encodeToStringMap(statement).map { pair ->
                            pair.key.replace(".", "_") to listOf(pair.value)
                        }.toMap()
                    ),
                    encodeInQuery = false,
                ) {
                    accept(ContentType.Application.Json)
                }
            }  catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    endpoint.encodedPath,
                    0,
                    responseCode,
                    )
                // Whatever was thrown becomes NETWORK_ERROR with the cause's message, or "Unknown
                // Exception" when it has none.
                throw PaymentException(code = ErrorCode.NETWORK_ERROR, extraMessage = e.message ?: "Unknown Exception")
            }
            val success = try {
                responseCode = res.status.value
                // A JsonConvertException here means the body is not the success shape, so the
                // failure shape is tried next.
                val body = res.body<RESPONSE.SUCCESS<String?>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true,
                    "",
                    endpoint.encodedPath,
                    res.readBytes().size.toLong(),
                    responseCode,
                )
                body
            } catch (e: JsonConvertException) {
                report(e)
                val data = try {
                    // If the failure shape doesn't decode either, a built ERROR with message
                    // INTERNAL_SERVER_ERROR stands in. Any other throwable gives message UNKNOWN
                    // with the cause's message as description.
                    res.body<RESPONSE.FAILED>().data
                } catch(e: JsonConvertException){
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (e: Throwable) {
                    report(e)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = e.message ?: "Unknown Exception"
                    }
                }
                val code = try {
                    // For example, "business_code_error" with a code that ErrorCode.fromInt maps
                    // gives that code, and a null from fromInt gives NETWORK_ERROR. A null or
                    // unlisted error gives INTERNAL_SERVER_ERROR.
                    when (data.error) {
                        "business_code_error" -> {
                            ErrorCode.fromInt(data.code)
                                ?: ErrorCode.NETWORK_ERROR
                        }
                        "access_denied" -> {
                            ErrorCode.NOT_LOGIN
                        }
                        "invalid_time" -> {
                            ErrorCode.TIME_NOT_SYNC
                        }
                        null -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    report(e)
                    // Reuses the table above if mapping throws IllegalArgumentException, except
                    // that "business_code_error" now lands on INTERNAL_SERVER_ERROR.
                    when (data.error) {
                        "access_denied" -> {
                            ErrorCode.NOT_LOGIN
                        }
                        "invalid_time" -> {
                            ErrorCode.TIME_NOT_SYNC
                        }
                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                }
                data.error = data.error.let {
                    if (it != null) "$it: " else ""
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    code.name,
                    endpoint.encodedPath,
                    res.readBytes().size.toLong(),
                    responseCode,
                )
                // The server's message becomes the extra message. This exception leaves the try,
                // since a catch clause doesn't catch what a sibling catch clause throws.
                throw PaymentException(
                    code = code,
                    extraMessage = data.message
                )
            }catch (e: Throwable) {
                // Reached by other failures while reading the status or decoding, including one
                // from the success-branch tracking call. All of them report NETWORK_ERROR.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    endpoint.encodedPath,
                    res.readBytes().size.toLong(),
                    responseCode,
                )
                throw PaymentException(code = ErrorCode.NETWORK_ERROR, extraMessage = e.message ?: "Unknown Exception")
            }
            // A success body with null data throws NullPointerException here, outside the
            // handlers, with no performance report.
            return success.data!!
        }


        /**
         * get runs once, not repeatedly, bounded by totalTimeout milliseconds. A missing or unpaid
         * order leads to yield, which throws first if this coroutine is already cancelled, then a
         * CancellationException "Order not paid".
         */
        suspend inline fun confirmPaid(
            orderId: String,
            totalTimeout: Long,
        ): ORDERS.GET.RESPONSE = withTimeout(totalTimeout, {
            get(orderId)
                .takeIf { it.order?.checkPaymentOrderPaid ?: false }
                ?: yield().let { throw CancellationException("Order not paid") }
        })
    }
}
