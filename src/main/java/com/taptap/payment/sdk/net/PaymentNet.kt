/*
 * Wraps the payment server's HTTP endpoints in suspend functions. Each one turns a request bean
 * into form or query parameters, sends it through one shared Ktor client, and returns the data
 * field of the decoded success envelope. Endpoint paths are built from nested URLPath objects
 * under CONFIG, and each request is bracketed by TapPaymentTechnologyTrack.startNetWorkPerformance
 * and a sendNetWorkPerformanceResult for its outcome. A body that does not decode as a success
 * envelope is decoded again as a failure envelope, and its error name is mapped to an ErrorCode
 * thrown in a PaymentException. Transport failures and other read failures become NETWORK_ERROR,
 * and order creation and the retrying post repeat calls that fail that way.
 */
package com.taptap.payment.sdk.net

import android.text.TextUtils
import com.taptap.payment.sdk.TapPayment
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.CHECKOUT
import com.taptap.payment.sdk.net.bean.CHECKOUTV2
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.GET_PARAMS
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PRODUCT_DETAIL
import com.taptap.payment.sdk.net.bean.REGIONS
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.readBytes
import io.ktor.client.statement.readRawBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import java.util.HashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap
import timber.log.Timber


@PublishedApi
internal open class PaymentNet {
    /**
     * Holds the endpoint tree. Each object's encodedPath is the path part only, without scheme or
     * host, and that path is what the request functions hand to the client.
     */
    class CONFIG {
        companion object {
            const val SITE_URL = "https://pay.service.example"
        }

        /**
         * A path node joins its own segments and appends them to its parent's encodedPath. For
         * example, GET_PARAMS has PAYMENTV2 as parent and the segment "get-params", so its path is
         * "/api/pay/order/v2/get-params".
         */
        open class URLPath(vararg pathSegments: String) {
            private var parent: URLPath? = null
            /**
             * Segments are joined with '/' and stripped of '/' at both ends, so
             * "/api/pay/order/v2" becomes "api/pay/order/v2" and no double slash appears when
             * nodes are chained.
             */
            private val segment = pathSegments.joinToString("/").trim('/')
            /**
             * This is lazy because the secondary constructor assigns parent only after the primary
             * constructor has run. An eager value would read a null parent and drop the prefix. An
             * empty segment adds nothing, so a node with no segments has exactly its parent's
             * path.
             */
            val encodedPath: String by lazy {
                val preEncodedPath = parent?.encodedPath ?: ""
                return@lazy preEncodedPath + (if (segment.isEmpty()) "" else "/$segment")
            }
            /**
             * The parent is set after delegation. That is safe only because encodedPath is
             * computed on first read, not during construction.
             */
            constructor(parent: URLPath, vararg path: String) : this(path.joinToString("/")) {
                this.parent = parent
            }
        }

        /**
         * Private root of every endpoint; its path is "/api/pay/order/v2" because it has no
         * parent.
         */
        private object PAYMENTV2 : URLPath("/api/pay/order/v2")

        object GET_PARAMS : URLPath(PAYMENTV2, "get-params")

        object CHECKOUT : URLPath(PAYMENTV2, "checkout")

        /**
         * Built with no segments, so its path equals PAYMENTV2's. It only groups the order
         * endpoints, and CREATE resolves to "/api/pay/order/v2/create-order".
         */
        object ORDERSV2 : URLPath(PAYMENTV2) {
            object CREATE : URLPath(ORDERSV2, "create-order")
            object PAY : URLPath(ORDERSV2, "pay-order")
            object AUTHORIZE : URLPath(ORDERSV2, "authorize")
            object FINISH : URLPath(ORDERSV2, "finish-order")
            object GET : URLPath(ORDERSV2, "get-order")
            object QUERY_UNFINISHED : URLPath(ORDERSV2, "get-unfinished-order")
            object CLOSE : URLPath(ORDERSV2, "close-order")
        }

        /**
         * Same grouping idea as ORDERSV2: QUERY resolves to "/api/pay/order/v2/get-products".
         */
        object PRODUCTS : URLPath(PAYMENTV2) {
            object QUERY : URLPath(PRODUCTS, "get-products")
        }

        /**
         * Groups the region endpoints under the same root, for example
         * "/api/pay/order/v2/list-regions". This object is distinct from the imported REGIONS bean
         * used for request and response types.
         */
        object REGIONS : URLPath(PAYMENTV2) {
            object UPDATE : URLPath(REGIONS, "update-region")
            object LIST : URLPath(REGIONS, "list-regions")
        }
    }

