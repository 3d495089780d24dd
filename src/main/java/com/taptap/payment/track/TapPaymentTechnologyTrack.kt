/*
 * Records timing and outcome events for a payment flow and hands each one as a string map to
 * TrackManager.traceTechnology. The outer object holds the session, app and order ids and the
 * payment start time, and every nested reporter copies these into its event, so paymentStart,
 * setAppId and setOrderId need to run before any report. Network calls are timed per path:
 * startNetWorkPerformance stores a start stamp, and sendNetWorkPerformanceResult emits only if
 * that path was started. PaymentDuration, ConfirmPayment and SessionDuration each keep their own
 * stage timestamps and method/provider, set by calls as the flow advances and read when succeed,
 * error or sessionEndTime emits. All of this state lives in plain vars of singletons, shared by
 * every caller.
 */
package com.taptap.payment.track

import android.text.TextUtils
import java.util.concurrent.ConcurrentHashMap

object TapPaymentTechnologyTrack {

  //开始支付时赋值
  private var sessionId: String = ""
  private var appId: String=""
  private var orderId: String = ""
  //记录开始支付时间
  private var paymentStartTime = 0L

  /**
   * Keyed by request path, so a second start on the same path replaces the earlier entry and its
   * start time. Entries are never removed after reporting, only by destroy. The concurrent map
   * lets start and result calls come from different threads without extra locking on the map
   * itself.
   */
  private val pathHashMap: ConcurrentHashMap<String, NetWorkPerformance> = ConcurrentHashMap()

  /**
   * Empties the path map and resets the PaymentDuration stamps through its clear. The ids,
   * paymentStartTime, ConfirmPayment and SessionDuration fields keep their values.
   */
  fun destroy() {
    pathHashMap.clear()
    PaymentDuration.clear()
  }

  /**
   * The stamp taken here becomes start_payment_time in PaymentDuration events and start_time in
   * SessionDuration events. The order and app ids are not reset, so they keep their last values
   * until set again.
   */
  fun paymentStart(sessionId:String){
    paymentStartTime = System.currentTimeMillis()
    TapPaymentTechnologyTrack.sessionId = sessionId
  }

  fun sendNetWorkPerformanceResult(
      isSucceed: Boolean,
      errorCode: String,
      path: String,
      bodySize: Long,
      httpCode: Int,
  ) {
    // If startNetWorkPerformance was never called for this path, the lookup gives null and nothing
    // is reported. A repeated result for the same path reuses the old start time, because the
    // entry stays in the map.
    val performance = pathHashMap[path]
    performance?.networkRequestResult(isSucceed, errorCode, path, bodySize, httpCode)
  }

  fun setAppId(appId:String){
      TapPaymentTechnologyTrack.appId = appId
  }

  fun setOrderId(orderId: String) {
    this.orderId = orderId
  }

  fun startNetWorkPerformance(path: String) {
    pathHashMap[path] = NetWorkPerformance()
  }

  /**
   * The start time defaults to the moment of construction, which is when startNetWorkPerformance
   * runs.
   */
  class NetWorkPerformance(
      private val startTime: Long = System.currentTimeMillis(),
  ) {

    fun networkRequestResult(
        isSucceed: Boolean,
        errorCode: String,
        path: String,
        bodySize: Long,
        httpCode: Int,
    ) {
      // The session, order and app ids are read when the result arrives, not when the request
      // started. For example, with a start at 1000 ms and a result at 1250 ms, start_time is 1000
      // and end_time is 1250.
      val properties = mapOf(
          "action" to "networkPerformance",
          "session_id" to sessionId,
          "state" to if (isSucceed) "succeed" else "failed",
          "error_code" to errorCode,
          "path" to path,
          "body_size" to bodySize.toString(),
          "start_time" to startTime.toString(),
          "end_time" to System.currentTimeMillis().toString(),
          "http_code" to httpCode.toString(),
          "order_id" to orderId,
          "app_id" to appId
      )
      TrackManager.traceTechnology(properties)
    }

  }

  /**
   * Each stage timestamp stays 0 until its stamp method is called after the last clear. A 0 in a
   * report therefore means that stage was never reached or never recorded.
   */
  object PaymentDuration {

    //开始支付到结束计算时间
    //开始支付到创建订单
    private var createOrderStartTime: Long = 0L

    //创建订单到拉起webview
    private var openUrlTime: Long = 0L

    //拉起webview到返回到return url
    private var returnUrlTime: Long = 0L

    //开始请求确认订单接口请求时间
    private var confirmPurchaseRequestTime: Long = 0L

    //确认订单接口返回时间
    private var confirmPurchaseResponseTime: Long = 0L

    //结束支付流程时间
    private var endPaymentTime: Long = 0L

    //结束支付流程类型
    private var endType: String = ""

    //支付方式枚举值
    private var method: String = ""

    //支付提供商枚举值
    private var provider: String = ""

    // 支付过程中的错误信息
    private var message: String = ""

    /**
     * Changed only by setBrainIntentType. clear() does not touch it, so the value carries into
     * later reports until it is set again.
     */
    private var brainIntentType: String = ""

