package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.serialization.JsonConvertException

open class PaymentNet {

    companion object

    class products {

        companion object
    }

    object regions {

        suspend fun list(): com.taptap.payment.sdk.net.bean.REGIONS.LIST.RESPONSE {
            val path: CONFIG.URLPath = CONFIG.REGIONS.LIST
            val url = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(url)
            // Stays -1 when the request itself fails, so that path reports status -1 and 0 bytes.
            var statusCode = -1

            val response: HttpResponse = try {
                client.get(path.encodedPath)
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, 0L, statusCode)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            // null means the body did not parse as a success response and should be read as a failure
            val success: RESPONSE.SUCCESS<com.taptap.payment.sdk.net.bean.REGIONS.LIST.RESPONSE>? = try {
                // Set inside the try so both catch branches report the real HTTP status instead of
                // -1.
                statusCode = response.status.value
                response.body<RESPONSE.SUCCESS<com.taptap.payment.sdk.net.bean.REGIONS.LIST.RESPONSE>>().also {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true, "", url, response.readBytes().size.toLong(), statusCode
                    )
                }
            } catch (e: JsonConvertException) {
                // A body that is not a success payload yields null, so it is read again below as
                // RESPONSE.FAILED; any other failure ends here as NETWORK_ERROR.
                report(e)
                null
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", url, response.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            if (success != null) {
                return success.data!!
            }

            val error: ERROR = try {
                response.body<RESPONSE.FAILED>().data
            } catch (e: JsonConvertException) {
                // An unparseable failure body still produces an ERROR, so the request always ends
                // in a PaymentException.
                ERROR().apply {
                    message = "INTERNAL_SERVER_ERROR"
                    description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                }
            } catch (e: Throwable) {
                report(e)
                ERROR().apply {
                    message = "UNKNOWN"
                    description = e.message ?: "Unknown Exception"
                }
            }

            // Maps the server's error string to an ErrorCode. A business code that fromInt does
            // not know becomes NETWORK_ERROR, and unknown strings become INTERNAL_SERVER_ERROR.
            val code = try {
                when (error.error) {
                    "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                    else -> ErrorCode.INTERNAL_SERVER_ERROR
                }
            } catch (e: IllegalArgumentException) {
                // If the mapping throws IllegalArgumentException, the same mapping is used without
                // the business-code lookup.
                report(e)
                when (error.error) {
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                    else -> ErrorCode.INTERNAL_SERVER_ERROR
                }
            }
            error.error = if (error.error == null) "" else "${error.error}: "

            TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false, code.name, url, response.readBytes().size.toLong(), statusCode
            )
            throw PaymentException(code, error.message)
        }
    }
}
