/*
 * A serializable, field-only holder for a supplement (补单) result. It keeps a status, a count,
 * refund lists split into matched and pending records, and Int-keyed maps of refunds, supplement
 * ids, messages and refunded prices. It also holds a verification flag and the goods fields of one
 * order. Nullable lists and maps stay null until assigned.
 */
package com.calvero.client.website.supplement.entity

import java.io.Serializable

/**
 * 补单信息
 */
class SupplementInfo : Serializable {
    /**
     * 当前状态
     */
    var status = 0
    /**
     * 对账数量
     */
    var total = 0
    /**
     * 退款记录
     */
    var refundPayInfos: MutableList<RefundPayInfo>? = null
    /**
     * 未找到商品的退款记录
     */
    var pendingRefunds: MutableList<RefundPayInfo>? = null

    /**
     * 退款记录
     */
    var refundPayInfoMap: Map<Int, List<RefundPayInfo>> = HashMap()

    /**
     * 退款记录
     */
    var refundList: MutableList<RefundPayInfo>? = null

    /**
     * 补单结果记录
     */
    var supplementIdMap: Map<Int, List<String>?> = HashMap()

    /**
     * 补单操作的orderId
     */
    var orderId: String? = null

    /**
     * 补单记录的补单ids
     */
    var supplementIds: List<String>? = null
    /**
     * Kept apart from the single orderId above; null until set.
     */
    var orderIds: List<String>? = null

    /**
     * 验证是否通过
     */
    var isVerified = false

    /**
     * 订单信息
     */
    var goodsName = ""
    var goodsId = ""
    /**
     * A Double here, while RefundPayInfo.price is a formatted String, so moving a value between
     * them means parsing.
     */
    var price = 0.0
    var currency = ""

    /**
     * 商品补单结果提示信息
     */
    var messageMap: MutableMap<Int, String>? = null

    /**
     * 商品补单退款成功的价格
     */
    var priceMap: MutableMap<Int, Double>? = null

    /**
     * 商品错误退款的商品id
     */
    var goodsIds: List<String>? = null

    companion object {
        /**
         * A fixed UID so stored or passed instances stay compatible while the fields do.
         */
        private const val serialVersionUID = -8708274171158482671L
    }
}
