/*
 * Resumes payment of an existing order with platform points: resumePay shows a loading indicator,
 * sends an OrderPurchaseRequest for the order id, and dismisses the indicator in the callback. It
 * then reports success, or the failure's error code, to the view.
 */
package com.calvero.client.website.pay.presenter

import android.app.Activity
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.common.network.ApiResult
import contract.PayContract
import contract.PlatPointContract
import app.pay.OrderPurchaseRequest

/**
 * 平台币支付模块-平台币支付
 */
class PlatPointPayPresenter : QueryPointPresenter<PayContract.View?, OrderPurchaseRequest?>, PlatPointContract.Presenter {
    constructor(isFinish: Boolean) : super(isFinish)

    override fun resumePay(activity: Activity, orderId: String) {
        LoadingUtils.showLoading(activity)

        val request = OrderPurchaseRequest()
        request.payOrder(activity, orderId) { result ->
            LoadingUtils.dismiss(activity)
            if (result is ApiResult.Success) {
                // 支付成功
                (view as? PlatPointContract.View)?.onPlatPointPurchaseSuccess()
            } else if (result is ApiResult.Failure) {
                val failure = result as ApiResult.Failure
                (view as? PlatPointContract.View)?.onPayResult(failure.errorCode)
            }
        }
    }
}
