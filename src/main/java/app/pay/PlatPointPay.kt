/*
 * Decides whether the stored payment can be covered by platform points and opens either the point
 * payment screen or the recharge screen.
 */
package app.pay

import android.app.Activity
import com.calvero.client.website.pay.view.PlatPointPayActivity
import com.calvero.client.website.pay.view.RechargeActivity
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ApkUtils
import java.math.BigDecimal

object PlatPointPay {

    const val TAG = "[PlatPointPay]"

    /**
     * Converts the unit price to points at 100 per unit, with a missing price counting as 0, and
     * writes the figure back as virtualCurrencyBalance; 2.5 gives 250.0.
     */
    fun getPointsAmount(): Double {
        val productUnitPrice =  PayManager.getPayInfo()?.productUnitPrice
        val doubleValue = BigDecimal.valueOf(productUnitPrice ?: 0.00).toDouble()
        val pointsAmount = doubleValue * 100

        PayManager.getPayInfo()?.virtualCurrencyBalance = "$pointsAmount"

        return pointsAmount
    }

    fun startRecharge( activity: Activity) {
        if (this.isPointsSufficient()) {
            ApkUtils.startActivityWithStringExtra(
                activity,
                PlatPointPayActivity::class.java,
                SdkConstants.fromGameToPointPayKey,
                SdkConstants.trueValue
            )
        } else {
            ApkUtils.startActivityWithStringExtra(
                activity,
                RechargeActivity::class.java,
                SdkConstants.fromGameToPointPayKey,
                SdkConstants.trueValue
            )
        }
    }

    fun isPointsSufficient(): Boolean {
        val payPointsAmount = this.getPointsAmount().toInt()
        val callback = PayManager.getPayCallback()
        val pointsLimit: Int = callback?.point?.toInt() ?: 0
        // Points are truncated to Int, and a missing balance counts as 0, so a 250-point price
        // with 300 on hand is sufficient.
        return payPointsAmount <= pointsLimit
    }
}
