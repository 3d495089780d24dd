package com.taptap.payment.sdk.net

import android.text.TextUtils

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {

    object ordersV2 {
        /**
         * Creates an order through a form POST to CONFIG.ORDERSV2.CREATE and returns the decoded
         * response data, retrying only when the failure is a PaymentException with NETWORK_ERROR.
         */
        suspend inline fun <reified PARAMS, reified CONTENT> create(
            item: String,
            provider: String,
            method: String,
            methodType: String,
            methodHash: String,
            price: PRICE,
            quantity: Int,
            deviceData: String? = null,
            extra: String? = null,
            params: PARAMS? = null,
        ): ORDERS.CREATE.RESPONSE<CONTENT> {
            var attempt = 0
            // Waits between tries are 1000, 2000 and 4000 ms; the cap of 5000 ms is reached only
            // after the last retry.
            var delayTime = 1000L
            // Three attempts may be retried on network errors; the last one throws whatever fails
            while (true) {
                try {
                    val path = CONFIG.ORDERSV2.CREATE
                    val formData = ORDERS.CREATE.REQUEST<PARAMS>()
                        .apply {
                            this.item = item
                            this.provider = provider
                            this.method = method
                            this.methodType = methodType
                            this.methodHash = methodHash
                            this.quantity = quantity
                            // An empty extra is left at the request's default rather than sent as
                            // "".
                            if (!TextUtils.isEmpty(extra)) {
                                this.extra = extra
                            }
                            this.deviceData = deviceData
                            this.params = params
                            // With explicitNulls off, null fields of price are left out of the
                            // JSON element instead of encoded as null.
                            this.price = Json {
                                explicitNulls = false
                            }.encodeToJsonElement(price)
                        }

                    val encodedPath = path.encodedPath
                    TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
                    // Stays -1 when no HTTP response arrives, so the failure report carries -1 as
                    // the status.
                    var code = -1

                    val httpResp = try {
                        client.submitForm(
                            path.encodedPath, parametersOf(
                                // nested property keys are sent with "_" instead of "."
                                Properties.encodeToStringMap(formData)
                                    .map { it.key.replace(".", "_") to listOf(it.value) }
                                    .toMap()
                            ), encodeInQuery = false, block = {}
                        )
                    } catch (th: Throwable) {
                        th.report()
                        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                            false,
                            "NETWORK_ERROR",
                            encodedPath, 0L,
                            code
                        )
                        throw PaymentException(ErrorCode.NETWORK_ERROR, th.message ?: "Unknown Exception")
                    }

                    // A throw from inside the JsonConvertException handler is not caught by the
                    // sibling Throwable handler, so server errors keep their mapped code.
                    val response: RESPONSE.SUCCESS<ORDERS.CREATE.RESPONSE<CONTENT>> = try {
                        code = httpResp.status.value
                        val result = httpResp.body<RESPONSE.SUCCESS<ORDERS.CREATE.RESPONSE<CONTENT>>>()
                        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                            true, "", encodedPath,
                            httpResp.readBytes().size.toLong(),
                            code
                        )
                        result
                    } catch (th: JsonConvertException) {
                        th.report()
                        val error = try {
                            httpResp.body<RESPONSE.FAILED>().data
                        } catch (e: JsonConvertException) {
                            // Used when the body fits neither the success nor the failure shape.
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
                        val errorCode = try {
                            // A business_code_error whose code fromInt cannot map becomes
                            // NETWORK_ERROR and is therefore retried by the outer loop.
                            when (error.error) {
                                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                                "access_denied" -> ErrorCode.NOT_LOGIN
                                "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                                else -> ErrorCode.INTERNAL_SERVER_ERROR
                            }
                        } catch (e: IllegalArgumentException) {
                            // This fallback maps business_code_error to INTERNAL_SERVER_ERROR, so
                            // it is not retried.
                            e.report()
                            when (error.error) {
                                "access_denied" -> ErrorCode.NOT_LOGIN
                                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                                else -> ErrorCode.INTERNAL_SERVER_ERROR
                            }
                        }
                        // Must run after the mapping above, which matches the raw error value;
                        // null becomes "", otherwise ": " is appended.
                        error.error = if (error.error == null) "" else error.error + ": "
                        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                            false,
                            errorCode.name,
                            encodedPath, httpResp.readBytes().size.toLong(),
                            code
                        )
                        throw PaymentException(errorCode, error.message)
                    } catch (th: Throwable) {
                        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                            false,
                            "NETWORK_ERROR",
                            encodedPath, httpResp.readBytes().size.toLong(),
                            code
                        )
                        throw PaymentException(ErrorCode.NETWORK_ERROR, th.message ?: "Unknown Exception")
                    }
                    // A null data throws NullPointerException, which the outer catch rethrows
                    // without a retry.
                    return response.data!!
                } catch (th: Throwable) {
                    // With attempt checked before incrementing, tries 0 to 2 may be retried and
                    // try 3 rethrows, four tries in all.
                    if (attempt >= 3 || th !is PaymentException || th.code != ErrorCode.NETWORK_ERROR) {
                        throw th
                    }
                }
                attempt++
                delay(delayTime)
                delayTime = (delayTime * 2.0).toLong().coerceAtMost(5000L)
            }
        }
    }
}
