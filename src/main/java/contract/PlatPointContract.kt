package contract

import android.app.Activity

/**
 * Platform-point payment: the presenter pays an order with points, the view hears the outcome.
 */
interface PlatPointContract {
    interface View : PayContract.View {
        fun onPlatPointPurchaseSuccess()
        fun onPayResult(payCode: Int)
    }

    interface Presenter : PayContract.Presenter {
        fun resumePay(activity: Activity, orderId: String)
    }
}
