/*
 * Sends form-encoded POST requests to the payment API through one shared, lazily built Ktor
 * client. It turns the JSON replies into typed results or into PaymentException. CONFIG holds
 * endpoint classes whose encodedPath joins the ENVIRONMENT base path with a fixed suffix. post
 * takes one of these endpoints, flattens the params object into form fields, and records timing
 * and outcome through TapPaymentTechnologyTrack. The companion's token is shared state read into
 * the Pay-Token header, so it has to be set before requests that depend on it.
 */
package com.taptap.payment.sdk.net

import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.headers
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.ContentType
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import io.ktor.util.logging.KtorSimpleLogger
import kotlinx.serialization.json.Json
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

/**
 * Sent as the User-Agent header on every request built by client.
 */
const val TapSdkVersion: String = "TapSdk Android 0.0.4"

class PaymentNet {

    object CONFIG {
        open class BASE(
            val path: String
        ) {
            /**
             * Returns the raw path, which is the string the URLPath subclasses concatenate when
             * they build their encodedPath.
             */
            override fun toString(): String {
                return path
            }
        }

        object ENVIRONMENT : BASE(
            path = "https://api.payment.example"
        )

        /**
         * Each subclass fixes encodedPath to ENVIRONMENT's path plus a suffix; for example
         * ORDER.CREATE() holds the base path followed by /v1/orders. Instances carry no other
         * state, so a fresh one can be created for each call to post.
         */
        open class URLPath(
            val encodedPath: String
        ) {

            class GETLATESTVERSION : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/game_assets/latest")

            object ORDER {
                class CREATE : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/orders")

                class QUERY : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/orders/query")

                class AUTO : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/orders/auto")

                class REFUND : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/orders/refund")
            }

            object PAY {
                class CHANNELS : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/pay_channels/info")

                class SUPPORTCHANNELS : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/pay_channels")

                class GOOGLECREATE : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/pay_channels/anysdk/google")
            }

            object USER {
                class INFO : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/user_inner_info")
            }

            object NOTICE {
                /**
                 * SUBSCRIBE and SUBSCRIBEINFO only group nested endpoint classes and are never
                 * instantiated here.
                 */
                class SUBSCRIBE {
                    class CREATE : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/topic_sub_info/subscription")

                    class REMOVE : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/topic_sub_info/unsubscribe")
                }

                class SUBSCRIBEINFO {
                    class GETALL : URLPath(encodedPath = ENVIRONMENT.toString() + "/v1/topic_sub_info/user/all")
                }
            }
        }
    }

