package contract

import android.app.Activity
import com.calvero.client.ui.mvp.MvpView
import pay.PriceInfo

/**
 * Pay chooser: the presenter queries the point price and balance, the view goes on to pay.
 */
interface PayContract {
    interface View : MvpView {
        fun navigateToPay(priceInfo: PriceInfo?)
    }

    interface Presenter {
        fun queryPlatPoint(activity: Activity)
    }
}
