/*
 * The MVP contract for supplementing a purchase. Presenter.createOrder calls
 * OrderModel.requestCreateOrder, and the outcome ends in View2.showOrderCreated or
 * View2.showError. After billing, handleCallback reports the Play Billing Purchase, which ends in
 * showPurchaseSuccess or showPurchaseError. The show flag given to the view is the presenter's
 * showLoading value.
 */
package com.calvero.client.website.supplement.mvp

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.website.supplement.entity.RefundPayInfo
import com.calvero.common.network.ApiResult
import org.json.JSONObject

/**
 * View2 extends MvpView. SupplementPresenter reaches it only through an is-check, so an attached
 * view that does not implement View2 gets no callbacks.
 */
interface SupplementContract {
    /**
     * 界面层
     */
    interface View2 : MvpView {
        /**
         * 显示购买成功提示
         */
        fun showPurchaseSuccess(purchase: Purchase, show: Boolean)

        /**
         * 显示购买错误提示
         */
        fun showPurchaseError(
            purchase: Purchase,
            errorCode: Int,
            reason: String?,
            show: Boolean
        )

        /**
         * 返回错误码
         */
        fun showError(errorCode: Int, errorMsg: String?)

        /**
         * 商品生成订单成功
         */
        fun showOrderCreated(uid: String, refundPayInfo: RefundPayInfo)
    }

    /**
     * 模式层
     */
    interface OrderModel {
        /**
         * 商品生成订单
         */
        fun requestCreateOrder(
            context: Context,
            goodsId: String,
            authType: String,
            uid: String,
            token: String,
            supplementOrderId: String?,
            functionId: Int,
            callback: (ApiResult<JSONObject>) -> Unit
        )
    }

    /**
     * 逻辑层
     */
    interface Presenter {
        /**
         * 商品生成订单后处理购买流程
         */
        fun createOrder(
            activity: Activity,
            payInfo: RefundPayInfo,
            authType: String,
            uid: String,
            token: String,
            functionId: Int
        )

        /**
         * 处理流程
         */
        fun handleCallback(activity: Activity, purchase: Purchase, showLoading: Boolean)
    }
}
