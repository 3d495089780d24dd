/*
 * Fetches product details for the product IDs in the query params and hands the outcome to the
 * listener. invoke builds a request from the IDs, the optional client id and the logged-in user's
 * openId, then sends it as a form whose fields are encoded into the URL. It decodes the body first
 * as a success envelope and, if that fails, as a failure envelope. Every network or decoding
 * failure is reported to the performance tracker and rethrown as a PaymentException. The outer
 * handler turns that exception into an error result with null details.
 */
package com.taptap.payment.sdk.impl

import android.text.TextUtils
import android.util.Log

import com.taptap.payment.api.ProductDetailsResponseListener
import com.taptap.payment.api.QueryProductDetailsParams
import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.ERROR
import com.taptap.payment.sdk.net.bean.PRODUCT_DETAIL
import com.taptap.payment.sdk.net.bean.RESPONSE
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack

import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

/**
 * One instance carries the inputs for a single query. Params, listener and clientId may each be
 * null; a null listener means results are only logged and reported.
 */
internal class TapPaymentImplQueryProductDetailsAsync1(
    private val params: QueryProductDetailsParams?,
    private val listener: ProductDetailsResponseListener?,
    private val clientId: String?,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val ids = params?.productList?.map { it.productId }?.toTypedArray()
        // Null params, a null product list or an empty list all end here with an ERROR result,
        // before any request is built or tracked.
        if (ids.isNullOrEmpty()) {
            Log.e("TapPaymentImpl", "ids is null or empty")
            listener?.onProductDetailsResponse(
                com.taptap.payment.api.bean.TapPaymentResult(
                    TapPaymentResponseCode.ERROR,
                    "ids is null or empty"
                ), null, null
            )
            return
        }

        try {
            val path: PaymentNet.CONFIG.URLPath = PaymentNet.CONFIG.PRODUCTS.QUERY
            val queryRequest = PRODUCT_DETAIL.QUERY.REQUEST().apply {
                this.ids = ids.toList()
                val requestClientId = this@TapPaymentImplQueryProductDetailsAsync1.clientId
                // The client id is copied only when it is non-empty, so an empty or null value
                // leaves the request's default; the elvis fallback only satisfies the non-null
                // type.
                if (!TextUtils.isEmpty(requestClientId)) {
                    this.clientId = requestClientId ?: ""
                }

                val openId = TapSDKManager.loginUser?.openId
                // As with the client id, the open user id is set only when a user is logged in and
                // has a non-empty openId.
                if (!TextUtils.isEmpty(openId)) {
                    this.openUserId = openId ?: ""
                }
            }

            val encodedPath = path.encodedPath
            TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
            // Stays -1 until a response exists, so a failure while sending reports a status of -1
            // and a size of 0.
            var statusCode = -1
            // Any throwable raised while encoding the parameters or sending becomes NETWORK_ERROR,
            // whatever its cause.
            val httpResponse: HttpResponse = try {
                val client = PaymentNet.client
                val url = path.encodedPath
                // Request fields are sent as query parameters, with dots in keys replaced by underscores
                val formParameters = Properties.encodeToStringMap(queryRequest)
                    .map { (key, value) -> key.replace(".", "_") to listOf(value) }
                    .toMap()
                client.submitForm(url, parametersOf(formParameters), encodeInQuery = true) {}
            } catch (e: Throwable) {
                report(e)
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, 0L, statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            // A JsonConvertException means the body is not a success envelope, so it is decoded
            // again as a failure envelope. The PaymentException thrown inside that catch is not
            // caught by the Throwable catch below; it goes straight to the outer handler. The
            // Throwable catch handles only other errors from the success path.
            val success: RESPONSE.SUCCESS<PRODUCT_DETAIL.QUERY.RESPONSE> = try {
                statusCode = httpResponse.status.value
                val body = httpResponse.body<RESPONSE.SUCCESS<PRODUCT_DETAIL.QUERY.RESPONSE>>()
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    true, "", encodedPath, httpResponse.readBytes().size.toLong(), statusCode
                )
                body
            } catch (e: JsonConvertException) {
                report(e)
                val error: ERROR = try {
                    httpResponse.body<RESPONSE.FAILED>().data
                } catch (failedException: JsonConvertException) {
                    ERROR().apply {
                        message = "INTERNAL_SERVER_ERROR"
                        description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
                    }
                } catch (failedException: Throwable) {
                    report(failedException)
                    ERROR().apply {
                        message = "UNKNOWN"
                        description = failedException.message ?: "Unknown Exception"
                    }
                }

                val code = try {
                    // Example: error "business_code_error" with a code that fromInt returns null
                    // for gives NETWORK_ERROR, while an unrecognised error string gives
                    // INTERNAL_SERVER_ERROR.
                    when (error.error) {
                        "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                } catch (argumentException: IllegalArgumentException) {
                    report(argumentException)
                    when (error.error) {
                        "access_denied" -> ErrorCode.NOT_LOGIN
                        "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                        else -> ErrorCode.INTERNAL_SERVER_ERROR
                    }
                }
                // Builds the message prefix: error "access_denied" with message "x" yields
                // "access_denied: x", and a null error yields the message alone.
                if (error.error == null) {
                    error.error = ""
                } else {
                    error.error = "${error.error}: "
                }
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, code.name, encodedPath, httpResponse.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(code, "${error.error}${error.message}")
            } catch (e: Throwable) {
                TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
                    false, "NETWORK_ERROR", encodedPath, httpResponse.readBytes().size.toLong(), statusCode
                )
                throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
            }

            // A success envelope with null data throws here and ends in the generic Throwable
            // handler as an ERROR result.
            val response = success.data!!
            val productDetails = response.list.map {
                it.to()
            }
            Log.d(
                "TapPaymentImpl",
                "code==ok, queryProductDetailsAsync result: $productDetails"
            )

            // On success the listener gets an OK result, the converted details and the server's
            // list of unavailable product IDs.
            listener?.onProductDetailsResponse(
                com.taptap.payment.api.bean.TapPaymentResult(
                    TapPaymentResponseCode.OK
                ), productDetails,
                response.unavailableProductIds
            )

        } catch (e: PaymentException) {
            Log.e("TapPaymentImpl", "PaymentException ${e.code} ${e.message}")
            report(e)
            // The exception's code and message are converted into the result that the listener
            // receives.
            listener?.onProductDetailsResponse(e.to(), null, null)
        } catch (e: Throwable) {
            Log.e("TapPaymentImpl", "Throwable ${e.message}")
            e.printStackTrace()
            // Any other failure reaches the listener as a plain ERROR result with the exception's
            // message. It is reported only after the listener returns.
            listener?.onProductDetailsResponse(
                TapPaymentResult(TapPaymentResponseCode.ERROR, e.message),
                null, null
            )
            report(e)
        }
    }
}
