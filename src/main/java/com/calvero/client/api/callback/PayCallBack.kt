package com.calvero.client.api.callback

import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.PayResult

/**
 * 支付操作回调接口
 */
interface PayCallBack {
    /**
     * 支付结果未知（订单处理可能还在进度中）
     *
     * @param payInfo 订单信息
     * @param result 具体信息
     */
    fun onPayProgress(payInfo: PayInfo?, result: PayResult?)

    /**
     * 支付操作完成
     *
     * @param payInfo 订单信息
     * @param result 具体信息
     */
    fun onPaySuccess(payInfo: PayInfo?, result: PayResult?)

    /**
     * 未支付成功
     *
     * @param payInfo 订单信息
     * @param result 具体信息
     */
    fun onPayFail(payInfo: PayInfo?, result: PayResult?)

    /**
     * 支付被取消
     *
     * @param payInfo 订单信息
     * @param result 具体信息
     */
    fun onPayCancel(payInfo: PayInfo?, result: PayResult?)

    /**
     * 其他情况
     *
     * @param payInfo 订单信息
     * @param result 具体信息
     */
    fun onPayOthers(payInfo: PayInfo?, result: PayResult?)
}
