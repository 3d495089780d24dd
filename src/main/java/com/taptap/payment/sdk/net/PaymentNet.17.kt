/*
 * Holds the payment API's endpoint URLs, one shared Ktor client, a generic form POST helper and an
 * order-creation call that retries network failures. A call to ordersV2.create builds a request
 * bean and hands it to post, which flattens it into form fields, submits it and decodes a success
 * envelope. If that decoding fails, post decodes a failure envelope instead, maps its error string
 * to an ErrorCode and throws PaymentException. Timing starts in post before the request, and each
 * exit path there sends a performance result under the same URL key.
 */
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
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

class PaymentNet {
  object CONFIG {
    /**
     * Every URLPath below prefixes this base, so encodedPath holds a full absolute URL that post
     * passes straight to submitForm.
     */
    const val BASE_URL = "https://payment.example"

    open class URLPath(val encodedPath: String)

    object ORDERSV2 {
      object CREATE : URLPath("$BASE_URL/api/v2/orders")
      object PAYLOAD : URLPath("$BASE_URL/api/v2/orders/payload")
      object INQUIRY : URLPath("$BASE_URL/api/v2/orders/inquiry")
      object RECEIPTS : URLPath("$BASE_URL/api/v2/orders/receipts")
      object STATE : URLPath("$BASE_URL/api/v2/orders/state")
    }

    object ORDERS {
      object CREATE : URLPath("$BASE_URL/api/v1/orders")
      object PAYLOAD : URLPath("$BASE_URL/api/v1/orders/payload")
    }

    object TOKENS {
      object REGISTRATION : URLPath("$BASE_URL/api/v1/tokens/register")
    }

    object METHODS {
      object INQUIRY : URLPath("$BASE_URL/api/v1/methods/inquiry")
    }

    object PRODUCTS {
      object INQUIRY : URLPath("$BASE_URL/api/v1/products/inquiry")
    }

    object APIv1 {
      object ORDERS : URLPath("$BASE_URL/api/v/orders")
    }

    object CONFIGS {
      object INQUIRY : URLPath("$BASE_URL/api/v1/app_configs/inquiry")
    }
  }

  /**
   * Receives the output of the Logging plugin installed below and prints it to standard output.
   */
  private object SimpleLogger : Logger {
    override fun log(message: String) {
      println(message)
    }
  }

  companion object {
    /**
     * A single client held by the companion and reused by every post call.
     */
    val client = HttpClient(Android) {
      install(ContentNegotiation) {
        // With ignoreUnknownKeys, extra server fields don't break decoding; coerceInputValues uses
        // property defaults when a non-nullable field arrives as null.
        json(Json {
          isLenient = true
          ignoreUnknownKeys = true
          coerceInputValues = true
        })
      }

      install(HttpTimeout) {
        // A timeout makes submitForm throw, and post turns that into NETWORK_ERROR.
        connectTimeoutMillis = 5_000
        requestTimeoutMillis = 30_000
        socketTimeoutMillis = 30_000
      }

      install(Logging) {
        logger = SimpleLogger
        level = LogLevel.INFO
      }


      // Ktor does not throw on non-2xx statuses here, so error bodies reach the envelope decoding
      // in post.
      expectSuccess = false
    }

    /**
     * Inline and reified so that body can resolve the serializer for the generic
     * RESPONSE.SUCCESS<RES> type; returns the envelope's data field.
     */
    @OptIn(ExperimentalSerializationApi::class)
    suspend inline fun <reified REQ, reified RES> post(
      path: CONFIG.URLPath,
      request: REQ,
      noinline block: HttpRequestBuilder.() -> Unit = {},
    ): RES {
      val encodedPath = path.encodedPath
      TapPaymentTechnologyTrack.startNetWorkPerformance(encodedPath)
      // Stays -1 when no response arrived, so the failure report in the catch below sends -1.
      var statusCode = -1
      val response: HttpResponse = try {
        // The false argument keeps the fields in the request body rather than the query string,
        // and each field gets exactly one value.
        client.submitForm(
          path.encodedPath,
          // Nested property keys use "_" instead of "." in the form fields
          parametersOf(
            Properties.encodeToStringMap(request)
              .map { (key, value) -> key.replace(".", "_") to listOf(value) }
              .toMap()
          ),
          false,
          block
        )
      } catch (e: Throwable) {
        report(e)
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", encodedPath, 0L, statusCode)
        // Cancellation is still reported and tracked, but it is rethrown unchanged so that
        // coroutine cancellation propagates.
        if (e is CancellationException) throw e
        throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
      }

      val success = try {
        // Set before decoding so that every later report carries the real HTTP status.
        statusCode = response.status.value
        // When the body has the failure shape instead, this throws JsonConvertException and
        // control moves to the mapping branch below.
        val result = response.body<RESPONSE.SUCCESS<RES>>()
        TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(
          true, "", encodedPath, response.readBytes().size.toLong(), statusCode
        )
        result
      } catch (e: JsonConvertException) {
        report(e)
        val error = try {
          response.body<RESPONSE.FAILED>().data
        } catch (readError: JsonConvertException) {
          // Used when the body matches neither the success nor the failure envelope.
          ERROR().apply {
            message = "INTERNAL_SERVER_ERROR"
            description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
          }
        } catch (readError: Throwable) {
          report(readError)
          ERROR().apply {
            message = "UNKNOWN"
            description = readError.message ?: "Unknown Exception"
          }
        }

        // For example, error "business_code_error" with a code that ErrorCode.fromInt knows yields
        // that code, and an unknown code yields NETWORK_ERROR.
        val code = try {
          when (error.error) {
            "access_denied" -> ErrorCode.NOT_LOGIN
            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
            "business_code_error" -> ErrorCode.fromInt(error.code) ?: ErrorCode.NETWORK_ERROR
            else -> ErrorCode.INTERNAL_SERVER_ERROR
          }
        } catch (mappingError: IllegalArgumentException) {
          // If the lookup throws, mapping is repeated without fromInt, so "business_code_error"
          // then becomes INTERNAL_SERVER_ERROR.
          report(mappingError)
          when (error.error) {
            "access_denied" -> ErrorCode.NOT_LOGIN
            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
            else -> ErrorCode.INTERNAL_SERVER_ERROR
          }
        }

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
        if (e is CancellationException) throw e
        throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
      }

      // A success envelope whose data is null throws NullPointerException here.
      return success.data!!
    }
  }