    companion object {
        const val TAG = "PaymentNet"
        /**
         * One client shared by every request function, built when the companion is first
         * initialised. Reassigning it changes the client for all later calls, including inlined
         * ones.
         */
        var client: HttpClient = HttpClient(OkHttp) {
            PaymentNetClientConfig(this)
            install(Logging) {
                // TapPayment.debug is read once, while the client is built. Changing it later does
                // not change the log level of the existing client.
                level = if (TapPayment.debug) LogLevel.ALL else LogLevel.NONE
                logger = object : Logger {
                    override fun log(message: String) {
                        Timber.tag("HttpClient").d(message)
                    }
                }
            }
            // With expectSuccess off, Ktor does not throw on 4xx or 5xx statuses. The error body
            // therefore reaches the decode-and-map logic below instead of surfacing as a transport
            // exception.
            expectSuccess = false
        }

        /**
         * Generic query-string request. The querys bean is flattened with kotlinx Properties and
         * sent by submitForm with encodeInQuery set, which makes Ktor issue a GET with the fields
         * in the URL. It returns the data of a RESPONSE.SUCCESS<T> or throws PaymentException.
         */
        @OptIn(ExperimentalSerializationApi::class)
        suspend inline fun <reified PT, reified T> get(
            path: CONFIG.URLPath,
            querys: PT,
            noinline block: HttpRequestBuilder.() -> Unit = {}
        ): T {
            TapPaymentTechnologyTrack.startNetWorkPerformance(path.encodedPath)
            var res: HttpResponse
            // -1 means no HTTP status was received. It is still -1 when the transport fails,
            // because the status is only read after submitForm returns.
            var code = -1
            try {
                // The positional true is encodeInQuery. Properties flattens nested beans with
                // dotted keys, and list elements get index keys, so a list field ids with two
                // entries is sent as ids_0 and ids_1.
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
                // Any failure before a response exists is reported with body size 0 and code -1
                // and rethrown as NETWORK_ERROR. For example, a connect timeout is tracked as
                // (false, "NETWORK_ERROR", path, 0, -1).
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = false,
                    errorCode = "NETWORK_ERROR",
                    path = path.encodedPath,
                    bodySize = 0,
                    httpCode = code
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            val data: RESPONSE.SUCCESS<T>
            try {
                // The status is stored before decoding, so every failure report below carries the
                // real HTTP status even when decoding fails.
                code = res.status.value
                // A JsonConvertException here means the body is not a success envelope. It is
                // handled by the next catch, which treats the body as a server error rather than a
                // network failure.
                data = res.body<RESPONSE.SUCCESS<T>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = true,
                    errorCode = "",
                    path = path.encodedPath,
                    bodySize = res.readBytes().size.toLong(),
                    httpCode = code
                )
            }  catch (e: JsonConvertException) {
                // The response is read a second time, now as a failure envelope. The error name
                // and numeric code in it decide the ErrorCode.
                e.report()
                var info : ERROR
                try {
                    info = res.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    // Used when the body is neither envelope. The exception then carries
                    // "INTERNAL_SERVER_ERROR" as its message.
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
                // Maps the server's error name to a client code. For business_code_error, the
                // numeric code is looked up, and a number with no matching ErrorCode falls back to
                // NETWORK_ERROR. For example, error "access_denied" gives NOT_LOGIN, and an
                // unlisted name such as "rate_limited" gives INTERNAL_SERVER_ERROR.
                val errorCode = try {
                    when (info.error) {
                        "business_code_error" -> ErrorCode.fromInt(info.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    // If the lookup throws IllegalArgumentException, the same table is applied
                    // without the business-code branch, so business_code_error then yields
                    // INTERNAL_SERVER_ERROR.
                    e.report()
                    when (info.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                // Rewrites the error name into a prefix: "invalid_time" becomes "invalid_time: ",
                // and null becomes an empty string.
                info.error = if(info.error!=null) "${info.error}: " else ""
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = false,
                    errorCode = errorCode.name,
                    path = path.encodedPath,
                    bodySize = res.readBytes().size.toLong(),
                    httpCode = code
                )
                // Only the server's message goes into the exception, and it is thrown from a catch
                // block. The sibling Throwable catch below therefore does not intercept it.
                throw PaymentException(errorCode, info.message)
            } catch (e: Throwable) {
                // Any other failure while reading or decoding the body, or while reporting
                // success, is reported as NETWORK_ERROR, this time with the real status and body
                // size.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = false,
                    errorCode = "NETWORK_ERROR",
                    path = path.encodedPath,
                    bodySize = res.readBytes().size.toLong(),
                    httpCode = code
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            // A success envelope whose data is null throws NullPointerException here rather than a
            // PaymentException.
            return data.data!!
        }



        /**
         * Same decode-and-map flow as get, but with encodeInQuery false, so Ktor sends a POST with
         * a URL-encoded form body. It is written with runCatching stages instead of nested try
         * blocks.
         */
        suspend inline fun <reified PT, reified T> post(
            path: CONFIG.URLPath,
            params: PT,
            noinline block: HttpRequestBuilder.() -> Unit = {},
        ): T {
            var httpCode = -1
            TapPaymentTechnologyTrack.startNetWorkPerformance(path.encodedPath)
            // The onFailure handler throws, so getOrThrow is only reached when submitForm
            // succeeded. It then just unwraps the response.
            val response = runCatching {
                client.submitForm(
                    path.encodedPath,
                    formParameters = parametersOf(
                        Properties.encodeToStringMap(params).map { (key, value) ->
                            key.replace(".", "_") to listOf(value)
                        }.toMap()
                    ),
                    encodeInQuery = false,
                    block = block
                )
            }.onFailure { e ->
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    path.encodedPath,
                    0L,
                    httpCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }.getOrThrow()
            // Second stage: decode the success envelope. Any failure lands in getOrElse, which
            // splits JsonConvertException (a server error body) from everything else
            // (NETWORK_ERROR).
            val result = runCatching {
                httpCode = response.status.value
                response.body<RESPONSE.SUCCESS<T>>().also {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        path.encodedPath,
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                }
            }.getOrElse { e ->
                if (e is JsonConvertException) {
                    // The success decode failed on the format, so the failure envelope is tried
                    // next. If that also fails to decode, an INTERNAL_SERVER_ERROR placeholder is
                    // used, and any other failure gives an UNKNOWN placeholder carrying the
                    // exception text.
                    report(e)
                    val error = runCatching {
                        response.body<RESPONSE.FAILED>().data
                    }.getOrElse {
                        if (it is JsonConvertException) {
                            ERROR().apply {
                                message = "INTERNAL_SERVER_ERROR"
                                // 说明服务器返回了无法序列化的数据。
                                description =
                                    "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                            }
                        } else {
                            report(it)

                            ERROR().apply {
                                message = "UNKNOWN"
                                //网络状态异常等非后端返回的错误
                                description = it.message ?: "Unknown Exception"
                            }
                        }
                    }
                    // Same name-to-code table as get. The branch order differs, but each name maps
                    // to the same code.
                    val code = try {
                        when (error.error) {
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            "business_code_error" -> ErrorCode.fromInt(error.code)
                                ?: ErrorCode.NETWORK_ERROR
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    } catch (it: IllegalArgumentException) {
                        report(it)
                        when (error.error) {
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                    // Same prefix rewrite as get: a name gains ": ", and null becomes an empty
                    // string.
                    error.error = if (error.error == null) {
                        ""
                    } else {
                        "${error.error}: "
                    }
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        code.name,
                        path.encodedPath,
                        response.readBytes().size.toLong(),
                        httpCode
                    )

                    // Thrown from inside getOrElse, so it leaves post directly with the mapped
                    // code and the server's message.
                    throw PaymentException(code, error.message)
                } else {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        ErrorCode.NETWORK_ERROR.name,
                        path.encodedPath,
                        response.readBytes().size.toLong(),
                        httpCode
                    )
                    // Non-format failures after a response was received, such as an I/O error
                    // while reading the body, are reported with the received status and rethrown
                    // as NETWORK_ERROR.
                    throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
                }
            }
            return result.data!!
        }

        /**
         * post with retry: network errors, and the given cause code, are retried up to retry times
         * with growing waits; the last call's failure reaches the caller.
         */
        suspend inline fun <reified PT, reified T> post(
            url: CONFIG.URLPath,
            request: PT,
            retry: Int,
            cause: ErrorCode? = null,
        ): T = ordersV2.retry(times = retry + 1, code = cause) {
            // Calls the two-argument post through ordersV2.retry with times one above retry. With
            // retry = 2 there are at most three calls, waiting 1000 ms and then 2000 ms after
            // qualifying failures. With retry = 0 there is exactly one call.
            post<PT, T>(url, request)
        }

        /**
         * Requests checkout data for a user id and quantity from CONFIG.CHECKOUT. The request
         * bean's openId and quantity are set, and the call is sent as a GET query.
         */
        suspend fun checkout(
            id: String,
            quantity: Int
        ): CHECKOUTV2.RESPONSE {
            val path: CONFIG.URLPath = CONFIG.CHECKOUT
            val request = CHECKOUT.REQUEST()
            request.openId = id
            request.quantity = quantity
            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 if the transport fails, because the status is only read once a response
            // exists.
            var statusCode = -1
            val response = try {
                // encodeInQuery true makes this a GET with the flattened request fields in the
                // URL. The trailing empty lambda is the request builder block.
                client.submitForm(
                    path.encodedPath,
                    // Nested property keys are sent with '_' instead of '.'
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                            .toMap()
                    ),
                    encodeInQuery = true
                ) {}
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, 0L, statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // Decodes the success envelope typed as CHECKOUTV2.RESPONSE. A JsonConvertException
            // switches to failure-envelope decoding, and any other failure is reported as
            // NETWORK_ERROR.
            val success = try {
                statusCode = response.status.value
                val body = response.body<RESPONSE.SUCCESS<CHECKOUTV2.RESPONSE>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true, "", encodedPath, response.readBytes().size.toLong(), statusCode
                )
                body
            } catch (e: JsonConvertException) {
                report(e)
                // Not a success payload: try to read it as an error payload
                val error: ERROR = try {
                    response.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
                    val failed = ERROR()
                    failed.message = "INTERNAL_SERVER_ERROR"
                    failed.description =
                        "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    failed
                } catch (e: Throwable) {
                    report(e)
                    val failed = ERROR()
                    failed.message = "UNKNOWN"
                    failed.description = e.message ?: "Unknown Exception"
                    failed
                }
                // Same mapping as the generic functions. An unmatched business code gives
                // NETWORK_ERROR, and an IllegalArgumentException during lookup drops to the
                // name-only table.
                val code = try {
                    when (error.error) {
                        "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    report(e)
                    val errorName = error.error
                    if (errorName == "access_denied") {
                        ErrorCode.NOT_LOGIN
                    } else if (errorName == "invalid_time") {
                        ErrorCode.TIME_NOT_SYNC
                    } else {
                        ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                // Turns the error name into a "name: " prefix, or an empty string when it is null.
                if (error.error == null) {
                    error.error = ""
                } else {
                    error.error = error.error + ": "
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, code.name, encodedPath, response.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(code, error.message)
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, response.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // A null data field in a success envelope ends in NullPointerException here.
            return success.data!!
        }

        /**
         * Checkout by order id instead of user id and quantity. Only request.order is set, and the
         * call goes to the same CONFIG.CHECKOUT path as a GET query with the same decode-and-map
         * flow.
         */
        suspend fun checkout(id: String): CHECKOUTV2.RESPONSE {
            val path = CONFIG.CHECKOUT
            val request = CHECKOUT.REQUEST()
            request.order = id

            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            var status = -1
            // The positional true is encodeInQuery, so the order field is sent in the URL query of
            // a GET.
            val result = try {
                client.submitForm(
                    path.encodedPath,
                    parametersOf(
                        Properties.encodeToStringMap(request)
                            .map {
                                it.key
                                    .replace(".", "_") to listOf(it.value)
                            }
                            .toMap()
                    ),
                    true,
                    block = {}
                )
            } catch (e: Throwable) {
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = false,
                    errorCode = "NETWORK_ERROR",
                    path = encodedPath,
                    bodySize = 0,
                    httpCode = status
                )
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    e.message ?: "Unknown Exception"
                )
            }
            val response = try {
                status = result.status.value
                val success = result.body<RESPONSE.SUCCESS<CHECKOUTV2.RESPONSE>>()
                // Body size here comes from bodyAsBytes rather than readBytes. It is reported only
                // after the success envelope decoded.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = true,
                    errorCode = "",
                    path = encodedPath,
                    bodySize = result.bodyAsBytes().size.toLong(),
                    httpCode = status
                )
                success
            } catch (e: JsonConvertException) {
                e.report()
                val errorMessage = try {
                    result.body<RESPONSE.FAILED>().data
                } catch (e: JsonConvertException) {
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

                // Same name-to-code table as the other requests, just written with block branches.
                val code = try {
                    when (errorMessage.error) {
                        "business_code_error" -> {
                            ErrorCode.fromInt(errorMessage.code)
                                ?: ErrorCode.NETWORK_ERROR
                        }

                        "invalid_time" -> {
                            ErrorCode.TIME_NOT_SYNC
                        }

                        "access_denied" -> {
                            ErrorCode.NOT_LOGIN
                        }

                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // The business code could not be resolved; map by error name only
                    e.report()
                    when (errorMessage.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                // Converts the error name to a prefix ("name: "), or an empty string when absent.
                errorMessage.error = if (errorMessage.error == null) "" else "${errorMessage.error}: "

                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = false,
                    errorCode = code.name,
                    path = encodedPath,
                    bodySize = result.bodyAsBytes().size.toLong(),
                    httpCode = status
                )
                throw PaymentException(
                    code,
                    errorMessage.message
                )
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    isSucceed = false,
                    errorCode = "NETWORK_ERROR",
                    path = encodedPath,
                    bodySize = result.bodyAsBytes().size.toLong(),
                    httpCode = status
                )
                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    e.message ?: "Unknown Exception"
                )
            }
            // A null data field in the success envelope ends in NullPointerException.
            return response.data!!
        }

        /**
         * Server Config
         */
        suspend fun getProviderParams(): GET_PARAMS.RESPONSE {

            // with makes the bare encodedPath below resolve to CONFIG.GET_PARAMS, so the path used
            // is "/api/pay/order/v2/get-params".
            return with(CONFIG.GET_PARAMS) {

                // No entries are ever put into this map, so no request fields are built from it.
                // With encodeInQuery set, the call is a GET with no request fields.
                val map = HashMap<String, String>()

                // APM
                val apiPath = encodedPath

                TapPaymentTechnologyTrack.startNetWorkPerformance(apiPath)
                var statusCode = -1

                val response = try {
                    client.submitForm(
                        encodedPath,
                        parametersOf(
                            Properties.encodeToStringMap(map)
                                .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                                .toMap()
                        ),
                        encodeInQuery = true
                    ) {}
                } catch (e: Throwable) {
                    e.report()
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        apiPath,
                        0L,
                        statusCode
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception"
                    )
                }

                val responseBody = try {
                    statusCode = response.status.value

                    // Decodes through response.call; the success, server-error and network-error
                    // branches match those of the other requests.
                    val body = response.call.body<RESPONSE.SUCCESS<GET_PARAMS.RESPONSE>>()

                    // APM
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        apiPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    body
                } catch (e: JsonConvertException) {
                    e.report()

                    // The body is not a success response, try to read it as an error response
                    val error = try {
                        response.call.body<RESPONSE.FAILED>().data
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

                    // Maps invalid_time, access_denied and business_code_error as elsewhere. Any
                    // other name, including null, becomes INTERNAL_SERVER_ERROR.
                    val code = try {
                        when (error.error) {
                            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                            "access_denied" -> ErrorCode.NOT_LOGIN
                            "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                            else -> ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    } catch (e: IllegalArgumentException) {
                        e.report()
                        if (error.error == "access_denied") {
                            ErrorCode.NOT_LOGIN
                        } else if (error.error == "invalid_time") {
                            ErrorCode.TIME_NOT_SYNC
                        } else {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }

                    // Prefix rewrite as in the other requests: "name: " when set, an empty string
                    // when null.
                    if (error.error == null) {
                        error.error = ""
                    } else {
                        error.error = error.error + ": "
                    }

                    // APM
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        code.name,
                        apiPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    throw PaymentException(code, error.message)
                } catch (e: Throwable) {
                    // APM
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        apiPath,
                        response.readBytes().size.toLong(),
                        statusCode
                    )
                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        e.message ?: "Unknown Exception"
                    )
                }

                // Inside with, this is the value of the block, returned as the provider
                // parameters. Null data ends in NullPointerException.
                responseBody.data!!
            }
        }
    }

    /**
     * Holder for the product request, reached as products.query through its companion.
     */
    class products {
        companion object {

            /**
             * Looks up product details for the given ids. The request carries the ids, plus the
             * client id and the logged-in user's open id when each is non-empty.
             */
            suspend fun query(ids: Array<String>, clientId: String?): PRODUCT_DETAIL.QUERY.RESPONSE {
                val endpoint = CONFIG.PRODUCTS.QUERY
                val request = PRODUCT_DETAIL.QUERY.REQUEST()
                request.ids = ids.toList()
                // TextUtils.isEmpty is true for null or "", so a blank clientId leaves the bean's
                // default untouched.
                if (!TextUtils.isEmpty(clientId)) {
                    request.clientId = clientId.orEmpty()
                }
                // With no logged-in user, or an empty open id, openUserId is not set and the query
                // goes out without the user's id.
                val user = TapSDKManager.getLoginUser()
                val openId = user?.openId
                if (!TextUtils.isEmpty(openId)) {
                    request.openUserId = openId.orEmpty()
                }

                val encodedPath = endpoint.encodedPath
                TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
                var resultCode = -1
                val call = try {
                    // Sent as a GET with the flattened fields in the query. Two ids are sent as
                    // ids_0 and ids_1.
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

                // Decodes the product response envelope. A format error switches to reading the
                // failure envelope, and anything else becomes NETWORK_ERROR with the received
                // status.
                val success = try {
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

                    // The name-to-code mapping is the same as for the other requests, with an
                    // unmatched business code giving NETWORK_ERROR.
                    val code = try {
                        when (error.error) {
                            "access_denied" -> {
                                ErrorCode.NOT_LOGIN
                            }
                            "invalid_time" -> {
                                ErrorCode.TIME_NOT_SYNC
                            }
                            "business_code_error" -> {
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

                    // Same prefix rewrite: "name: " when the error name is present, an empty
                    // string otherwise.
                    error.error = if (error.error == null) "" else "${error.error}: "
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false, code.name, encodedPath,
                        call.readBytes().size.toLong(),
                        resultCode
                    )
                    throw PaymentException(code, error.message)
                } catch (thrown: Throwable) {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false, "NETWORK_ERROR", encodedPath,
                        call.readBytes().size.toLong(),
                        resultCode
                    )
                    throw PaymentException(ErrorCode.NETWORK_ERROR, thrown.message ?: "Unknown Exception")
                }
                // The product response is the data of the success envelope; null data ends in
                // NullPointerException.
                return success.data!!
            }
        }
    }

    /**
     * Region endpoints: listing the available regions and changing the user's region.
     */
    object regions {

        /**
         * Fetches the region list. Unlike the form-based calls, it sends a plain GET with no
         * parameters and handles the failure body after the decode attempt rather than inside its
         * catch.
         */
        suspend fun list(): com.taptap.payment.sdk.net.bean.REGIONS.LIST.RESPONSE {
            val path: CONFIG.URLPath = CONFIG.REGIONS.LIST
            val url = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(url)
            var statusCode = -1

            val response: HttpResponse = try {
                // A bare get on the path, so no request bean or query fields are involved.
                client.get(path.encodedPath)
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, 0L, statusCode)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            // null means the body did not parse as a success response and should be read as a failure
            val success: RESPONSE.SUCCESS<com.taptap.payment.sdk.net.bean.REGIONS.LIST.RESPONSE>? = try {
                // The status is stored before decoding so both failure reports carry it.
                statusCode = response.status.value
                response.body<RESPONSE.SUCCESS<com.taptap.payment.sdk.net.bean.REGIONS.LIST.RESPONSE>>().also {
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true, "", url, response.readBytes().size.toLong(), statusCode
                    )
                }
            } catch (e: JsonConvertException) {
                report(e)
                // null is the signal to fall through to failure-envelope decoding below. Other
                // exceptions are reported and thrown as NETWORK_ERROR right away.
                null
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", url, response.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // Only a decoded success envelope returns; its null data field would throw
            // NullPointerException.
            if (success != null) {
                return success.data!!
            }

            // Reaching here means the success decode hit a format error. The body is tried as a
            // failure envelope, with placeholders when that fails too.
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

            // Same mapping table as the other requests, with the name-only fallback when
            // IllegalArgumentException is thrown.
            val code = try {
                when (error.error) {
                    "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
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
            // Prefix rewrite as elsewhere, then the failure is reported with the received status
            // and body size.
            error.error = if (error.error == null) "" else "${error.error}: "

            TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false, code.name, url, response.readBytes().size.toLong(), statusCode
            )
            throw PaymentException(code, error.message)
        }

        /**
         * Changes the region. REGIONS in this function is the imported bean type for the request
         * and response, while the endpoint comes from CONFIG.REGIONS.UPDATE.
         */
        suspend fun update(region: String): REGIONS.UPDATE.RESPONSE {
            val request = REGIONS.UPDATE.REQUEST().also {
                it.region = region
            }
            val pathInfo = CONFIG.REGIONS.UPDATE
            val path = pathInfo.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(path)
            val netResult: HttpResponse
            var resultCode = -1
            try {
                // encodeInQuery is left at its default of false, so this is a POST with a
                // URL-encoded form body.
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
            // Assigned only on the format-error path. The success path returns from inside let and
            // the other path throws, so remote is always set when used below.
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
                        // A non-local return from update, since let is inline. The success report
                        // above is therefore the only tracking call on this path.
                        return it.data!!
                    }
            } catch (parseError: JsonConvertException) {
                parseError.report()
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
            // Maps the server error name to a code in the same way as the other requests; an
            // unmatched business code gives NETWORK_ERROR.
            val errorCode: ErrorCode =
                try {
                    when (remote.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "business_code_error" -> {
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
            // A null error name becomes an empty string; otherwise ": " is appended.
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

    @PublishedApi
    internal object ordersV2 {
        /**
         * Creates an order and returns the typed creation response. The whole request, including
         * tracking, is repeated when it fails with NETWORK_ERROR, up to four calls in total.
         */
        suspend inline fun <reified PARAMS, reified CONTENT> create(
            item: String,
            provider: String,
            method: String,
            methodType: String,
            methodHash: String?,
            price: PRICE,
            quantity: Int = 1,
            deviceData: String? = null,
            extra: String? = null,
            params: PARAMS? = null,
        ): ORDERS.CREATE.RESPONSE<CONTENT> {
            // attempt counts failed tries; delayTime is the wait before the next one.
            var attempt = 0
            var delayTime = 1000L
            // Three attempts may be retried on network errors; the last one throws whatever fails
            while (true) {
                try {
                    // The form is rebuilt on every attempt, and each attempt starts its own
                    // performance measurement.
                    val path = CONFIG.ORDERSV2.CREATE
                    val formData = ORDERS.CREATE.REQUEST<PARAMS>()
                        .apply {
                            this.item = item
                            this.provider = provider
                            this.method = method
                            this.methodType = methodType
                            this.methodHash = methodHash
                            this.quantity = quantity
                            // An empty or null extra leaves the bean's default value instead of
                            // sending an empty string.
                            if (!TextUtils.isEmpty(extra)) {
                                this.extra = extra
                            }
                            this.deviceData = deviceData
                            this.params = params
                            // price is sent as one JSON string field. explicitNulls false leaves
                            // null properties of PRICE out of that JSON instead of writing them as
                            // null.
                            this.price = Json {
                                explicitNulls = false
                            }.encodeToJsonElement(price).toString()
                        }

                    val encodedPath = path.encodedPath
                    TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
                    var code = -1

                    // POST with a form body. Nested properties of params are flattened to keys
                    // joined by '_', so a property b inside a becomes a_b.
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

                    // Decodes the creation response. A format error reads the failure envelope and
                    // throws the mapped code, and any other failure becomes NETWORK_ERROR. Both
                    // exceptions reach the retry check in the outer catch.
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
                        // Only a resulting NETWORK_ERROR is retried. That covers transport errors,
                        // body read errors, and business_code_error with an unknown number.
                        val errorCode = try {
                            when (error.error) {
                                "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                                "access_denied" -> ErrorCode.NOT_LOGIN
                                "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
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
                    // Returning from inside the outer try ends the loop on success. A null data
                    // field throws NullPointerException, which the outer catch rethrows without
                    // retrying because it is not a PaymentException.
                    return response.data!!
                } catch (th: Throwable) {
                    // Rethrows on the fourth failure, for any exception other than
                    // PaymentException, and for any code other than NETWORK_ERROR; the other cases
                    // fall through to wait and retry.
                    if (attempt >= 3 || th !is PaymentException || th.code != ErrorCode.NETWORK_ERROR) {
                        throw th
                    }
                }
                // Waits grow as 1000, 2000 and 4000 ms after the first three failures, each
                // doubling capped at 5000 ms.
                attempt++
                delay(delayTime)
                delayTime = (delayTime * 2.0).toLong().coerceAtMost(5000L)
            }
        }

        /**
         * Sends the authorization (nonce) of a method for the order and returns the order with the
         * provider's answer in params.
         */
        suspend inline fun <reified PARAMS, reified CONTENT> authorize(
            id: String,
            params: PARAMS,
        ): ORDERS.AUTHORIZE.RESPONSE<CONTENT> = post(
            CONFIG.ORDERSV2.AUTHORIZE,
            ORDERS.AUTHORIZE.REQUEST<PARAMS>().also {
                // Sent once through the two-argument post, without retry. The response type comes
                // from the declared return type.
                it.id = id
                it.params = params
            }
        )

        /**
         * Closes an order by id and returns the string data of the success envelope.
         */
        suspend fun close(
            id: String
        ) : String {
            val endpoint = CONFIG.ORDERSV2.CLOSE
            val statement =
                ORDERS.CLOSE.REQUEST().apply {
                    this.id = id
                }
                // The measurement starts after the request bean is built, keyed by the close path.
                TapPaymentTechnologyTrack.startNetWorkPerformance(
                    endpoint.encodedPath,
                )
            var responseCode = -1
            val res = try {
                // POST form with an explicit Accept header for JSON. The decode and mapping steps
                // below follow the same pattern as the other requests.
                client.submitForm(
                    endpoint.encodedPath,
                    // Nested property keys are sent with underscores instead of dots.
                    formParameters = parametersOf(
                        Properties.encodeToStringMap(statement).map { pair ->
                            pair.key.replace(".", "_") to listOf(pair.value)
                        }.toMap()
                    ),
                    encodeInQuery = false,
                ) {
                    accept(ContentType.Application.Json)
                }
            }  catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    endpoint.encodedPath,
                    0,
                    responseCode,
                    )
                throw PaymentException(code = ErrorCode.NETWORK_ERROR, message = e.message ?: "Unknown Exception")
            }
            val success = try {
                responseCode = res.status.value
                // The success envelope carries a nullable string. A null value still ends in
                // NullPointerException when returned.
                val body = res.body<RESPONSE.SUCCESS<String?>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true,
                    "",
                    endpoint.encodedPath,
                    res.readBytes().size.toLong(),
                    responseCode,
                )
                body
            } catch (e: JsonConvertException) {
                report(e)
                val data = try {
                    res.body<RESPONSE.FAILED>().data
                } catch(e: JsonConvertException){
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
                val code = try {
                    when (data.error) {
                        "business_code_error" -> {
                            ErrorCode.fromInt(data.code)
                                ?: ErrorCode.NETWORK_ERROR
                        }
                        "access_denied" -> {
                            ErrorCode.NOT_LOGIN
                        }
                        "invalid_time" -> {
                            ErrorCode.TIME_NOT_SYNC
                        }
                        // A missing error name maps to INTERNAL_SERVER_ERROR, the same result as
                        // the else branch.
                        null -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                        else -> {
                            ErrorCode.INTERNAL_SERVER_ERROR
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    report(e)
                    when (data.error) {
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
                // let passes the current name: a present one becomes "name: ", and null becomes an
                // empty string.
                data.error = data.error.let {
                    if (it != null) "$it: " else ""
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    code.name,
                    endpoint.encodedPath,
                    res.readBytes().size.toLong(),
                    responseCode,
                )
                throw PaymentException(
                    code = code,
                    message = data.message
                )
            }catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    ErrorCode.NETWORK_ERROR.name,
                    endpoint.encodedPath,
                    res.readBytes().size.toLong(),
                    responseCode,
                )
                throw PaymentException(code = ErrorCode.NETWORK_ERROR, message = e.message ?: "Unknown Exception")
            }
            // Returns the string from the success envelope; null throws NullPointerException.
            return success.data!!
        }


        /**
         * Fetches one order by id as a GET query and returns the order response data.
         */
        suspend fun get(id: String): ORDERS.GET.RESPONSE {
            val gen = CONFIG.ORDERSV2.GET
            val request = ORDERS.GET.REQUEST().apply {
                this.id = id
            }

            val path = gen.encodedPath
            var status_code = -1
            TapPaymentTechnologyTrack.startNetWorkPerformance(path)
            val response: HttpResponse = try {
                // encodeInQuery true puts the id field into the URL query string of a GET request.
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
                // The byte array is read only for its size, which is reported as the body size.
                val path_str = response.readBytes()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(true, "", path, path_str.size.toLong(), status_code)
                body
            } catch (e: JsonConvertException) {
                e.report()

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
                // Same name-to-code mapping as the other requests, including the NETWORK_ERROR
                // fallback for an unknown business code.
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
                // Prefix rewrite before the failure report: "name: " or an empty string.
                error.error = if (error.error == null) "" else error.error + ": "

                val path_str = response.readBytes()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, code.name, path, path_str.size.toLong(), status_code)

                throw PaymentException(code, error.message)
            } catch (e: Throwable) {
                val path_str = response.readBytes()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", path, path_str.size.toLong(), status_code)
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }
            // Null data in the success envelope throws NullPointerException.
            return success.data!!
        }

        /**
         * Marks the order finished with its order token and purchase token, sent once through the
         * two-argument post, without retry.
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

      /**
       * @param id 支付命令唯一识别码。
       * @param params 支付参数。
       */
      suspend inline fun <reified PARAMS, reified CONTENT> pay(
        id: String,
        provider: String,
        method: String,
        methodType: String,
        methodHash: String,
        params: PARAMS
      ): ORDERS.PAY.RESPONSE<CONTENT> {
        // Pays an order with the given method and params. The request runs in three stages: send,
        // decode success, then on a format error decode the failure envelope and throw the mapped
        // code.
        val url = CONFIG.ORDERSV2.PAY
        val data = ORDERS.PAY.REQUEST<PARAMS>().also { request ->
          request.id = id
          request.provider = provider
          request.method = method
          request.methodType = methodType
          request.methodHash = methodHash
          request.params = params
        }

        val netPath = url.encodedPath
        TapPaymentTechnologyTrack.startNetWorkPerformance(netPath)
        var httpCode = -1
        val result = kotlin.runCatching {
          // The block sets POST explicitly; with encodeInQuery false the fields travel in the form
          // body.
          val response: HttpResponse = client.submitForm(
            url = url.encodedPath,
            // 嵌套属性键中的 "." 换成 "_"
            formParameters = parametersOf(
              Properties.encodeToStringMap(data)
                .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                .toMap()
            ),
            encodeInQuery = false,
            block = {
              this.method = HttpMethod.Post
            }
          )
          return@runCatching response
        }.onFailure {
          report(it)
          val errorMessage = "NETWORK_ERROR"
          TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
            false,
            errorMessage,
            netPath,
            0,
            httpCode
          )
          // Throwing inside onFailure leaves pay, so the stages below only run with a successful
          // result.
          throw PaymentException(
            code = ErrorCode.NETWORK_ERROR,
            message = it.message ?: "Unknown Exception"
          )
        }

        // getOrThrow only unwraps the stored response here. The status is saved before decoding so
        // later reports carry it.
        kotlin.runCatching {
          httpCode = result.getOrThrow().status.value
          val success = result.getOrThrow()
            .body<RESPONSE.SUCCESS<ORDERS.PAY.RESPONSE<CONTENT>>>()
          val errorMessage = ""
          TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
            true,
            errorMessage,
            netPath,
            result.getOrThrow().readBytes().size.toLong(),
            httpCode
          )
          return@runCatching success
        }.onSuccess {
          // Inline onSuccess makes this a non-local return from pay, so a decoded success never
          // reaches the failure handling.
          return it.data!!
        }.onFailure {
          // A format error is only reported here and execution falls through to failure-envelope
          // decoding. Any other failure is tracked and thrown as NETWORK_ERROR.
          when (it) {
            // 不是成功响应，改按错误响应解析
            is JsonConvertException -> {
              report(it)
            }
            // 网络问题
            else -> {
              val errorMessage = "NETWORK_ERROR"
              TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false,
                errorMessage,
                netPath,
                result.getOrThrow().readBytes().size.toLong(),
                httpCode
              )
              throw PaymentException(
                code = ErrorCode.NETWORK_ERROR,
                message = it.message ?: "Unknown Exception"
              )
            }
          }
        }

        // Decodes the same response as a failure envelope. A format error gives an
        // INTERNAL_SERVER_ERROR placeholder, and anything else gives UNKNOWN with the exception
        // text.
        val failed = kotlin.runCatching {
          result.getOrThrow().body<RESPONSE.FAILED>().data
        }.getOrElse {

          when (it) {
            // 序列化错误
            is JsonConvertException -> {
              ERROR().also { error ->
                error.message = "INTERNAL_SERVER_ERROR"
                error.description =
                  "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
              }
            }
            else -> {
              report(it)
              ERROR().also { error ->
                error.message = "UNKNOWN"
                error.description = it.message ?: "Unknown Exception"
              }
            }
          }
        }

        // Maps the failure to a code as in the other requests, with the name-only table when
        // IllegalArgumentException is thrown.
        val error: ErrorCode = try {
          when (failed.error) {
            "business_code_error" -> ErrorCode.fromInt(failed.code) ?: ErrorCode.NETWORK_ERROR
            "access_denied" -> ErrorCode.NOT_LOGIN
            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
            else -> ErrorCode.INTERNAL_SERVER_ERROR
          }
        } catch (e: IllegalArgumentException) {
          report(e)
          when (failed.error) {
            "access_denied" -> ErrorCode.NOT_LOGIN
            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
            else -> ErrorCode.INTERNAL_SERVER_ERROR
          }
        }

        failed.error = if (failed.error == null) {
          ""
        } else {
          "${failed.error}: "
        }
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
          false,
          error.name,
          netPath,
          result.getOrThrow().readBytes().size.toLong(),
          httpCode
        )

        // The exception carries the mapped code and the server's message only.
        throw failed.let {
          PaymentException(
            code = error,
            message = it.message
          )
        }
      }

        /**
         * Queries the unfinished orders of the user. Returns the response data, or throws a
         * PaymentException when the request fails or the server answers with an error.
         */
        suspend fun queryUnfinished(clientId: String, openId: String): ORDERS.QUERY_UNFINISHED.RESPONSE {
            // Builds the request from the client id and the user's open id, then sends it as a GET
            // query that asks for JSON.
            val path = CONFIG.ORDERSV2.QUERY_UNFINISHED
            val postBody =
                ORDERS.QUERY_UNFINISHED.REQUEST().apply {
                    this.clientId = clientId
                    this.openId = openId
                }
            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            var statusCode = -1

            val networkResponse: HttpResponse
            try {
                // The request fields are sent as query parameters, with dots in their keys turned into underscores.
                val form = Properties.encodeToStringMap(postBody).map { (key, value) ->
                    key.replace(".", "_") to listOf(value)
                }.toMap()
                // encodeInQuery true makes this a GET; the header asks the server for a JSON
                // response.
                networkResponse = client.submitForm(path.encodedPath, parametersOf(form), encodeInQuery = true) {
                    headers {
                        append(HttpHeaders.Accept, ContentType.Application.Json.toString())
                    }
                }
            } catch (e: Throwable) {
                e.report()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", encodedPath, 0L, statusCode)
                throw PaymentException(
                    code = ErrorCode.NETWORK_ERROR,
                    message = e.message ?: "Unknown Exception"
                )
            }

            val success = try {
                statusCode = networkResponse.status.value
                networkResponse.body<RESPONSE.SUCCESS<ORDERS.QUERY_UNFINISHED.RESPONSE>>().also {
                    // Body size for tracking comes from readRawBytes here.
                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        true,
                        "",
                        encodedPath,
                        networkResponse.readRawBytes().size.toLong(),
                        statusCode
                    )
                }
            } catch (e: JsonConvertException) {
                e.report()
                // null marks a body that did not decode as a success envelope; it is re-read as a
                // failure envelope below.
                null
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    encodedPath,
                    networkResponse.readRawBytes().size.toLong(),
                    statusCode
                )
                throw PaymentException(
                    code = ErrorCode.NETWORK_ERROR,
                    message = e.message ?: "Unknown Exception"
                )
            }

            // Only a decoded success envelope returns; null data throws NullPointerException.
            if (success != null) {
                return success.data!!
            }
            val data: ERROR =
                try {
                    // The second decode failing on format gives the INTERNAL_SERVER_ERROR
                    // placeholder without reporting the exception; other failures are reported and
                    // give UNKNOWN.
                    networkResponse.body<RESPONSE.FAILED>().data
                } catch (_: JsonConvertException) {
                    val tipsMessage =
                        "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = tipsMessage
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
                    when (data.error) {
                        "business_code_error" -> ErrorCode.fromInt(data.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (e: IllegalArgumentException) {
                    e.report()
                    when (data.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
            // The error name becomes "name: ", or an empty string when null, before the failure is
            // tracked and thrown.
            data.error = data.error?.let { "$it: " } ?: ""
            TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                false,
                errorCode.name,
                encodedPath,
                networkResponse.readRawBytes().size.toLong(),
                statusCode
            )
            throw PaymentException(errorCode, data.message)
        }

        /*
        * factor 每次重试等待时间增长倍数，如果 factor=1，相当于线性等待
        * code 除网络错误外，该错误码时也重试，如果为 null，则只有网络错误重试
        * */
        @PublishedApi
        internal suspend inline fun <T> retry(
            times: Int = 4,
            initialDelay: Long = 1000L,
            maxDelay: Long = 5000L,
            factor: Double = 2.0,
            code: ErrorCode? = null,
            block: suspend () -> T
        ): T {
            // Runs block up to times calls. The first times - 1 calls are inside repeat and may be
            // retried, and the last call sits outside it so its exception reaches the caller
            // unchanged.
            var currentDelay = initialDelay
            // With times 1, or anything lower, repeat runs zero times and block is called exactly
            // once. With the default 4 there are at most four calls.
            repeat(times - 1) {
                try {
                    return block()
                } catch (e: Throwable) {
                    // Only PaymentException with NETWORK_ERROR, or with the extra code when one is
                    // given, causes a wait. Any other exception is rethrown on the spot. With the
                    // defaults the waits are 1000, 2000 and 4000 ms, and the next value is capped
                    // at 5000.
                    if (e is PaymentException && (e.code == ErrorCode.NETWORK_ERROR || code != null && e.code == code)) {
                        delay(currentDelay)
                        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
                    } else {
                        throw e
                    }
                }
            }
            // Final call: whatever it throws is not caught, so the caller sees the last failure.
            return block()
        }
    }
}