    /**
     * Setting endType here before calling error() makes it take priority, because error() fills
     * endType only when it is empty. The message is sent only by error(), as error_message;
     * succeed() does not include it.
     */
    fun endType(endType: String, message: String = "") {
      this.endType = endType
      this.message = message
    }

    fun clear() {
      createOrderStartTime = 0L
      openUrlTime = 0L
      returnUrlTime = 0L
      confirmPurchaseRequestTime = 0L
      confirmPurchaseResponseTime = 0L
      endPaymentTime = 0L
      endType = ""
      method = ""
      provider = ""
      message = ""
    }

    fun confirmPurchaseRequestTime() {
      confirmPurchaseRequestTime = System.currentTimeMillis()
    }

    fun confirmPurchaseResponseTime() {
      confirmPurchaseResponseTime = System.currentTimeMillis()
    }

    fun createOrderStartTime() {
      createOrderStartTime = System.currentTimeMillis()
    }

    /**
     * If endType is still empty, errorMsg becomes the end type, and a null errorMsg gives
     * "unknown_error". With no throwable, the stack field is sent as an empty string.
     */
    fun error(errorMsg: String?, throwable: Throwable?) {
      if (TextUtils.isEmpty(endType)) {
        endType = errorMsg ?: "unknown_error"
      }
      val errorStackTrace = throwable?.let {
        val msgs: ArrayList<String> = arrayListOf()
        // Only the first 10 frames are kept, which bounds the size of the event.
        it.stackTrace.take(10).forEach { stackTraceElement ->
          msgs.add(stackTraceElement.toString())
        }
        // Index 0 places the throwable's message, or endType if that message is null, ahead of the
        // frames. The joined result looks like "msg,frame1,frame2".
        msgs.add(0, it.message ?: endType)
        msgs.joinToString(",")
      }
      // Neither error() nor succeed() clears the stage fields afterwards, so a second report
      // re-sends the same stage stamps with a new end time.
      endPaymentTime = System.currentTimeMillis()
      val properties = mapOf(
          "action" to "paymentDuration",
          "session_id" to sessionId,
          "start_payment_time" to paymentStartTime.toString(),
          "create_order_time" to createOrderStartTime.toString(),
          "open_url_time" to openUrlTime.toString(),
          "return_url_time" to returnUrlTime.toString(),
          "confirm_purchase_request_time" to confirmPurchaseRequestTime.toString(),
          "confirm_purchase_response_time" to confirmPurchaseResponseTime.toString(),
          "end_payment_time" to endPaymentTime.toString(),
          "end_type" to endType,
          "pay_method" to method,
          "pay_provider" to provider,
          "error_message" to message,
          "error_stack_trace" to (errorStackTrace?:""),
          "order_id" to orderId,
          "app_id" to appId,
          "brain_intent_type" to brainIntentType
      )
      TrackManager.traceTechnology(properties)
    }
    fun openUrlTime() {
      openUrlTime = System.currentTimeMillis()
    }

    fun returnUrlTime() {
      returnUrlTime = System.currentTimeMillis()
    }

    fun setBrainIntentType(type: String) {
      brainIntentType = type
    }

    fun setPaymentMethod(method: String, provider: String) {
      this.method = method
      this.provider = provider
    }

    /**
     * The end_type is fixed as "succeed" and the error fields are left out, so any endType or
     * message left over from earlier is not sent.
     */
    fun succeed() {
      endPaymentTime = System.currentTimeMillis()
      val properties = mapOf(
          "action" to "paymentDuration",
          "session_id" to sessionId,
          "start_payment_time" to paymentStartTime.toString(),
          "create_order_time" to createOrderStartTime.toString(),
          "open_url_time" to openUrlTime.toString(),
          "return_url_time" to returnUrlTime.toString(),
          "confirm_purchase_request_time" to confirmPurchaseRequestTime.toString(),
          "confirm_purchase_response_time" to confirmPurchaseResponseTime.toString(),
          "end_payment_time" to endPaymentTime.toString(),
          "end_type" to "succeed",
          "pay_method" to method,
          "pay_provider" to provider,
          "order_id" to orderId,
          "app_id" to appId,
          "brain_intent_type" to brainIntentType
      )
      TrackManager.traceTechnology(properties)
    }

    // 创建订单失败
    const val CREATE_ORDER_FAILED_END_TYPE: String = "create_order_failed"

    // 确认订单错误
    const val CONFIRM_ERROR_END_TYPE: String = "confirm_error"

    // 判断支付流程已进行到接受验证数据结果
    const val RETURN_DATA_IS_NULL_END_TYPE: String = "return_data_is_null"

    // 判断支付流程已进行到接受验证数据结果
    const val PAYMENT_ACTIVITY_INTENT_DATA_NULL_END_TYPE: String = "payment_activity_intent_data_null"
    // 判断支付流程已进行到接受验证数据结果
    const val RETURN_DATA_AUTH_CODE_IS_NULL_END_TYPE: String = "return_data_auth_code_is_null"
    // 判断支付流程已进行到接受验证数据结果
    const val RETURN_DATA_IS_UN_LAW_FULL_END_TYPE: String = "return_data_is_un_law_full"

