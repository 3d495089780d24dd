package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.TapPayment
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap
import timber.log.Timber

internal open class PaymentNet {
    class CONFIG {
        companion object {
            const val SITE_URL = "https://pay.service.example"
        }

        open class URLPath(vararg pathSegments: String) {
            private var parent: URLPath? = null
            /**
             * Leading and trailing slashes are trimmed so joining never doubles them; with no
             * segments this is empty and the path equals its parent's.
             */
            private val segment = pathSegments.joinToString("/").trim('/')
            /**
             * Lazy because the secondary constructor sets parent only after the primary
             * constructor has run. For example, ORDERSV2.CREATE resolves to
             * "/api/pay/order/v2/create-order".
             */
            val encodedPath: String by lazy {
                val preEncodedPath = parent?.encodedPath ?: ""
                return@lazy preEncodedPath + (if (segment.isEmpty()) "" else "/$segment")
            }
            constructor(parent: URLPath, vararg path: String) : this(path.joinToString("/")) {
                this.parent = parent
            }
        }

        private object PAYMENTV2 : URLPath("/api/pay/order/v2")

        object GET_PARAMS : URLPath(PAYMENTV2, "get-params")

        object CHECKOUT : URLPath(PAYMENTV2, "checkout")

        object ORDERSV2 : URLPath(PAYMENTV2) {
            object CREATE : URLPath(ORDERSV2, "create-order")
            object PAY : URLPath(ORDERSV2, "pay-order")
            object AUTHORIZE : URLPath(ORDERSV2, "authorize")
            object FINISH : URLPath(ORDERSV2, "finish-order")
            object GET : URLPath(ORDERSV2, "get-order")
            object QUERY_UNFINISHED : URLPath(ORDERSV2, "get-unfinished-order")
            object CLOSE : URLPath(ORDERSV2, "close-order")
        }

        object PRODUCTS : URLPath(PAYMENTV2) {
            object QUERY : URLPath(PRODUCTS, "get-products")
        }

        object REGIONS : URLPath(PAYMENTV2) {
            object UPDATE : URLPath(REGIONS, "update-region")
            object LIST : URLPath(REGIONS, "list-regions")
        }
    }

    companion object {
        const val TAG = "PaymentNet"
        /**
         * The log level is read once, when the client is built, so changing TapPayment.debug
         * afterwards does not change logging.
         */
        var client: HttpClient = HttpClient(OkHttp) {
            install(Logging) {
                level = if (TapPayment.debug) LogLevel.ALL else LogLevel.NONE
                logger = object : Logger {
                    override fun log(message: String) {
                        Timber.tag("HttpClient").d(message)
                    }
                }
            }
            // Non-2xx responses do not throw here, so error bodies still reach the RESPONSE.FAILED
            // parsing below.
            expectSuccess = false
        }

        @OptIn(ExperimentalSerializationApi::class)
        suspend inline fun <reified PT, reified T> get(
            path: CONFIG.URLPath,
            querys: PT,
            noinline block: HttpRequestBuilder.() -> Unit = {}
        ): T {
            // Every failure branch below closes this measurement with one
            // sendNetWorkPerformanceResult before throwing.
            TapPaymentTechnologyTrack.startNetWorkPerformance(path.encodedPath)
            var res: HttpResponse
            // Stays -1 when the request fails before any status is received.
            var code = -1
            try {
                // encodeInQuery is true, so the parameters go into the URL query. For example, a
                // nested field region.id is sent as region_id.
                res = client.submitForm(
                    url = path.encodedPath,
                    // Nested property keys are sent with '_' in place of '.'
                    formParameters = parametersOf(
                        Properties.encodeToStringMap(querys)
                            .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                            .toMap()
                    ),
                    true,
                    block
                )
            } catch (e: Throwable) {
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    successful = false,
                    errorReason = "NETWORK_ERROR",
                    requestUrl = path.encodedPath,
                    downloadSize = 0,
                    statusCode = code
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            val data: RESPONSE.SUCCESS<T>
            try {
                code = res.status.value
                // JsonConvertException means the body does not match the success envelope, so it
                // is parsed again as an error envelope.
                data = res.body<RESPONSE.SUCCESS<T>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    successful = true,
                    errorReason = "",
                    requestUrl = path.encodedPath,
                    downloadSize = res.readBytes().size.toLong(),
                    statusCode = code
                )
            }  catch (e: JsonConvertException) {
                e.report()
                var info : ERROR
                try {
                    info = res.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    // The body matches neither envelope shape.
                    info = ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (e: Throwable) {
                    e.report()
                    info = ERROR().apply {
                        message = "UNKNOWN"
                        description = e.message ?: "Unknown Exception"
                    }
                }
                // An unknown business code from fromInt maps to NETWORK_ERROR.
                val errorCode = try {
                    when (info.error) {
                        "business_code_error" -> ErrorCode.fromInt(info.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    // If the mapping above throws IllegalArgumentException, it is mapped again
                    // without the business-code branch.
                    e.report()
                    when (info.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                info.error = if(info.error!=null) "${info.error}: " else ""
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    successful = false,
                    errorReason = errorCode.name,
                    requestUrl = path.encodedPath,
                    downloadSize = res.readBytes().size.toLong(),
                    statusCode = code
                )
                throw PaymentException(errorCode, info.message)
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    successful = false,
                    errorReason = "NETWORK_ERROR",
                    requestUrl = path.encodedPath,
                    downloadSize = res.readBytes().size.toLong(),
                    statusCode = code
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            return data.data!!
        }


    }
}
