/*
 * Queries the server for the logged-in user's unfinished purchases and passes the outcome to an
 * optional listener. The single suspend invoke builds a request from the client id and the user's
 * openId, sends it through the shared payment HTTP client, and records a performance start and
 * result event keyed by the endpoint's encoded path. A body that decodes as the success envelope
 * becomes a list of purchases. A send failure, an undecodable body or a server error object
 * becomes a PaymentException, which the outer catch turns into an error result with a null list.
 */
package com.taptap.payment.sdk.impl

import android.util.Log

import com.taptap.payment.api.PurchasesResponseListener
import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.service.TapSDKManager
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

/**
 * Holds the listener and client id for one query, and calling the instance runs that query. A null
 * listener still lets the request, logging and tracking happen, but nobody receives the result.
 */
@OptIn(ExperimentalSerializationApi::class)
internal class QueryUnfinishedPurchaseAsync(
    private val listener: PurchasesResponseListener?,
    private val clientId: String,
) {
    suspend operator fun invoke() {
        val userOpenId = TapSDKManager.loginUser?.openId
        // A missing login user or an empty openId ends the query before any network call or
        // tracking. The listener then gets ERROR and a null list.
        if (userOpenId.isNullOrEmpty()) {
            Log.e("TapPaymentImpl", "openId is null or empty")
            listener?.onQueryPurchasesResponse(
                TapPaymentResult(
                    TapPaymentResponseCode.ERROR,
                    "openId is null or empty",
                ),
                null,
            )
            return
        }

        try {
            val params =
                ORDERS.QUERY_UNFINISHED.REQUEST().apply {
                    clientId = this@QueryUnfinishedPurchaseAsync.clientId
                    openId = userOpenId
                }
            val config = PaymentNet.CONFIG.ORDERSV2.QUERY_UNFINISHED
            val encodePath = config.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodePath)
            // Stays -1 until a response exists, so a failed send is tracked with status -1 and 0
            // bytes.
            var httpStatusCode = -1
            val ret =
                try {
                    // The request is sent as query parameters; dots in property keys become underscores
                    PaymentNet.client.submitForm(
                        config.encodedPath,
                        parametersOf(
                            Properties.encodeToStringMap(params)
                                .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                                .toMap(),
                        ),
                        true,
                    ) {}
                } catch (e: Throwable) {
                    // Every Throwable from the send, including cancellation, is reported, tracked
                    // and rewrapped as NETWORK_ERROR with the original message or a fallback text.
                    e.report()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        encodePath,
                        0L,
                        httpStatusCode,
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception",
                    )
                }
            // The body is first decoded as the success envelope. A JsonConvertException means the
            // body has another shape, so it is decoded again as the failure envelope.
            val responseOrValidationFailed =
                try {
                    httpStatusCode = ret.status.value
                    ret.body<RESPONSE.SUCCESS<ORDERS.QUERY_UNFINISHED.RESPONSE>>().also {
                        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                            true,
                            "",
                            encodePath,
                            ret.readBytes().size.toLong(),
                            httpStatusCode,
                        )
                    }
                } catch (e: JsonConvertException) {
                    e.report()
                    val error =
                        try {
                            // If the failure envelope cannot be decoded either, a synthetic ERROR
                            // is built so the steps below always have a message to use.
                            ret.body<RESPONSE.FAILED>().data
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
                    val errorCode =
                        try {
                            // Maps the server's error string to an ErrorCode. For example,
                            // "business_code_error" with a code that fromInt returns null for
                            // becomes NETWORK_ERROR, and an unknown or null string becomes
                            // INTERNAL_SERVER_ERROR.
                            when (error.error) {
                                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                                "access_denied" -> ErrorCode.NOT_LOGIN
                                "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                                else -> ErrorCode.INTERNAL_SERVER_ERROR
                            }
                        } catch (e: IllegalArgumentException) {
                            // If the lookup throws IllegalArgumentException, the mapping is
                            // repeated without the business-code case, so that error falls to
                            // INTERNAL_SERVER_ERROR.
                            e.report()
                            when (error.error) {
                                "access_denied" -> ErrorCode.NOT_LOGIN
                                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                                else -> ErrorCode.INTERNAL_SERVER_ERROR
                            }
                        }
                    // Turns the error string into a message prefix. For example, "access_denied"
                    // with message "x" yields "access_denied: x", and a null error yields just
                    // "x".
                    error.error = if (error.error == null) "" else error.error + ": "
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        errorCode.name,
                        encodePath,
                        ret.readBytes().size.toLong(),
                        httpStatusCode,
                    )
                    // Sibling catch clauses guard only the try body, so this exception skips the
                    // Throwable clause below and reaches the outer PaymentException handler.
                    throw PaymentException(errorCode, "${error.error}${error.message}")
                } catch (e: Throwable) {
                    // Any other failure while reading the status or decoding the body is tracked
                    // and rethrown as NETWORK_ERROR.
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        encodePath,
                        ret.readBytes().size.toLong(),
                        httpStatusCode,
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception",
                    )
                }
            // A null data field throws NullPointerException here, which ends in the final
            // Throwable branch as a generic ERROR result.
            val result = responseOrValidationFailed.data!!.unfinisedPURCHASEList.map { it.to() }
            Log.d("TapPaymentImpl", "code==ok, queryUnfinishedPurchaseAsync result: $result")
            listener?.onQueryPurchasesResponse(
                TapPaymentResult(TapPaymentResponseCode.OK),
                result,
            )
        } catch (e: PaymentException) {
            // Exceptions thrown by the listener's own success callback also arrive in these
            // handlers, so the listener can then be called a second time with an error.
            Log.e("TapPaymentImpl", "PaymentException ${e.code} ${e.message}")
            e.report()
            listener?.onQueryPurchasesResponse(e.to(), null)
        } catch (e: Throwable) {
            // Handles failures outside the PaymentException path, such as a null data field, and
            // reports them as ERROR with the exception's message and a null list.
            Log.e("TapPaymentImpl", "Throwable ${e.message}")
            e.report()
            listener?.onQueryPurchasesResponse(
                TapPaymentResult(
                    TapPaymentResponseCode.ERROR,
                    e.message,
                ),
                null,
            )
        }
    }
}
