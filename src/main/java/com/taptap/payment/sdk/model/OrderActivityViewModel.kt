/*
 * Holds state for one order screen: a token and orderId that callers set, a flowId drawn randomly
 * once per ViewModel instance, and a pageState LiveData that starts at LOADING.
 */
package com.taptap.payment.sdk.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.UUID

class OrderActivityViewModel : ViewModel() {
    /**
     * 当前用户的交易信息
     */
    var token: String? = null
    /**
     * 交易ID
     */
    var orderId: String? = null

    companion object {
    }
    /**
     * 交易ID，标记交易流程
     */
    val flowId = UUID.randomUUID().toString()

    /**
     * 页面显示状态
     * 0： 加载中
     * 1： 加载失败
     * 2： 加载完成
     */
    enum class PageState {
        LOADING, FAILED, COMPLETED
    }

    /**
     * 加载状态，默认加载中
     */
    val pageState = MutableLiveData(PageState.LOADING)
    /**
     * 当前日志Tag
     */
    val TAG = "OrderActivityViewModel"
}
