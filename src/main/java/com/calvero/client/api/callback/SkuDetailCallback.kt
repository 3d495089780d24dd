package com.calvero.client.api.callback

import com.calvero.client.api.entity.SkuDetailsInfo

/**
 * 获取渠道订单详细信息的回调接口
 */
interface SkuDetailCallback {
    /**
     * 获取渠道订单详细信息成功
     *
     * @param skuDetails
     */
    fun onSuccess(skuDetails: List<SkuDetailsInfo?>?)

    /**
     * 获取渠道订单详细信息失败
     *
     * @param code
     * @param message
     */
    fun onFailed(code: Int, message: String?)
}
