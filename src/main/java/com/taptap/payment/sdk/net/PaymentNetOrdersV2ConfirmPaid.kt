/*
 * Confirms that an order has been paid, retrying while a lookup fails on the network or finds the
 * order not yet paid. confirmPaidOrder runs the retry loop and getPaidOrder makes one request.
 * Each request records timing through TapPaymentTechnologyTrack, maps transport and server
 * failures to a PaymentException with an ErrorCode, and then checks the order state.
 */
package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import kotlinx.coroutines.delay
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

internal suspend fun confirmPaidOrder(orderId: String): ORDERS.GET.RESPONSE {
    val errorCode: ErrorCode? = ErrorCode.ORDER_NOT_APPROVED
    var attempts = 0
    var currentDelay = 1_000L
    val maxDelay = 5_000L
    val factor = 2.0
    val maxOccurrences = 3

    // Network errors and unpaid orders are retried with a growing delay; the last call is made without retrying.
    while (attempts < maxOccurrences) {
        try {
            return getPaidOrder(orderId)
        } catch (e: PaymentException) {
            // Any other code, such as ORDER_VERIFY_ERROR or NOT_LOGIN, ends the loop at once
            // without a wait.
            if (e.code != ErrorCode.NETWORK_ERROR && (errorCode == null || e.code != errorCode)) {
                throw e
            }
        }
        delay(currentDelay)
        // The waits are 1000, 2000 and 4000 ms. The next value, 8000, is capped to 5000 but never
        // used because the loop stops after three attempts, so up to four requests are made.
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        attempts++
    }
    return getPaidOrder(orderId)
}

private suspend fun getPaidOrder(orderId: String): ORDERS.GET.RESPONSE {
    val path = PaymentNet.CONFIG.ORDERSV2.GET
    val request = ORDERS.GET.REQUEST().apply {
        id = orderId
    }
    val api = path.encodedPath
    TapPaymentTechnologyTrack.startNetWorkPerformance(api)
    // This stays -1 when no response arrives, and that is the status reported for a transport
    // failure.
    var statusCode = -1

    val response: HttpResponse = try {
        // With encodeInQuery set, Ktor sends the fields as a GET query string. Nested keys from
        // Properties contain dots, which become underscores, and each value is wrapped in a
        // one-item list.
        PaymentNet.client.submitForm(
            url = path.encodedPath,
            formParameters = parametersOf(
                Properties.encodeToStringMap(request)
                    .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                    .toMap()
            ),
            encodeInQuery = true
        ) {}
    } catch (e: Throwable) {
        report(e)
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", api, 0L, statusCode)
        throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
    }

    val success = try {
        statusCode = response.status.value
        val body = response.call.body<RESPONSE.SUCCESS<ORDERS.GET.RESPONSE>>()
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
            true, "", api, response.readBytes().size.toLong(), statusCode
        )
        body
    } catch (e: JsonConvertException) {
        report(e)
        // The body did not match the success shape, so read it as a failure response.
        val error: ERROR = try {
            response.call.body<RESPONSE.FAILED>().data
        } catch (failedJson: JsonConvertException) {
            ERROR().apply {
                message = "INTERNAL_SERVER_ERROR"
                description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
            }
        } catch (failed: Throwable) {
            report(failed)
            ERROR().apply {
                message = "UNKNOWN"
                description = failed.message ?: "Unknown Exception"
            }
        }
        // If this mapping throws IllegalArgumentException, the fallback keeps only the login and
        // time cases, so business_code_error becomes INTERNAL_SERVER_ERROR.
        val code = try {
            when (error.error) {
                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                "access_denied" -> ErrorCode.NOT_LOGIN
                "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                else -> ErrorCode.INTERNAL_SERVER_ERROR
            }
        } catch (illegal: IllegalArgumentException) {
            report(illegal)
            when (error.error) {
                "access_denied" -> ErrorCode.NOT_LOGIN
                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                else -> ErrorCode.INTERNAL_SERVER_ERROR
            }
        }
        error.error = if (error.error == null) "" else "${error.error}: "
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
            false, code.name, api, response.readBytes().size.toLong(), statusCode
        )
        throw PaymentException(code, error.message)
    } catch (e: Throwable) {
        // This handles failures other than a JSON mismatch in the success read, such as reading
        // the response failing. The PaymentException thrown inside the earlier catch clause is not
        // caught here.
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
            false, "NETWORK_ERROR", api, response.readBytes().size.toLong(), statusCode
        )
        throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
    }

    val data = success.data!!
    return when (data.state) {
        PURCHASE.State.PAID,
        PURCHASE.State.COMPLETED -> data
        else -> {
            // A state whose code is below PAID's means the order is not yet paid and gives
            // ORDER_NOT_APPROVED, which confirmPaidOrder retries. A higher code that is neither
            // PAID nor COMPLETED gives ORDER_VERIFY_ERROR, which is not retried.
            if (data.state.code < PURCHASE.State.PAID.code) {
                throw PaymentException(ErrorCode.ORDER_NOT_APPROVED, "Confirm Purchase didn't Pay ")
            }
            throw PaymentException(ErrorCode.ORDER_VERIFY_ERROR, "Confirm Purchase status error, status:${data.state.code} ")
        }
    }
}
