package contract

import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface PayContracts {
    /** Pays a created order with platform points (pout/order/purchasePay). */
    interface OrderPayService {
        fun payOrder(context: Context, orderId: String, callback: (ApiResult<JSONObject>) -> Unit)
    }
}
