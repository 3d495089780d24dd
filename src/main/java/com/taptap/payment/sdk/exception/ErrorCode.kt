/*
 * Lists the payment SDK's internal error codes. Each is tied to a private integer: either a small
 * local code from 0x01 to 0x07 or a six-digit server code. fromInt turns a raw integer back into
 * an entry. to() collapses entries into the public TapPaymentResponseCode values, and any entry
 * not named there becomes ERROR.
 */
package com.taptap.payment.sdk.exception

import com.taptap.payment.api.bean.TapPaymentResponseCode

enum class ErrorCode(private val code: Int) {
    /**
     * Fallback entry. to() does not name it, so it reports ERROR.
     */
    UNKNOWN(10_0000),

    TIME_NOT_SYNC(0x01),

    /**
     * 用户没有登陆 - 禁止执行下一步操作
     */
    NOT_LOGIN(0x02),

    /**
     * 用户点击按钮取消了支付 - 禁止执行下一步操作
     */
    PAYMENT_CANCEL(0x03),

    /**
     * 当前请求的网络错误或者无网 - 请重试
     */
    NETWORK_ERROR(0x04),

    /**
     * 不支持支付
     */
    NOT_SUPPORT_PAYMENT(0x05),

    /**
     * 当前支付参数不正确  - 请联系技术支持并提供该错误码
     */
    PAYMENT_PARAMS_ERROR(0x06),

    /**
     * 第二次支付二次确认失败
     */
    PAYMENT_DOUBLE_CONFIRM_ERROR(0x07),

    /**
     * 服务内部错误 - 稍后重试或者联系技术支持并提供该错误码
     */
    INTERNAL_SERVER_ERROR(100023),

    /**
     * 沙盒环境不支持支付
     */
    SANDBOX_NOT_SUPPORT(100025),

    /**
     * 商品不存在（productId 找不到对应商品）
     */
    ITEM_NOT_FOUND(100001),

    /**
     * 商品信息变更（名称/描述/价格/模板）
     */
    ITEM_INFO_CHANGE(100017),

    /**
     * 非消耗型商品不支持重复购买（已购买过且未消耗不能再次购买）
     */
    REPEAT_PURCHASE_NON_CONSUMABLE_GOODS(100002),

    /**
     * 限流 - 当前调用过于频繁，请稍候重试
     */
    PAYMENT_TOO_MANY_REQUEST(100003),

    /**
     * 订单不存在（orderId 找不到对应订单）
     */
    ORDER_NOT_FOUND(100004),

    /**
     * 订单创建失败 - 第三方下单时失败没有风控
     */
    ORDER_CREATE_FAILED(100005),

    /**
     * 订单超时失效（未在规定时间内完成支付）
     */
    ORDER_TIMEOUT(100008),

    /**
     * 订单校验错误（签名、订单中的 productId 或 price 与请求不匹配等）
     */
    ORDER_VERIFY_ERROR(100018),

    /**
     * orderId 对应法币实付的 region 不可编辑，不允许更换地区支付
     */
    REGION_NOT_EDITABLE(100007),

    /**
     * 限流 - 当前调用过于频繁，请稍候重试
     */
    RATE_LIMIT_EXCEEDED(100029),

    /**
     * 支付失败 - 有风控
     */
    PAYMENT_FAILED(100021),

    /**
     * 支付地区不合法 - 有风控
     */
    PAYMENT_INVALID_REGION(100020),

    /**
     * 支付回调地址未配置【支付回调（returnUrl）不存在】
     */
    PAYMENT_RETURN_URL_NOT_FOUND(100028),

    /**
     * 支付已支付成功
     */
    PAYMENT_ALREADY_PAID(100006),

    /**
     * 订单不是已支付 - 支付流程无效
     */
    ORDER_NOT_APPROVED(100024),

    /**
     * 支付时币种不支持
     */
    PAYMENT_CURRENCY_CODE_NOT_SUPPORT(100026),
    ;

    /**
     * Several entries share one result. Both rate-limit codes give RATE_LIMIT_EXCEEDED, and the
     * four order errors give BILLING_UNAVAILABLE. For example, ORDER_TIMEOUT maps to
     * BILLING_UNAVAILABLE, while SANDBOX_NOT_SUPPORT falls to ERROR.
     */
    fun to()  = when(this){
        INTERNAL_SERVER_ERROR -> TapPaymentResponseCode.SERVICE_UNAVAILABLE
        NETWORK_ERROR -> TapPaymentResponseCode.NETWORK_ERROR
        NOT_LOGIN -> TapPaymentResponseCode.NOT_LOGIN
        RATE_LIMIT_EXCEEDED -> TapPaymentResponseCode.RATE_LIMIT_EXCEEDED
        PAYMENT_TOO_MANY_REQUEST -> TapPaymentResponseCode.RATE_LIMIT_EXCEEDED
        ITEM_NOT_FOUND -> TapPaymentResponseCode.ITEM_UNAVAILABLE
        REPEAT_PURCHASE_NON_CONSUMABLE_GOODS -> TapPaymentResponseCode.ITEM_ALREADY_OWNED
        ORDER_NOT_FOUND,
        ORDER_CREATE_FAILED,
        ORDER_TIMEOUT,
        ORDER_VERIFY_ERROR -> TapPaymentResponseCode.BILLING_UNAVAILABLE
        NOT_SUPPORT_PAYMENT -> TapPaymentResponseCode.FEATURE_NOT_SUPPORTED
        PAYMENT_ALREADY_PAID -> TapPaymentResponseCode.PAYMENT_ALREADY_PAID
        else -> TapPaymentResponseCode.ERROR
    }

    companion object {

        /**
         * Searches all entries in order. No two entries share a code, so at most one matches. An
         * unlisted value such as 100009 yields null, not UNKNOWN.
         */
        fun fromInt(code: Int) = values().find { it.code == code }

    }

}