    // 用户取消支付
    const val USER_CANCEL_PURCHASE_END_TYPE: String = "user_cancel_purchase"
    // 检查是否已经支付
    const val ORDER_ALREADY_PAID_END_TYPE: String = "order_already_paid"
    // braintree return url
    const val BRAINTREE_RETURN_ERROR_END_TYPE: String = "braintree_return_error"
    // braintree return url
    const val BRAINTREE_RETURN_INTERNAL_SERVER_ERROR_END_TYPE: String = "braintree_return_internal_server_error"
    // 需要了解的stripe数据为空
    const val STRIPE_DATA_IS_NULL_END_TYPE: String = "stripe_data_is_null"
    // stripe 支付密钥为空
    const val STRIPE_PUBLISHABLE_KEY_IS_NULL_END_TYPE: String = "stripe_publishable_key_is_null"

    // stripe 支付密钥为空
    const val STRIPE_ORDER_ID_IS_NULL_END_TYPE: String = "stripe_publishable_key_is_null"

    // 支付过程中的报错
    const val PROVIDER_ERROR_END_TYPE: String = "provider_error"

    // stripe 支付卡报错
    const val STRIPE_CARD_ERROR_END_TYPE: String = "stripe_card_error"

  }

  /**
   * Has no clear method, and destroy does not reset it, so the times, method and provider persist
   * across payments until they are overwritten.
   */
  object ConfirmPayment {

    //开始确认订单请求接口时间
    private var confirmOrderStartTime = 0L

    //结束确认订单请求接口时间
    private var confirmOrderEndTime = 0L

    //开始双核校验时间
    private var doubleCheckStartTime = 0L

    //支付方式枚举值
    private var method: String = ""

    //支付提供商枚举值
    private var provider: String = ""

    //开始确认订单时间
    fun confirmOrderStart() {
      confirmOrderStartTime = System.currentTimeMillis()
    }

    //开始双核校验时间
    fun doubleCheckStart() {
      doubleCheckStartTime = System.currentTimeMillis()
    }

    /**
     * The end-time key depends on the flag: true gives "first_end_confirm_order_time" and false
     * gives "second_end_confirm_order_time". succeed() uses "end_confirm_order_time" instead. A
     * null message is sent as "unknown_error".
     */
    fun error(
        isDoubleCheck: Boolean,
        confirmOrderMessage: String?,
        confirmOrderEndType: String,
    ) {
      confirmOrderEndTime = System.currentTimeMillis()
      val properties = mapOf(
          "action" to "confirmPayment",
          "session_id" to sessionId,
          "start_confirm_order_time" to confirmOrderStartTime.toString(),
          (if (isDoubleCheck) "first" else "second") + "_end_confirm_order_time" to confirmOrderEndTime.toString(),
          "end_type" to confirmOrderEndType,
          "pay_method" to method,
          "pay_provider" to provider,
          "error_message" to (confirmOrderMessage ?: "unknown_error"),
          "is_double_confirm" to isDoubleCheck.toString(),
          "order_id" to orderId,
          "app_id" to appId
      )
      TrackManager.traceTechnology(properties)
    }

    fun setPaymentMethod(method: String, provider: String) {
      this.method = method
      this.provider = provider
    }

    fun succeed() {
      confirmOrderEndTime = System.currentTimeMillis()
      val properties = mapOf(
          "action" to "confirmPayment",
          "session_id" to sessionId,
          "start_confirm_order_time" to confirmOrderStartTime.toString(),
          "end_confirm_order_time" to confirmOrderEndTime.toString(),
          "end_type" to "succeed",
          "pay_method" to method,
          "pay_provider" to provider,
          "order_id" to orderId,
          "app_id" to appId
      )
      TrackManager.traceTechnology(properties)
    }


  }

  /**
   * The session span runs from the shared paymentStartTime to the moment sessionEndTime is called.
   */
  object SessionDuration {

    //支付方式枚举值
    private var method: String = ""

    //支付提供商枚举值
    private var provider: String = ""


    fun sessionEndTime(responseCode:String,message:String) {
      val properties = mapOf(
          "action" to "sessionDuration",
          "session_id" to sessionId,
          "start_time" to paymentStartTime.toString(),
          "end_time" to System.currentTimeMillis().toString(),
          "pay_method" to method,
          "pay_provider" to provider,
          "response_code" to responseCode,
          "response_message" to message,
          "order_id" to orderId,
          "app_id" to appId
      )
      // Method and provider are reset after sending so the next session does not inherit them. The
      // ids and paymentStartTime are left unchanged.
      TrackManager.traceTechnology(properties)
      // log结束 清空method
        method = ""
      provider = ""
    }

    fun setMethod(method: String) {
      this.method = method
    }

    fun setProvider(provider: String) {
      this.provider = provider
    }


  }

}
