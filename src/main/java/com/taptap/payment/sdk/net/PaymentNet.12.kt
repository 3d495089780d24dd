package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.REGIONS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {

    object regions {
        suspend fun update(region: String): REGIONS.UPDATE.RESPONSE {
            val request = REGIONS.UPDATE.REQUEST().also {
                it.region = region
            }
            val pathInfo = CONFIG.REGIONS.UPDATE
            val path = pathInfo.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(path)
            val netResult: HttpResponse
            // This stays -1 when no response arrived, so the failure report below carries -1
            // rather than an HTTP status.
            var resultCode = -1
            try {
                // Properties flattens nested fields into dotted keys, and the dots are swapped for
                // underscores before the keys become form field names.
                netResult = client.submitForm(
                    path,
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map { (k, v) -> k.replace(".", "_") to listOf(v) }.toMap()
                    )
                )
            } catch (error: Throwable) {
                error.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    path,
                    0,
                    resultCode
                )
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    error.message ?: "Unknown Exception"
                )
            }
            val remote: ERROR
            try {
                resultCode = netResult.status.value
                netResult.call.body<RESPONSE.SUCCESS<REGIONS.UPDATE.RESPONSE>>()
                    .let {
                        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                            true,
                            "",
                            path,
                            netResult.bodyAsBytes().size.toLong(),
                            resultCode
                        )
                        return it.data!!
                    }
            } catch (parseError: JsonConvertException) {
                parseError.report()
                // If the body is not a success envelope, it is parsed again as a failure envelope;
                // if that also fails, a local ERROR is built so the code below always has one.
                remote = try {
                    netResult.call.body<RESPONSE.FAILED>().data
                } catch (error: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description =
                            "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (error: Throwable) {
                    // 其他未知错误
                    error.report()
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = error.message ?: "Unknown Exception"
                    }
                }
            } catch (error: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    path,
                    netResult.bodyAsBytes().size.toLong(),
                    resultCode
                )
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    error.message ?: "Unknown Exception"
                )
            }
            val errorCode: ErrorCode =
                try {
                    when (remote.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "business_code_error" -> {
                            // A business code that fromInt does not know becomes NETWORK_ERROR.
                            ErrorCode.fromInt(remote.code) ?: ErrorCode.NETWORK_ERROR
                        }
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (error: IllegalArgumentException) {
                    error.report()
                    when (remote.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
            // This must stay after the mapping above, which matches the raw error strings;
            // afterwards error holds "<error>: " or "" when it was null.
            remote.error = remote.error?.plus(": ") ?: ""
            TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false,
                errorCode.name,
                path,
                netResult.bodyAsBytes().size.toLong(),
                resultCode
            )
            throw PaymentException(errorCode, remote.message)
        }
    }

    object ordersV2 {

    }
}
