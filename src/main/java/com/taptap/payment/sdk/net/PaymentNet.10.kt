package com.taptap.payment.sdk.net

import android.text.TextUtils
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.PRODUCT_DETAIL
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.service.TapSDKManager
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

    class products {
        companion object {

            /**
             * Queries product details for the given ids. Failures surface as PaymentException,
             * except a missing data field in a successful response.
             */
            suspend fun query(ids: Array<String>, clientId: String?): PRODUCT_DETAIL.QUERY.RESPONSE {
                val endpoint = CONFIG.PRODUCTS.QUERY
                val request = PRODUCT_DETAIL.QUERY.REQUEST()
                request.ids = ids.toList()
                if (!TextUtils.isEmpty(clientId)) {
                    request.clientId = clientId.orEmpty()
                }
                val user = TapSDKManager.getLoginUser()
                val openId = user?.getOpenId()
                if (!TextUtils.isEmpty(openId)) {
                    request.openUserId = openId.orEmpty()
                }

                val encodedPath = endpoint.encodedPath
                TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
                // Stays -1 when the request fails before any response, so the tracker can tell
                // that case apart from an HTTP status.
                var resultCode = -1
                val call = try {
                    PaymentNet.client.submitForm(
                        url = endpoint.encodedPath,
                        // form keys use '_' where the serialized property path has '.'
                        formParameters = parametersOf(
                            Properties.encodeToStringMap(request)
                                .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                                .toMap()
                        ),
                        encodeInQuery = true
                    ) {

                    }
                } catch (thrown: Throwable) {
                    thrown.report()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false, "NETWORK_ERROR", encodedPath,
                        0L,
                        resultCode
                    )
                    throw PaymentException(ErrorCode.NETWORK_ERROR, thrown.message ?: "Unknown Exception")
                }

                val success = try {
                    // Read before parsing the body, so every failure path below reports the real
                    // HTTP status.
                    resultCode = call.status.value
                    val response = call.body<RESPONSE.SUCCESS<PRODUCT_DETAIL.QUERY.RESPONSE>>()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true, "", encodedPath,
                        call.readBytes().size.toLong(),
                        resultCode
                    )
                    response
                } catch (exception: JsonConvertException) {
                    exception.report()
                    val error = try {
                        call.body<RESPONSE.FAILED>().data
                    } catch (failedException: JsonConvertException) {
                        // Neither shape matched, so a local error stands in for the server's.
                        ERROR().apply {
                            message = "INTERNAL_SERVER_ERROR"
                            description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                        }
                    } catch (thrown: Throwable) {
                        thrown.report()
                        ERROR().apply {
                            message = "UNKNOWN"
                            description = thrown.message ?: "Unknown Exception"
                        }
                    }

                    // If mapping throws IllegalArgumentException, business_code_error has no
                    // branch below and falls to INTERNAL_SERVER_ERROR.
                    val code = try {
                        when (error.error) {
                            "access_denied" -> {
                                ErrorCode.NOT_LOGIN
                            }
                            "invalid_time" -> {
                                ErrorCode.TIME_NOT_SYNC
                            }
                            "business_code_error" -> {
                                // A business code that ErrorCode does not know becomes
                                // NETWORK_ERROR.
                                ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                            }
                            else -> {
                                ErrorCode.INTERNAL_SERVER_ERROR
                            }
                        }
                    } catch (illegalArgument: IllegalArgumentException) {
                        illegalArgument.report()
                        when (error.error) {
                            "access_denied" -> {
                                ErrorCode.NOT_LOGIN
                            }
                            "invalid_time" -> {
                                ErrorCode.TIME_NOT_SYNC
                            }
                            else -> {
                                ErrorCode.INTERNAL_SERVER_ERROR
                            }
                        }
                    }

                    error.error = if (error.error == null) "" else "${error.error}: "
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false, code.name, encodedPath,
                        call.readBytes().size.toLong(),
                        resultCode
                    )
                    // Thrown from a catch clause, so it skips the Throwable handler below and
                    // reaches the caller unchanged.
                    throw PaymentException(code, error.message)
                } catch (thrown: Throwable) {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false, "NETWORK_ERROR", encodedPath,
                        call.readBytes().size.toLong(),
                        resultCode
                    )
                    throw PaymentException(ErrorCode.NETWORK_ERROR, thrown.message ?: "Unknown Exception")
                }
                // Outside both try blocks, so a null data field throws NullPointerException, not
                // PaymentException.
                return success.data!!
            }
        }
    }

}
