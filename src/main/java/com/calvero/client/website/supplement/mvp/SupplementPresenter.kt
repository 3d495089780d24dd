/*
 * Drives the supplement flow. createOrder asks a SupplementModel to create an order for a refund
 * record and parses the reply with PayHelper. On success it writes the server remark onto the
 * record and hands the record to the view. handleCallback reports a billing Purchase to the
 * supplement callback path through OrderApi, with an optional loading overlay, and routes the
 * outcome to the view. Results reach the view only when it is non-null and implements View2;
 * otherwise they are dropped.
 */
package com.calvero.client.website.supplement.mvp

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.pay.iap.OrderApi
import com.calvero.client.website.supplement.entity.RefundPayInfo
import com.calvero.common.network.ApiResult
import app.params.PayHelper
import sdk.config.ApiPaths

class SupplementPresenter : BasePresenter<MvpView, SupplementModel>(), SupplementContract.Presenter {
    override fun createOrder(
        activity: Activity,
        refundPayInfo: RefundPayInfo,
        authType: String,
        uid: String,
        token: String,
        functionId: Int
    ) {
        // SupplementModel has no fields, so a new instance per call shares nothing between calls.
        val model = SupplementModel()
        // productId, not goodsId, is what gets sent as goodsId, and null becomes "". A record with
        // productId null creates an order for "".
        val goodsId = refundPayInfo.productId ?: ""
        // The record's orderId goes out as supplementOrderId, tying the new order to this record.
        model.requestCreateOrder(
            activity, goodsId, authType, uid, token, refundPayInfo.orderId, functionId
        ) { result ->
            when (result) {
                is ApiResult.Success -> {
                    // Only code 0 counts as created. Any other code, even inside a transport
                    // Success, goes to showError.
                    val orderResponse = PayHelper.parseOrderResult(result.data)
                    // 创建订单成功
                    if (orderResponse.code == 0) {
                        // Mutates the caller's record in place, so the view receives that same
                        // instance with the remark filled in.
                        refundPayInfo.remark = orderResponse.remark
                        view?.let {
                            // 生成订单成功
                            if(it is SupplementContract.View2) {
                                it.showOrderCreated(uid, refundPayInfo)
                            }
                        }
                    // 创建订单失败
                    } else {
                        view?.let {
                            // 显示错误码
                            if(it is SupplementContract.View2) {
                                // The message is empty, so the view has only the server's code to
                                // go on.
                                it.showError(orderResponse.code, "")
                            }
                        }
                    }
                }

                is ApiResult.Failure -> {
                    view?.let {
                        // 显示错误码
                        if(it is SupplementContract.View2) {
                            // On transport failure the view gets the ApiResult error code, again
                            // with an empty message.
                            it.showError(result.errorCode, "")
                        }
                    }
                }
            }
        }
    }

    /**
     * showLoading also goes to the view as its show argument, so a silent report tells the view
     * the same thing.
     */
    override fun handleCallback(activity: Activity, purchase: Purchase, showLoading: Boolean) {
        // 加载
        if (showLoading) LoadingUtils.showLoading(activity)
        // The lambda receives the report outcome; the loading overlay is dismissed there before
        // any view call.
        OrderApi().reportPurchase(
            activity,
            ApiPaths.getSupplementCallbackPath(8),
            purchase
        ) { result ->
            // 取消加载
            if (showLoading) LoadingUtils.dismiss(activity)
            // The view is read after the request returns because it may have detached meanwhile.
            // If it is null, the outcome is dropped after loading has already been dismissed.
            val view = this.view

            // 补单接口返回结果
            when (result) {
                is ApiResult.Success -> {
                    view?.let {
                        if(it is SupplementContract.View2) {
                            it.showPurchaseSuccess(purchase, showLoading)
                        }
                    }
                }

                is ApiResult.Failure -> {
                    view?.let {
                        if(it is SupplementContract.View2) {
                            // The failure reason is passed on unchanged and may be null.
                            it.showPurchaseError(purchase, result.errorCode, result.reason, showLoading)
                        }
                    }
                }
            }
        }
    }
}
