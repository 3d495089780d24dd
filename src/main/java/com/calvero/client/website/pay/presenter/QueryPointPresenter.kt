/*
 * Queries the platform-point price before paying and decides the next step. queryPlatPoint sends a
 * PointPreRequest, parses the JSON price info and hands it to PayManager. When a current pay info
 * exists, it also writes the parsed price into it as the unit price. The flag chosen at
 * construction picks the branch: true starts the recharge directly and closes a PlatWebActivity,
 * while false asks the view to navigate with the price info. Failures either go to PayManager's
 * login-expiry handling or are reported and shown as a toast.
 */
package com.calvero.client.website.pay.presenter

import android.app.Activity
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.common.network.ApiResult
import com.calvero.common.ui.ToastUtils
import contract.PayContract
import org.json.JSONObject
import app.pay.PayManager
import app.pay.PlatPointPay
import app.pay.PointPreRequest

/**
 * 支付前的查询
 */
open class QueryPointPresenter<V : PayContract.View?, M : PointPreRequest?> : BasePresenter<MvpView, PointPreRequest?>,
    PayContract.Presenter {

    /**
     * Fixed at construction; it selects between a direct recharge and view navigation after a
     * successful query.
     */
    private val mIsFinish: Boolean

    /**
     * @param isFinishWindow 是否在此方法执行后，直接退出当前页面。若为true，表示当前页面直接进行下一步操作。
     */
    constructor(isFinishWindow: Boolean) : super() {
        mIsFinish = isFinishWindow
    }

    override fun queryPlatPoint(activity: Activity) {
        LoadingUtils.showLoading(activity)

        val request = PointPreRequest()
        request.requestPointPre(activity) { result ->
            LoadingUtils.dismiss(activity)
            if (result is ApiResult.Success) {
                val succ = result as ApiResult.Success<JSONObject?>
                val priceInfo = ResponseJsonParser.parsePriceInfo(succ.data)

                PayManager.setPayCallback(priceInfo)

                //更新支付的商品单价
                PayManager.getPayInfo()?.run {
                    // A price string that is not a number, for example "abc", becomes 0.0 instead
                    // of throwing.
                    this.productUnitPrice = priceInfo.price.toDoubleOrNull() ?: 0.0
                }

                if (mIsFinish) {
                    PlatPointPay.startRecharge(activity)
                    //退出页面
                    if (activity is PlatWebActivity) {
                        activity.finish()
                    }
                } else {
                    (view as? PayContract.View)?.navigateToPay(priceInfo)
                }
            } else if (result is ApiResult.Failure) {
                val failure = result as ApiResult.Failure
                // Error code -4 counts as an expired login, so it skips both notifyPayResult and
                // the toast.
                if (failure.errorCode == -4) {
                    // 登录过期
                    PayManager.handleLoginExpired(activity)
                } else {
                    PayManager.notifyPayResult(activity, failure.errorCode)
                    val message: String = ErrorMessageMapper.getErrorMessage(activity, failure.errorCode)
                    ToastUtils.showNormalToast(activity, message)
                }
            }
        }
    }

    companion object {
        private const val TAG = "[QueryPointPresenter]"
    }
}