  object ordersV2 {
    /**
     * Makes up to three guarded attempts with waits of 1000, 2000 and 4000 ms after failures, then
     * one final attempt whose exception goes to the caller. Only a PaymentException with
     * NETWORK_ERROR is retried; server-mapped codes and cancellation are rethrown at once.
     */
    suspend inline fun <reified PARAMS, reified CONTENT> create(
      item: String,
      provider: String,
      method: String,
      methodType: String,
      methodHash: String,
      price: PRICE,
      quantity: Int,
      deviceData: String,
      extra: String,
      params: PARAMS,
    ): ORDERS.CREATE.RESPONSE<CONTENT> {
      // Network errors are retried with a growing delay before one last attempt
      var currentDelay = 1_000L
      repeat(3) {
        try {
          val url = CONFIG.ORDERSV2.CREATE
          // The request bean is rebuilt on each attempt from the same arguments.
          val formData = ORDERS.CREATE.REQUEST<PARAMS>().apply {
            this.item = item
            this.provider = provider
            this.method = method
            this.methodType = methodType
            this.methodHash = methodHash
            this.quantity = quantity

            // An empty extra leaves the bean's own default for that field in place.
            if (!TextUtils.isEmpty(extra)) {
              this.extra = extra
            }

            this.deviceData = deviceData
            this.params = params
            // encodeDefaults keeps PRICE fields that equal their defaults in the encoded JSON
            // instead of dropping them.
            this.price = Json { encodeDefaults = true }
              .encodeToJsonElement(price)
          }

          // A successful post returns from create at once, which ends the loop.
          return post<ORDERS.CREATE.REQUEST<PARAMS>, ORDERS.CREATE.RESPONSE<CONTENT>>(url, formData)
        } catch (e: Throwable) {
          if (e !is PaymentException || e.code != ErrorCode.NETWORK_ERROR) {
            throw e
          }
          delay(currentDelay)
          // The wait doubles and is capped at 5000 ms; with three attempts it reaches 4000 ms, so
          // the cap is never hit.
          currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(5_000)
        }
      }

      // Same request as the loop body, but outside any try, so any exception from this attempt
      // reaches the caller.
      val url = CONFIG.ORDERSV2.CREATE
      val formData = ORDERS.CREATE.REQUEST<PARAMS>().apply {
        this.item = item
        this.provider = provider
        this.method = method
        this.methodType = methodType
        this.methodHash = methodHash
        this.quantity = quantity

        if (!TextUtils.isEmpty(extra)) {
          this.extra = extra
        }

        this.deviceData = deviceData
        this.params = params
        this.price = Json { encodeDefaults = true }
          .encodeToJsonElement(price)
      }

      return post<ORDERS.CREATE.REQUEST<PARAMS>, ORDERS.CREATE.RESPONSE<CONTENT>>(url, formData)
    }

  }
}
