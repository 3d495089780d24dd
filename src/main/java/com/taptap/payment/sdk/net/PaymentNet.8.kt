package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.CHECKOUT
import com.taptap.payment.sdk.net.bean.CHECKOUTV2
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {

    companion object {

        /**
         * Requests checkout for order id and returns its data. Every failure is reported to
         * tracking and rethrown as a PaymentException.
         */
        suspend fun checkout(id: String): CHECKOUTV2.RESPONSE {
            val path = CONFIG.CHECKOUT
            val request = CHECKOUT.REQUEST()
            request.order = id

            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 when the request fails before any response, so the failure report carries
            // no HTTP status.
            var status = -1
            val result = try {
                // Passing true for encodeInQuery sends the parameters in the URL query string
                // instead of a form body.
                client.submitForm(
                    path.encodedPath,
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map {
                                // Nested properties are encoded with dotted keys, so "a.b" is sent
                                // as the parameter "a_b".
                                it.key
                                    .replace(".", "_") to listOf(it.value)
                            }
                            .toMap()
                    ),
                    true,
                    block = {}
                )
            } catch (e: Throwable) {
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    ret = false,
                    err = "NETWORK_ERROR",
                    path = encodedPath,
                    totalSize = 0,
                    codeStatus = status
                )
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    e.message ?: "Unknown Exception"
                )
            }
            // A PaymentException thrown from the JsonConvertException handler below is not caught
            // by the later Throwable handler, so its business code reaches the caller unchanged.
            val response = try {
                status = result.status.value
                val success = result.body<RESPONSE.SUCCESS<CHECKOUTV2.RESPONSE>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    ret = true,
                    err = "",
                    path = encodedPath,
                    totalSize = result.bodyAsBytes().size.toLong(),
                    codeStatus = status
                )
                success
            } catch (e: JsonConvertException) {
                e.report()
                // If the body does not parse as a success, it is read again as a failure envelope.
                val errorMessage = try {
                    result.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    // Used when the body matches neither the success nor the failure shape.
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description =
                            "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (e: Throwable) {
                    e.report()
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = e.message ?: "Unknown Exception"
                    }
                }

                // If the business code cannot be resolved, the result is mapped by error name
                // alone.
                val code = try {
                    when (errorMessage.error) {
                        "business_code_error" -> {
                            // An unknown business code falls back to NETWORK_ERROR.
                            ErrorCode.fromInt(errorMessage.code)
                                ?: ErrorCode.NETWORK_ERROR
                        }

                        "invalid_time" -> {
                            ErrorCode.TIME_NOT_SYNC
                        }

                        "access_denied" -> {
                            ErrorCode.NOT_LOGIN
                        }

                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // The business code could not be resolved; map by error name only
                    e.report()
                    when (errorMessage.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                errorMessage.error = if (errorMessage.error == null) "" else "${errorMessage.error}: "

                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    ret = false,
                    err = code.name,
                    path = encodedPath,
                    totalSize = result.bodyAsBytes().size.toLong(),
                    codeStatus = status
                )
                throw PaymentException(
                    code,
                    errorMessage.message
                )
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    ret = false,
                    err = "NETWORK_ERROR",
                    path = encodedPath,
                    totalSize = result.bodyAsBytes().size.toLong(),
                    codeStatus = status
                )
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    e.message ?: "Unknown Exception"
                )
            }
            return response.data!!
        }

    }

    class products {
        companion object
    }
}
