package contract

import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface PointPreContracts {
    /** Asks the point price of the current goods and the player's balance (pout/info/getPointPre). */
    interface PointPreService {
        fun requestPointPre(context: Context, callback: (ApiResult<JSONObject>) -> Unit)
    }
}
