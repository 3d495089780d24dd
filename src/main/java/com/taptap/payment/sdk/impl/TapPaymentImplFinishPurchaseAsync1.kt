/*
 * Sends a finish-purchase request for an order and reports the outcome to the optional listener as
 * a TapPaymentResult, plus a Purchase on success. The run function checks the three identifiers,
 * posts them as a form through the shared PaymentNet client, and decodes the body as a success
 * body, falling back to a failure body. Network, decoding and server errors all become
 * PaymentException, which the outer catch turns into a listener result. Each request path starts
 * one performance record and ends it with a success or failure result.
 */
package com.taptap.payment.sdk.impl

import com.taptap.payment.api.FinishPurchaseParams
import com.taptap.payment.api.FinishPurchaseResponseListener
import com.taptap.payment.api.bean.Purchase
import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

internal class TapPaymentImplFinishPurchaseAsync1(
    private val params: FinishPurchaseParams?,
    private val listener: FinishPurchaseResponseListener?,
) {
    @OptIn(ExperimentalSerializationApi::class)
    suspend fun run() {
        // A null params makes all three values null, so the check below rejects it.
        val id = params?.id
        val orderToken = params?.orderToken
        val purchaseToken = params?.purchaseToken
        // Empty strings are rejected like nulls: for example, an id of "" with valid tokens ends
        // the call with ERROR and no network request.
        if (id.isNullOrEmpty() || orderToken.isNullOrEmpty() || purchaseToken.isNullOrEmpty()) {
            listener?.onFinishPurchaseResponse(TapPaymentResult(TapPaymentResponseCode.ERROR, "id orderToken purchaseToken, someone is null or empty"), null)
            return
        }
        try {
            val url = PaymentNet.CONFIG.ORDERSV2.FINISH
            val param = ORDERS.FINISH.REQUEST().apply {
                this.id = id
                this.orderToken = orderToken
                this.purchaseToken = purchaseToken
            }
            // The encoded path is the key for both the start and the result of the performance
            // record.
            val url2 = url.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(url2)
            // Stays -1 if the request itself fails, so network-error records carry -1 instead of
            // an HTTP status.
            var statusCode = -1
            val responseRoot = try {
                // The request is sent as a form; nested property keys use '_' instead of '.'
                PaymentNet.client.submitForm(
                    url.encodedPath,
                    parametersOf(
                        Properties.encodeToStringMap(param)
                            .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                            .toMap()
                    ),
                    false,
                ) {}
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url2, 0L, statusCode)
                // The transport error becomes NETWORK_ERROR, which the outer PaymentException
                // catch passes to the listener.
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            val rawResponse = try {
                statusCode = responseRoot.status.value
                // Decoding depends on the body, not the status code, so any body that fits the
                // success shape counts as success.
                val body = responseRoot.call.body<RESPONSE.SUCCESS<ORDERS.FINISH.RESPONSE>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(true, "", url2, responseRoot.readBytes().size.toLong(), statusCode)
                body
            } catch (e: JsonConvertException) {
                // A PaymentException thrown in this branch skips the sibling Throwable catch below
                // and reaches the outer PaymentException catch.
                report(e)
                // Not a success body: read it as a failure body instead
                val serverResponseError: ERROR = try {
                    // Only the data field of the failure body is kept.
                    responseRoot.call.body<RESPONSE.FAILED>().data
                } catch (failedException: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (failedException: Throwable) {
                    report(failedException)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = failedException.message ?: "Unknown Exception"
                    }
                }
                val errorCode = try {
                    // A business_code_error uses the server's numeric code and falls back to
                    // NETWORK_ERROR when fromInt finds no match.
                    when (serverResponseError.error) {
                        "business_code_error" -> ErrorCode.fromInt(serverResponseError.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (codeException: IllegalArgumentException) {
                    // If the mapping throws IllegalArgumentException, the same strings are mapped
                    // again without the business-code case.
                    report(codeException)
                    when (serverResponseError.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                serverResponseError.error = if (serverResponseError.error == null) "" else "${serverResponseError.error}: "
                // The failure record is labelled with the mapped error code's name, while the
                // listener gets the server's message.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, errorCode.name, url2, responseRoot.readBytes().size.toLong(), statusCode)
                throw PaymentException(errorCode, serverResponseError.message)
            } catch (e: Throwable) {
                // Any other decoding or reading failure is recorded and reported as NETWORK_ERROR.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url2, responseRoot.readBytes().size.toLong(), statusCode)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // The Purchase is converted from the response data; if data is null, the exception
            // reaches the final Throwable catch and the listener gets ERROR.
            val response: Purchase = rawResponse.data!!.to()
            listener?.onFinishPurchaseResponse(TapPaymentResult(TapPaymentResponseCode.OK), response)
        } catch (e: PaymentException) {
            report(e)
            // The exception converts itself into the listener's result.
            listener?.onFinishPurchaseResponse(e.to(), null)
        } catch (e: Throwable) {
            report(e)
            // Any other exception is reported as a generic ERROR with its message.
            listener?.onFinishPurchaseResponse(TapPaymentResult(TapPaymentResponseCode.ERROR, e.message), null)
        }
    }
}
