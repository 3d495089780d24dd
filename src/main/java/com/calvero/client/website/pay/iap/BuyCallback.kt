/*
 * Starts the Google Play purchase for the first requested product once the product query returns,
 * passing the user id and PayManager's current trade number; an empty result or a query failure
 * goes to requestFailed.
 */
package com.calvero.client.website.pay.iap

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.calvero.client.api.entity.PayInfo
import com.calvero.common.utils.NtsLogger
import config.SkuErrorCodes
import app.pay.PayManager

class BuyCallback(
    private val requestFailed: ((error: Int) -> Unit),
    private val skuIds:List<String> ,
    private val activity: Activity,
    private val info: PayInfo
) : ProductQueryCallback {

    override fun onQueryFailed(responseCode: Int, message: String?) {
        requestFailed.invoke(responseCode)
    }

    override fun onProductsLoaded(skuDetails: List<ProductDetails>) {
        if (skuDetails.isNotEmpty()) {
            var details: ProductDetails? = null
            for (skuDetail in skuDetails) {
                // Only skuIds[0] is matched, so skuIds must be non-empty, and any other returned
                // products are ignored.
                if (skuDetail.productId == skuIds[0]) {
                    details = skuDetail
                    break
                }
            }

            if (details != null) {
                // The trade number is read from PayManager at launch time, not from info.
                val outTradeNo: String? = PayManager.getPayInfo()?.platTradeNo
                NtsLogger.infoWithTag(PayService.TAG,"start buy id: $outTradeNo")
                BillingImpl.launchPurchaseFlow(activity,info.uid,outTradeNo,details)
            } else {
                NtsLogger.errorWithTag(PayService.TAG,"startBuy: sku can not be bought.")
            }
        } else {
            requestFailed.invoke(SkuErrorCodes.defaultErrorCode())
        }
    }

}
