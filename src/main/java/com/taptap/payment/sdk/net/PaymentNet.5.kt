package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.GET_PARAMS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import java.util.HashMap

import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

class PaymentNet {

    companion object {

        /**
         * Server Config
         */
        suspend fun getProviderParams(): GET_PARAMS.RESPONSE {

            return with(CONFIG.GET_PARAMS) {

                val map = HashMap<String, String>()

                // APM
                val apiPath = encodedPath

                TapPaymentTechnologyTrack.startNetWorkPerformance(apiPath)
                // Stays -1 if the request itself fails, because it is only set once a response
                // exists.
                var statusCode = -1

                val response = try {
                    // encodeInQuery = true puts the fields in the URL query. Dots in keys become
                    // underscores, so "a.b" is sent as "a_b". The map is empty here, so no fields
                    // are sent.
                    getClient().submitForm(
                        encodedPath,
                        parametersOf(
                            Properties.encodeToStringMap(map)
                                .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                                .toMap()
                        ),
                        encodeInQuery = true
                    ) {}
                } catch (e: Throwable) {
                    e.report()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        apiPath,
                        0L,
                        statusCode
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception"
                    )
                }

                val responseBody = try {
                    // Set before parsing so that every failure report below carries the real HTTP
                    // status.
                    statusCode = response.status.value

                    val body = response.call.body<RESPONSE.SUCCESS<GET_PARAMS.RESPONSE>>()

                    // APM
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        apiPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    body
                } catch (e: JsonConvertException) {
                    // The body did not match the success shape, so it is parsed again as an error
                    // body.
                    e.report()

                    // The body is not a success response, try to read it as an error response
                    val error = try {
                        response.call.body<RESPONSE.FAILED>().data
                    } catch (e: JsonConvertException) {
                        ERROR().apply {
                            message = "INTERNAL_SERVER_ERROR"
                            description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                        }
                    } catch (e: Throwable) {
                        e.report()
                        ERROR().apply {
                            message = "UNKNOWN"
                            description = e.message ?: "Unknown Exception"
                        }
                    }

                    // If the mapping throws IllegalArgumentException, the fallback gives the same
                    // codes, except that "business_code_error" becomes INTERNAL_SERVER_ERROR.
                    val code = try {
                        when (error.error) {
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    } catch (e: IllegalArgumentException) {
                        e.report()
                        if (error.error == "access_denied") {
                            ErrorCode.NOT_LOGIN
                        } else if (error.error == "invalid_time") {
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

                    // APM
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        code.name,
                        apiPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    // A throw inside a catch clause is not caught by the sibling catch below, so
                    // this PaymentException keeps its mapped code.
                    throw PaymentException(code, error.message)
                } catch (e: Throwable) {
                    // APM
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        apiPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    // Reached for failures in the success path other than JsonConvertException,
                    // such as a failed body read. They are reported as NETWORK_ERROR.
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception"
                    )
                }

                // This is outside the try blocks. A success body with null data throws
                // NullPointerException, not PaymentException.
                responseBody.data!!
            }
        }
    }
}
