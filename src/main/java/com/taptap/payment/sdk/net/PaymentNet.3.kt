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
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {

    companion object {

        /**
         * Requests a checkout for the given openId and quantity. Once the performance timer
         * starts, every outcome reports one result, and failures surface as PaymentException.
         */
        suspend fun checkout(
            id: String,
            quantity: Int
        ): CHECKOUTV2.RESPONSE {
            val path: CONFIG.URLPath = CONFIG.CHECKOUT
            val request = CHECKOUT.REQUEST()
            request.openId = id
            request.quantity = quantity
            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 when the request itself throws, so the network-error report carries -1.
            var statusCode = -1
            val response = try {
                // With encodeInQuery set, the parameters go in the URL query of a GET request
                // rather than a form body.
                client.submitForm(
                    path.encodedPath,
                    // Nested property keys are sent with '_' instead of '.'
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                            .toMap()
                    ),
                    encodeInQuery = true
                ) {}
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, 0L, statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // Only a JsonConvertException takes the error-payload path. Any other failure while
            // reading the body is reported as NETWORK_ERROR.
            val success = try {
                statusCode = response.status.value
                val body = response.body<RESPONSE.SUCCESS<CHECKOUTV2.RESPONSE>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true, "", encodedPath, response.readBytes().size.toLong(), statusCode
                )
                body
            } catch (e: JsonConvertException) {
                report(e)
                // Not a success payload: try to read it as an error payload
                val error: ERROR = try {
                    response.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    // Neither payload shape parsed, so a fixed INTERNAL_SERVER_ERROR message is
                    // used.
                    val failed = ERROR()
                    failed.message = "INTERNAL_SERVER_ERROR"
                    failed.description =
                        "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    failed
                } catch (e: Throwable) {
                    report(e)
                    val failed = ERROR()
                    failed.message = "UNKNOWN"
                    failed.description = e.message ?: "Unknown Exception"
                    failed
                }
                val code = try {
                    // For business_code_error, an unrecognised numeric code maps to NETWORK_ERROR.
                    when (error.error) {
                        "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    // If the mapping throws, the names are matched again without the numeric
                    // lookup, so business_code_error ends as INTERNAL_SERVER_ERROR.
                    report(e)
                    val errorName = error.error
                    if (errorName == "access_denied") {
                        ErrorCode.NOT_LOGIN
                    } else if (errorName == "invalid_time") {
                        ErrorCode.TIME_NOT_SYNC
                    } else {
                        ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                if (error.error == null) {
                    error.error = ""
                } else {
                    error.error = error.error + ": "
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, code.name, encodedPath, response.readBytes().size.toLong(), statusCode
                )
                // This is thrown from a catch clause, so the Throwable clause below does not wrap
                // it.
                throw PaymentException(code, error.message)
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, response.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            return success.data!!
        }
    }
}
