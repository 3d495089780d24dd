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
import io.ktor.http.HttpMethod
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

open class PaymentNet {

  object ordersV2 {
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
      // Stays -1 when no response was received, and the network-failure report sends that value.
      var httpCode = -1
      // Any failure before a response arrives is thrown from onFailure, so later getOrThrow calls
      // on this result always return the response.
      val result = kotlin.runCatching {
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
        throw PaymentException(
          error = ErrorCode.NETWORK_ERROR,
          description = it.message ?: "Unknown Exception"
        )
      }

      // A body that cannot be read as a success response raises JsonConvertException and falls
      // through to the error-response parsing below; any other failure is reported and thrown as
      // NETWORK_ERROR.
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
        return it.data!!
      }.onFailure {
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
              error = ErrorCode.NETWORK_ERROR,
              description = it.message ?: "Unknown Exception"
            )
          }
        }
      }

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

      // A business code with no matching ErrorCode falls back to NETWORK_ERROR.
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

      // The thrown description is the server's message, not the error string.
      throw failed.let {
        PaymentException(
          error = error,
          description = it.message
        )
      }
    }
  }

}