    companion object {

        /**
         * Mutable and shared by all requests; the DefaultRequest headers block reads it as each
         * request is built, so assigning it later affects later requests.
         */
        var token = ""

        /**
         * Built on first access and then reused by every post call, so its configuration is fixed
         * from that point on.
         */
        val client by lazy {
            HttpClient {
                // With expectSuccess off, error statuses do not throw here; post decides success
                // or failure from the shape of the body instead.
                expectSuccess = false
                followRedirects = false
                HttpResponseValidator {
                    // Only connection timeouts are reported and mapped to NETWORK_TIMEOUT; any
                    // other cause is rethrown unchanged.
                    this.handleResponseExceptionWithRequest { cause, request ->
                        if (cause is ConnectTimeoutException) {
                            report(cause)
                            throw PaymentException(ErrorCode.NETWORK_TIMEOUT, cause.message)
                        } else {
                            throw cause
                        }
                    }
                }

                install(ContentNegotiation) {
                    this.register(
                        ContentType.Application.Json,
                        KotlinxSerializationConverter(Json {
                            // Lets replies carry fields that the RESPONSE and ERROR classes do not
                            // declare without making decoding fail.
                            this.ignoreUnknownKeys = true
                        })
                    )
                }

                install(Logging) {
                    this.level = LogLevel.INFO
                    this.logger = object : Logger {
                        override fun log(message: String) {
                            // Messages go to a logger named PayApi at INFO level.
                            KtorSimpleLogger("PayApi").info(message)
                        }
                    }
                }

                install(DefaultRequest) {
                    headers {
                        append("Pay-Token", token)
                        append("User-Agent", TapSdkVersion)
                    }
                }

                install(HttpRedirect)
            }
        }

        /**
         * Both type parameters are reified so that Properties can serialize PT and the body can be
         * decoded as RESPONSE.SUCCESS<T>. block is noinline because it is handed on to submitForm
         * to customize the request. Returns the data of a successful reply, and throws
         * PaymentException when sending or decoding fails.
         */
        suspend inline fun <reified T, reified PT> post(
            endPoint: CONFIG.URLPath,
            params: PT,
            noinline block: HttpRequestBuilder.() -> Unit = {}
        ): T {
            val endPointPath = endPoint.encodedPath

            TapPaymentTechnologyTrack.startNetWorkPerformance(endPointPath)

            // Stays -1 if no response was produced, and that is the value the transport-failure
            // tracking call sends.
            var status = -1
            // submitForm sends a POST with a URL-encoded body because encodeInQuery is false.
            // Properties flattens nested properties into dotted keys, so a params field item
            // holding id = 5 becomes the form pair item_id=5.
            val response =
                try {
                    // Form keys use "_" in place of the "." separators produced by Properties
                    PaymentNet.client.submitForm(
                        endPoint.encodedPath,
                        parametersOf(Properties.encodeToStringMap(params).map { (key, value) ->
                            key.replace(".", "_") to listOf(value)
                        }.toMap()),
                        encodeInQuery = false,
                        block = block
                    )
                } catch (thrown: Throwable) {
                    // Any failure while sending is reported and tracked with zero bytes and the
                    // initial status before being rethrown as NETWORK_ERROR.
                    report(thrown)

                    TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                        false,
                        "NETWORK_ERROR",
                        endPointPath,
                        0,
                        status
                    )

                    throw PaymentException(
                        ErrorCode.NETWORK_ERROR,
                        thrown.message ?: "Unknown Exception"
                    )
                }

            val success = try {
                status = response.status.value
                // A JsonConvertException here means the body does not have the success shape, and
                // handling moves to the failure parsing below.
                val result = response.body<RESPONSE.SUCCESS<T>>()

                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true,
                    "",
                    endPointPath,
                    response.bodyAsBytes().size.toLong(), status
                )

                result
            } catch (converterThrown: JsonConvertException) {
                report(converterThrown)

                // Tries the failure shape next. If that also fails to decode, or fails in some
                // other way, a local ERROR is built with a fixed message and description.
                val error = try {
                    response.body<RESPONSE.FAILED>().data
                } catch (internalThrown: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (internalThrown: Throwable) {
                    report(internalThrown)

                    ERROR().apply {
                        message = "UNKNOWN"
                        description = internalThrown.message ?: "Unknown Exception"
                    }
                }

                // Maps the server's error string to an ErrorCode. business_code_error uses the
                // numeric code and falls back to NETWORK_ERROR when fromInt gives null; unknown
                // strings or a null error give INTERNAL_SERVER_ERROR.
                val errorCode = try {
                    when (error.error) {
                        "business_code_error" -> {
                            ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                        }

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
                } catch (converterThrown: IllegalArgumentException) {
                    // If that mapping throws IllegalArgumentException, it is reported and the same
                    // string cases are used without the numeric lookup, so business_code_error
                    // then yields INTERNAL_SERVER_ERROR.
                    report(converterThrown)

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

                // Turns error.error into a prefix ending in a colon and a space, or an empty
                // string when null; the exception below is built from error.message alone.
                error.error = if (error.error == null) {
                    ""
                } else {
                    error.error + ": "
                }

                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    errorCode.name,
                    endPointPath,
                    response.bodyAsBytes().size.toLong(),
                    status
                )

                throw PaymentException(
                    errorCode,
                    error.message
                )
            } catch (thrown: Throwable) {
                // Any other failure while handling the reply is tracked with the status and body
                // size, then rethrown as NETWORK_ERROR.
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false,
                    "NETWORK_ERROR",
                    endPointPath,
                    response.bodyAsBytes().size.toLong(), status
                )

                throw PaymentException(
                    ErrorCode.NETWORK_ERROR,
                    thrown.message ?: "Unknown Exception"
                )
            }

            // data is asserted non-null, so a success reply without data throws
            // NullPointerException instead of PaymentException.
            return success.data!!
        }
    }
}
