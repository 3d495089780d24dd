/*
 * Sends payment API calls as form-encoded POSTs through one shared Ktor client and turns each
 * reply into either a typed result or a PaymentException. Endpoint helpers such as ordersV2.finish
 * fill a request bean and pass it, with a CONFIG path, to post. post flattens the bean into form
 * fields, submits it and reports timing and status to TapPaymentTechnologyTrack on every outcome.
 * A reply that decodes as a success envelope yields its data; otherwise the failure envelope's
 * error string and code choose the ErrorCode that is thrown.
 */
package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.resources.Resource
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {

    object ordersV2 {

        /**
         * Copies the three arguments into a FINISH.REQUEST, posts it to ordersv2/finish and
         * returns the decoded FINISH.RESPONSE, or lets post's PaymentException propagate.
         */
        suspend fun finish(
            id: String,
            orderToken: String,
            purchaseToken: String
        ):ORDERS.FINISH.RESPONSE {
            return post(
                CONFIG.ORDERSV2.FINISH,
                ORDERS.FINISH.REQUEST().apply {
                    this.id = id
                    this.orderToken = orderToken
                    this.purchaseToken = purchaseToken
                }
            )
        }
    }


    companion object {

        /**
         * One client shared by every call, built when the companion object is first used.
         */
        val client = HttpClient(OkHttp) {
            _def()
            install(Resources)
            engine {
                // The interceptor sits on the OkHttp client under Ktor, separate from the Ktor
                // Logging plugin installed below.
                config { install(PaymentLoggingInterceptor) }
            }
            install(Logging) {
                logger = Logger.PAYMENT_LOGGER
                level = BuildConfig.DEBUG_TOOL
            }
            // At most one extra attempt, made only when the server answers with a 5xx status, one
            // second after the first attempt.
            install(HttpRequestRetry) {
                maxRetries = 1
                retryOnServerErrors(maxRetries)
                delayMillis { 1000 }
            }
        }

        @OptIn(ExperimentalSerializationApi::class)
        suspend inline fun <reified Req, reified Res> post(path: CONFIG.URLPath, request: Req): Res {
            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 when no response was produced, and that is the status sent in the
            // network-failure report.
            var statusCode = -1
            val response: HttpResponse = try {
                // Nested property keys are sent with underscores instead of dots
                val form = Properties.encodeToStringMap(request)
                    .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                    .toMap()
                // false puts the fields in the POST body rather than the query string. For
                // example, a nested property key payer.id is sent as payer_id=value.
                client.submitForm(path.encodedPath, parametersOf(form), false) {}
            } catch (e: Throwable) {
                // Any failure before a response exists, such as connecting or encoding, is
                // reported with size 0 and rethrown as NETWORK_ERROR.
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", encodedPath, 0L, statusCode)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            val success = try {
                statusCode = response.status.value
                val body = response.body<RESPONSE.SUCCESS<Res>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true, "", encodedPath, response.readBytes().size.toLong(), statusCode
                )
                body
            } catch (e: JsonConvertException) {
                report(e)
                null
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, response.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            if (success != null) {
                return success.data!!
            }

            // Not a success body: read the server's error description instead
            val error: ERROR = try {
                response.body<RESPONSE.FAILED>().data
            } catch (e: JsonConvertException) {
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

            // For business_code_error the numeric code is looked up, and a null from fromInt gives
            // NETWORK_ERROR. Unknown strings give INTERNAL_SERVER_ERROR. For example,
            // "access_denied" gives NOT_LOGIN whatever the code.
            val code = try {
                when (error.error) {
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                    else -> ErrorCode.INTERNAL_SERVER_ERROR
                }
            } catch (e: IllegalArgumentException) {
                report(e)
                when (error.error) {
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                    else -> ErrorCode.INTERNAL_SERVER_ERROR
                }
            }

            error.error = if (error.error == null) "" else error.error + ": "
            // The failure report carries the chosen ErrorCode name as its reason.
            TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false, code.name, encodedPath, response.readBytes().size.toLong(), statusCode
            )
            // Only the server's message text reaches the caller, alongside the code.
            throw PaymentException(code, error.message)
        }
    }


    class CONFIG {
        abstract class URLPath(val encodedPath: String)

        @Resource("")
        data object DEFAULT

        @Resource("ordersv2")
        data object ORDERSV2 {
            @Resource("finish")
            data object FINISH : URLPath("ordersv2/finish")
        }
    }
}
