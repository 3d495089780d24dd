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

import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

internal open class PaymentNet {

    object ordersV2 {

        suspend fun get(id: String): ORDERS.GET.RESPONSE {
            val gen = CONFIG.ORDERSV2.GET
            val request = ORDERS.GET.REQUEST().apply {
                this.id = id
            }

            val path = gen.encodedPath
            // Stays -1 when the request fails before any response, and that value is what gets
            // tracked.
            var status_code = -1
            TapPaymentTechnologyTrack.startNetWorkPerformance(path)
            val response: HttpResponse = try {
                // encodeInQuery = true sends the form as query parameters on a GET instead of a
                // POST body.
                client.submitForm(url = gen.encodedPath,
                                                formParameters = parametersOf(
                                            // Dots in the serialized keys become underscores in the form
                                            Properties.encodeToStringMap(request)
                                                .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                                                .toMap()
                                ),
                                encodeInQuery = true) {}
            } catch (e: Throwable) {
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, ErrorCode.NETWORK_ERROR.name, path, 0L, status_code)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            val success: RESPONSE.SUCCESS<ORDERS.GET.RESPONSE> = try {
                status_code = response.status.value
                val body: RESPONSE.SUCCESS<ORDERS.GET.RESPONSE> = response.body()
                // The byte length of the body is reported as the response size.
                val path_str = response.readBytes()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(true, "", path, path_str.size.toLong(), status_code)
                body
            } catch (e: JsonConvertException) {
                e.report()

                // The body did not decode as a success envelope, so it is decoded again as the
                // failure envelope to recover the server error.
                val error: ERROR = try {
                    response.body<RESPONSE.FAILED>().data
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
                val code = try {
                    when (error.error) {
                        "business_code_error" -> ErrorCode.fromInt(error.code)
                        ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    e.report()
                    when (error.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                error.error = if (error.error == null) "" else error.error + ": "

                val path_str = response.readBytes()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, code.name, path, path_str.size.toLong(), status_code)

                throw PaymentException(code, error.message)
            } catch (e: Throwable) {
                val path_str = response.readBytes()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", path, path_str.size.toLong(), status_code)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // Throws NullPointerException when a success envelope has null data, after tracking
            // already recorded success.
            return success.data!!
        }
    }
}
