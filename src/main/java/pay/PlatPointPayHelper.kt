/*
 * Sends a points purchase to the points payment screen when the balance covers the price, or to
 * the recharge screen otherwise, both launched with the same from-game flag. The needed amount
 * comes from the current PayManager payment at 100 points per unit of price. Working it out also
 * writes it into that payment's balance field.
 */
package pay

import android.app.Activity
import com.calvero.client.website.pay.view.PlatPointPayActivity
import com.calvero.client.website.pay.view.RechargeActivity
import com.calvero.client.website.utils.SdkConfig
import com.calvero.common.utils.ApkUtils
import java.math.BigDecimal

object PlatPointPayHelper {

   private  val TAG = "[PlatPointPay]"

    fun pay(activity: Activity) {
        if (isPointsEnough()) {
            ApkUtils.startActivityWithStringExtra(
                activity,
                PlatPointPayActivity::class.java,
                SdkConfig.isFromGameToPointPayKey,
                SdkConfig.trueValue
            )
        } else {
            ApkUtils.startActivityWithStringExtra(
                activity,
                RechargeActivity::class.java,
                SdkConfig.isFromGameToPointPayKey,
                SdkConfig.trueValue
            )
        }
    }

    /**
     * 计算充值金额（积分 1:100）
     */
    fun calcPointAmount(): Double {
        val payInfo = PayManager.currentPayInfo
        val productUnitPrice = payInfo?.productUnitPrice ?: 0.0

        // BigDecimal.valueOf keeps the decimal text, so 0.99 times 100 gives 99.00 and the result
        // is 99.0; a missing payment gives 0.0.
        val decimal = BigDecimal.valueOf(productUnitPrice).multiply(BigDecimal(100))
        val amount = decimal.toDouble()

        // Calling this, directly or through isPointsEnough, overwrites virtualCurrencyBalance with
        // the text form, for example "99.0".
        PayManager.currentPayInfo?.let { payinfo ->
            payinfo.virtualCurrencyBalance = "" + amount
        }

        return amount
    }

    fun isPointsEnough(): Boolean {
        // 需要充值的平台积分数量
        val amount = calcPointAmount()
        // toInt truncates, so 1234.5 needed points compares as 1234.
        val needAmount = amount.toInt()

        // 当前平台积分数量
        val balance = PayManager.extraCallback?.balance
        // A missing callback or balance counts as zero points, so only a price of zero or less
        // passes.
        val currentAmount = balance?.toInt() ?: 0

        return needAmount <= currentAmount
    }
}
