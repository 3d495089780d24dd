/*
 * Implements the payment API by handing a purchase to a separate payment activity and by running
 * queries on background coroutines. launchBillingFlow opens a tracking session and checks its
 * inputs. It then builds an explicit intent carrying the product and account data plus an optional
 * binder callback, and starts the activity on the main dispatcher. The purchase outcome reaches
 * the caller's listener later, through that binder. The query and finish methods each start an IO
 * coroutine that delegates to a separate worker class, and they return before that work completes.
 */
package com.taptap.payment.sdk.impl

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.taptap.payment.api.BillingFlowParams
import com.taptap.payment.api.FinishPurchaseParams
import com.taptap.payment.api.FinishPurchaseResponseListener
import com.taptap.payment.api.ITapPayment
import com.taptap.payment.api.ProductDetailsResponseListener
import com.taptap.payment.api.PurchaseUpdatedListener
import com.taptap.payment.api.PurchasesResponseListener
import com.taptap.payment.api.QueryProductDetailsParams
import com.taptap.payment.api.bean.Purchase
import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.ipc.IPayCallback
import com.taptap.payment.track.TapPaymentBusinessTrack
import com.taptap.payment.track.TapPaymentTechnologyTrack
import com.taptap.payment.track.TrackManager
import com.taptap.payment.track.TrackSessionCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class TapPaymentImpl : ITapPayment {


    private fun init() {
    }

    override fun launchBillingFlow(
        activity: Activity?,
        params: BillingFlowParams?,
        listener: PurchaseUpdatedListener?
    ): TapPaymentResult {
        // 重置埋点
        TrackManager.reset()
        // 添加埋点session
        val sessionId = TrackSessionCreator.createSessionId()
        // TrackManager.reset runs first so every launch starts from fresh tracking state; both
        // start events get the same sessionId, and the product id falls back to an empty string so
        // the start is logged even when params are missing.
        TapPaymentBusinessTrack.paymentStart(
            params?.productDetailsParams?.productDetails?.productId ?: "",
            sessionId
        )
        TapPaymentTechnologyTrack.paymentStart(sessionId)

        // Each early return closes the technology session with PAYMENT_PARAMS_ERROR so the session
        // just started is not left open; on these paths no activity is launched and the listener
        // is never called.
        if (null == activity) {
            TapPaymentTechnologyTrack.SessionDuration.sessionEndTime(
                "PAYMENT_PARAMS_ERROR",
                "activity is null"
            )
            return TapPaymentResult(
                TapPaymentResponseCode.ERROR,
                "activity is null"
            )
        }
        if (null == params?.productDetailsParams) {
            TapPaymentTechnologyTrack.SessionDuration.sessionEndTime(
                "PAYMENT_PARAMS_ERROR",
                "productDetailsParams is null"
            )
            return TapPaymentResult(
                TapPaymentResponseCode.ERROR,
                "unknow error"
            )
        }
        val productDetails = params.productDetailsParams.productDetails
        // 校验成功拉起交易
        val intent = Intent().apply {
            // Explicit component in the caller's own package, so the host app's manifest must
            // declare this activity for startActivity to resolve it.
            component = ComponentName(
                activity.packageName,
                "com.taptap.payment.sdk.activity.PaymentActivity"
            )
            //语言
            putExtra("lang", "")
            //商品id
            putExtra("productId", productDetails.productId)
            //数量
            putExtra("quantity", 1)

            // The keys lang, productId, quantity and extra are what the receiving activity gets;
            // quantity is always 1 and the account id travels under extra.
            putExtra("extra", params.obfuscatedAccountId)


            if (listener != null) {
                // The binder stub lets the payment activity report back even from another process;
                // each callback records the session end before forwarding, so the end is tracked
                // even if the listener throws.
                val localCallback = object : IPayCallback.Stub() {
                    override fun onFinish(purchase: Purchase?, extra: String?) {
                        TapPaymentTechnologyTrack.SessionDuration.sessionEndTime(
                            TapPaymentResponseCode.OK.name,
                            "success"
                        )
                        listener.onPurchaseUpdated(
                            TapPaymentResult(
                                TapPaymentResponseCode.OK
                            ), purchase
                        )
                    }

                    override fun onCancel(extra: String?) {
                        TapPaymentTechnologyTrack.SessionDuration.sessionEndTime(
                            TapPaymentResponseCode.USER_CANCELED.name,
                            "User canceled"
                        )
                        listener.onPurchaseUpdated(
                            TapPaymentResult(
                                TapPaymentResponseCode.USER_CANCELED
                            ), null
                        )
                    }

                    // The received result is passed through unchanged, so the listener sees the
                    // payment activity's own response code and debug message.
                    override fun onError(result: TapPaymentResult, msg: String?) {
                        TapPaymentTechnologyTrack.SessionDuration.sessionEndTime(
                            result.responseCode.name,
                            "error: " +  result.debugMessage
                        )
                        listener.onPurchaseUpdated(
                            result, null
                        )
                    }

                }

                val bundle = Bundle()
                // Only reached when a listener exists; otherwise the intent carries no callback
                // binder.
                bundle.putBinder("callback", localCallback.asBinder())
                putExtras(bundle)
            }
        }


        // startActivity is posted to the main dispatcher, so this method can return before the
        // activity actually starts.
        MainScope().launch {
            activity.startActivity(intent)
        }
        // OK here only means the flow was handed off; the real purchase result arrives later
        // through the listener.
        return TapPaymentResult(
            TapPaymentResponseCode.OK,
        )
    }

    /**
     * 获取支付流程的region内容
     */
    override fun getPaymentRegionSync(): String {

        return ""
    }

    /**
     * 获取商品详情
     */
    override fun queryProductDetailsAsync(
        params: QueryProductDetailsParams?,
        clientId: String?,
        listener: ProductDetailsResponseListener?
    ) {
        // The worker runs on the IO dispatcher and is invoked with this coroutine's scope, so the
        // caller returns immediately.
        CoroutineScope(Dispatchers.IO).launch {
            TapPaymentImplQueryProductDetailsAsync1(params, listener, clientId)(this)
        }
    }



    override fun finishPurchaseAsync(
        params: FinishPurchaseParams?,
        listener: FinishPurchaseResponseListener?
    ) {
        // MainScope provides the job, but the Dispatchers.IO argument overrides its main
        // dispatcher, so the worker runs off the UI thread.
        MainScope().launch(Dispatchers.IO) {
            TapPaymentImplFinishPurchaseAsync1(params, listener).run()
        }
    }

    /**
     * 获取未完成的交易
     */
    override fun queryUnfinishedPurchaseAsync(
        clientId: String,
        listener: PurchasesResponseListener?,
    ) {
        MainScope().launch(Dispatchers.IO) {
            QueryUnfinishedPurchaseAsync(listener, clientId)()
        }
    }

}
