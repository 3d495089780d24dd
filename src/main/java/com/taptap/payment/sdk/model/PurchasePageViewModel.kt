/*
 * Holds the state of a purchase page. `checkout` fetches a product's checkout response, stores it
 * with its payment methods, and converts it into display items. The user's choice is kept as an
 * index into those methods. `normalMethodPay` or `newCardMethodPay` then starts a payment through
 * `PaymentManager` on the main dispatcher, using the stored product id, price and extra. Listener
 * callbacks store the created order, and each status change is both saved in `savePurchaseStatus`
 * and emitted on `purchaseStateChangeEvent`.
 */
package com.taptap.payment.sdk.model

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.OtherException
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.CHECKOUTV2
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.net.entity.PaymentCheckOutResponseConvert
import com.taptap.payment.sdk.net.entity.PaymentItem
import com.taptap.payment.sdk.net.entity.PurchaseStatusEnum
import com.taptap.payment.sdk.payments.PaymentManager
import com.taptap.payment.sdk.widget.LoadingWidget
import com.taptap.payment.track.TapPaymentTechnologyTrack
import java.text.ParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

class PurchasePageViewModel : ViewModel() {
    var productId: String? = null
    var purchase: PURCHASE? = null
    var response: CHECKOUTV2.RESPONSE? = null
    var extra = ""
    var quantity = 1

    var channels = listOf<METHOD>()

    /**
     * Starts at -1 so `getPayMethod` returns null until a method is selected.
     */
    var currentPaymentMethodIndex = MutableStateFlow(-1)

    val paymentManager = PaymentManager()

    /**
     * Latest status set by `pay` and its listener. It is read by `checkout`, and it keeps the last
     * value even when no collector received the event.
     */
    var savePurchaseStatus: PurchaseStatusEnum = PurchaseStatusEnum.Init
    var savedRestoreData = mutableListOf<PaymentItem>()

    /**
     * With no replay and one extra slot that drops the oldest value, `tryEmit` never suspends or
     * fails. A late collector misses earlier statuses, and a slow one sees only the newest.
     */
    var purchaseStateChangeEvent = MutableSharedFlow<PurchaseStatusEnum>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    var pageSate = MutableStateFlow<LoadingWidget.PageState>(LoadingWidget.PageState.Loading)

    /**
     * Every checkout path goes through here, so `response` and `channels` always come from the
     * same checkout result.
     */
    private fun handleCheckout(response: CHECKOUTV2.RESPONSE): List<PaymentItem> {
        this.response = response
        this.channels = response.methods
        return PaymentCheckOutResponseConvert.convert(response)
    }

    private fun pay(paymentMethod: METHOD?) {
        // A null method, for example when no index is selected, launches nothing.
        if (paymentMethod == null) return

        viewModelScope.launch(Dispatchers.Main) {
            TapPaymentTechnologyTrack.SessionDuration.apply {
                setMethod(paymentMethod.method)
                setProvider(paymentMethod.provider)
            }
            TapPaymentTechnologyTrack.PaymentDuration.apply {
                createOrderStartTime()
                setPaymentMethod(paymentMethod.method, paymentMethod.provider)
            }
            // Set before `PaymentManager` is called, so any `checkout` during the payment reuses
            // the stored response instead of fetching a new one.
            savePurchaseStatus = PurchaseStatusEnum.PurchaseProcessing
            purchaseStateChangeEvent.tryEmit(PurchaseStatusEnum.PurchaseProcessing)

            val listener = object : PaymentManager.Listener {
                // The created order is kept for tracking and stored on the view model, so it stays
                // available after this callback.
                override fun onCreate(purchase: PURCHASE, channel: METHOD) {
                    TapPaymentTechnologyTrack.setOrderId(purchase.id)
                    this@PurchasePageViewModel.purchase = purchase
                }

                override fun onFailure(
                    purchase: PURCHASE?,
                    channel: METHOD,
                    error: Throwable,
                ) {
                    // Parse and payment exceptions pass through unchanged. Any other error is
                    // wrapped as a network error carrying its message, or an empty message if it
                    // has none.
                    val exception = if (error is ParseException) {
                        error
                    } else if (error is PaymentException) {
                        error
                    } else {
                        OtherException(
                            erroCode = ErrorCode.NETWORK_ERROR,
                            mMessage = error.message ?: "",
                        )
                    }
                    val status = PurchaseStatusEnum.PurchaseError(exception, channel)
                    savePurchaseStatus = status
                    purchaseStateChangeEvent.tryEmit(status)
                }

                override fun onSuccessful(purchase: PURCHASE, channel: METHOD) {
                    val status = PurchaseStatusEnum.PurchaseSucceed(purchase, channel)
                    savePurchaseStatus = status
                    purchaseStateChangeEvent.tryEmit(status)
                }

                override fun onFinally(
                    purchase: PURCHASE?,
                    channel: METHOD,
                    error: Throwable?,
                ) {
                }
            }

            // A missing product id becomes an empty string, and a missing checkout response gives
            // a default `PRICE`.
            paymentManager.pay(
                productId = productId ?: "",
                method = paymentMethod,
                price = response?.price ?: PRICE(),
                extra = extra,
                listener = listener
            )
        }
    }

    suspend fun checkout(id: String): List<PaymentItem> {
        // While a purchase is in progress, reuse the last checkout response instead of requesting a new one
        if (savePurchaseStatus == PurchaseStatusEnum.PurchaseProcessing) {
            // Re-running the stored response also resets `channels`. If no response was ever
            // stored, an empty list is returned.
            val resultData = response?.let { handleCheckout(it) }
            if (resultData != null) {
                return resultData
            }
            return listOf()
        }

        val response = PaymentNet.checkout(id)
        return handleCheckout(response)
    }

    suspend fun checkout(id: String, quantity: Int): List<PaymentItem> {
        // Always requests a new checkout with the given quantity, without the processing-status
        // check of the other overload.
        val response = PaymentNet.checkout(id, quantity)
        return handleCheckout(response)
    }

    fun getPayMethod(): METHOD? {
        // `getOrNull` maps any index outside `channels` to null; with three channels, both -1 and
        // 3 give null.
        return channels.getOrNull(currentPaymentMethodIndex.value)
    }

    /**
     * Calls `pay` directly, so none of the checks in `normalMethodPay` apply.
     */
    fun newCardMethodPay(paymentMethod: METHOD.STRIPE.NEW) {
        pay(paymentMethod)
    }

    fun normalMethodPay() {
        val paymentMethod = getPayMethod()
        // Returns without paying when no method is chosen, its method string is empty, or it
        // equals "stripe".
        if (TextUtils.isEmpty(paymentMethod?.method) || paymentMethod?.method == "stripe") return

        pay(paymentMethod)
    }

}
