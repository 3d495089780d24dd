package com.taptap.payment.sdk.net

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
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.parametersOf
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.properties.Properties
import kotlinx.serialization.properties.encodeToStringMap

class PaymentNet {

	class products {
		companion object {
			private suspend inline fun query(ids: Array<String>, clientId: String?): PRODUCT_DETAIL.QUERY.RESPONSE {
				val urlPath = CONFIG.PRODUCTS.QUERY
				val request = PRODUCT_DETAIL.QUERY.REQUEST()
				request.ids = ids.toList()

				// Optional fields stay unset when empty, so they are left out of the form.
				if (!clientId.isNullOrEmpty()) {
					request.clientId = clientId
				}
				val currentUser = TapSDKManager.getLoginUser()
				if (!currentUser?.openId.isNullOrEmpty()) {
					request.openUserId = currentUser?.openId ?: ""
				}
				val url = urlPath.encodedPath
				TapPaymentTechnologyTrack.startNetWorkPerformance(url)
				// Stays -1 when no response arrives, so a network failure is reported with status
				// -1.
				var statusCode = -1
				// 请求
				val call: HttpResponse = try {
					client.submitForm(
						urlPath.encodedPath,
						parametersOf(
							Properties.encodeToStringMap(request)
								.map { it.key.replace(".", "_") to listOf(it.value) }.toMap()
						),
						true
					)
				} catch (error: Throwable) {
					error.report()
					TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, 0L, statusCode)
					throw PaymentException(ErrorCode.NETWORK_ERROR, error.message ?: "Unknown Exception")
				}
				// 成功处理，直接返回具体产品信息
				val response = try {
					// Read before parsing the body so that every failure path below reports the
					// real HTTP status.
					statusCode = call.status.value
					val success = call.body<RESPONSE.SUCCESS<PRODUCT_DETAIL.QUERY.RESPONSE>>()
					TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(true, "", url, call.readBytes().size.toLong(), statusCode)
					success
				} catch (error: JsonConvertException) {
					// 如果服务端返回的数据与 Client 不一致则抛出异常
					error.report()
					// The PaymentException thrown at the end of this block is not caught by the
					// sibling Throwable catch below, so it reaches the caller with the mapped
					// code.
					var errorData: ERROR
					try {
						errorData = call.body<RESPONSE.FAILED>().data
					} catch (e: JsonConvertException) {
						// 服务端返回的格式都不一致了，直接构造出 errorData
						errorData = ERROR()
						errorData.message = ErrorCode.INTERNAL_SERVER_ERROR.name
						errorData.description = "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
					} catch (e: Throwable) {
						e.report()
						errorData = ERROR()
						errorData.message = "UNKNOWN"
						errorData.description = e.message ?: "Unknown Exception"
					}
					var code: ErrorCode
					try {
						code = when (errorData.error) {
							"access_denied" -> ErrorCode.NOT_LOGIN
							"invalid_time" -> ErrorCode.TIME_NOT_SYNC
							"business_code_error" -> ErrorCode.fromInt(errorData.code) ?: ErrorCode.NETWORK_ERROR
							else -> ErrorCode.INTERNAL_SERVER_ERROR
						}
					} catch (e: IllegalArgumentException) {
						e.report()
						code = when (errorData.error) {
							"access_denied" -> ErrorCode.NOT_LOGIN
							"invalid_time" -> ErrorCode.TIME_NOT_SYNC
							else -> ErrorCode.INTERNAL_SERVER_ERROR
						}
					}

					errorData.error = if (errorData.error == null) "" else errorData.error + ": "
					TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, code.name, url, call.readBytes().size.toLong(), statusCode)
					throw PaymentException(code, errorData.message)

				} catch (e: Throwable) {
					// 未知异常
					TapPaymentTechnologyTrack.sendNetWorkPerformanceResult(false, "NETWORK_ERROR", url, call.readBytes().size.toLong(), statusCode)
					throw PaymentException(ErrorCode.NETWORK_ERROR, e.message ?: "Unknown Exception")
				}
				// A success body without data throws here, outside the error handling above.
				return response.data!!
			}
		}
	}
}
