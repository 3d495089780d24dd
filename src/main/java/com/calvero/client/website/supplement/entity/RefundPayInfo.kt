/*
 * A serializable, mutable record of one payment and its refund: status, paid and refunded amounts,
 * ids, channel and server remark. SupplementPresenter sends its productId and orderId when
 * creating an order, and stores the returned remark on it.
 */
package com.calvero.client.website.supplement.entity

import java.io.Serializable

class RefundPayInfo : Serializable {

    /**
     * 当前补单记录状态
     */
    var status = 0

    /**
     * 支付价格
     */
    var amount = 0.0

    /**
     * 退款金额
     */
    var refundAmount = 0.0

    /**
     * 订单id
     */
    var orderId: String? = ""

    /**
     * 商品名称
     */
    var goodsName: String? = ""

    /**
     * Not the id sent as goodsId when an order is created; SupplementPresenter sends productId
     * instead.
     */
    var goodsId: String? = ""

    /**
     * 商店给出的价格（已格式化）
     */
    var price: String? = ""

    /**
     * 货币
     */
    var currency: String? = ""

    /**
     * 商品id
     */
    var productId: String? = ""

    /**
     * 交易id
     */
    var transactionId: String? = ""

    /**
     * 支付渠道
     */
    var payChannel: String? = ""

    /**
     * 补单订单id
     */
    var refundOrderId: String? = ""

    /**
     * 服务器返回的备注
     */
    var remark: String? = ""

    companion object {
        /**
         * A fixed UID keeps serialized instances readable across builds while the fields stay
         * compatible.
         */
        private const val serialVersionUID = 1653064407370415952L
    }
}
