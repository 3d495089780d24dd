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
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readRawBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

class PaymentNet {
    object ordersV2 {
        /**
         * Queries the unfinished orders of the user. Returns the response data, or throws a
         * PaymentException when the request fails or the server answers with an error.
         */
        suspend fun queryUnfinished(clientId: String, openId: String): ORDERS.QUERY_UNFINISHED.RESPONSE {
            val path = CONFIG.ORDERSV2.QUERY_UNFINISHED
            val postBody =
                ORDERS.QUERY_UNFINISHED.REQUEST().apply {
                    this.clientId = clientId
                    this.openId = openId
                }
            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 when the request itself throws, because no status was received.
            var statusCode = -1

            val networkResponse: HttpResponse
            try {
                // The request fields are sent as query parameters, with dots in their keys turned into underscores.
                val form = Properties.encodeToStringMap(postBody).map { (key, value) ->
                    key.replace(".", "_") to listOf(value)
                }.toMap()
                networkResponse = client.submitForm(path.encodedPath, parametersOf(form), encodeInQuery = true) {
                    headers {
                        append(HttpHeaders.Accept, ContentType.Application.Json.toString())
                    }
                }
            } catch (e: Throwable) {
                e.report()
                // Reported with a size of 0 because no response body exists.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", encodedPath, 0L, statusCode)
                throw PaymentException(
                    errorCode = ErrorCode.NETWORK_ERROR,
                    message = e.message ?: "Unknown Exception"
                )
            }

            // A body that is not a success envelope yields null rather than an error, so the same
            // response is then decoded again as a failure envelope.
            val success = try {
                statusCode = networkResponse.status.value
                networkResponse.body<RESPONSE.SUCCESS<ORDERS.QUERY_UNFINISHED.RESPONSE>>().also {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        encodedPath,
                        networkResponse.readRawBytes().size.toLong(),
                        statusCode
                    )
                }
            } catch (e: JsonConvertException) {
                e.report()
                null
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    encodedPath,
                    networkResponse.readRawBytes().size.toLong(),
                    statusCode
                )
                throw PaymentException(
                    errorCode = ErrorCode.NETWORK_ERROR,
                    message = e.message ?: "Unknown Exception"
                )
            }

            if (success != null) {
                return success.data!!
            }
            val data: ERROR =
                try {
                    networkResponse.body<RESPONSE.FAILED>().data
                } catch (_: JsonConvertException) {
                    val tipsMessage =
                        "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = tipsMessage
                    }
                } catch (e: Throwable) {
                    e.report()
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = e.message ?: "Unknown Exception"
                    }
                }
            val errorCode =
                try {
                    when (data.error) {
                        "business_code_error" -> ErrorCode.fromInt(data.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    e.report()
                    when (data.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
            // A present error gains a ": " suffix, for example "access_denied" becomes
            // "access_denied: ", and a null error becomes an empty string.
            data.error = data.error?.let { "$it: " } ?: ""
            TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false,
                errorCode.name,
                encodedPath,
                networkResponse.readRawBytes().size.toLong(),
                statusCode
            )
            throw PaymentException(errorCode, data.message)
        }
    }
}
