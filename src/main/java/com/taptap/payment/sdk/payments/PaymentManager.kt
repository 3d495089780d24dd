/*
 * Routes a purchase to one of several payment channel implementations, chosen by provider key, and
 * drives it through order creation, optional payment processing and server confirmation, reporting
 * each stage to a Listener. Channels are registered at construction, and provider parameters are
 * fetched in the background on the IO dispatcher and pushed into matching channels.
 * registerFragment hands the fragment to every channel and stores the context that the
 * confirmation step uses; until it is called, that context is null.
 */
package com.taptap.payment.sdk.payments

import android.content.Context
import androidx.fragment.app.Fragment
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.ORDERS
import com.taptap.payment.sdk.net.bean.PRICE
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.utils.paymentScope
import com.taptap.payment.sdk.utils.report
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentManager {

  /**
   * Keyed by each channel's getProvider(); a later add with the same provider replaces the earlier
   * entry.
   */
  private val paymentChannels = mutableMapOf<String, IPayment<Any?>>()
  private var context: Context? = null

  init {
    add(StripePayment())
    add(BraintreePayment())
    add(AlipayPlusPayment())
    add(GenericPayment())
    // Runs asynchronously, so a pay call can begin before a channel has received its params.
    refreshGetProviderParams()
  }

  private fun add(payment: IPayment<*>) {
    @Suppress("UNCHECKED_CAST")
    paymentChannels[payment.getProvider()] = payment as IPayment<Any?>
  }

  suspend fun pay(
      productId: String,
      method: METHOD,
      price: PRICE,
      extra: String?,
      listener: Listener
  ) {
    // All generic methods share the "generic" channel whatever their provider, while other methods
    // use their provider as the key.
    val itemChannel = if (method.isGeneric) "generic" else method.provider
    val payment = paymentChannels[itemChannel]
    if (payment == null) {
      listener.onFailure(
          null,
          method,
          PaymentException(ErrorCode.NOT_SUPPORT_PAYMENT, "Unsupported channel: ${method.provider}")
      )
      return
    }

    payment.preparePayment()

    // Declared outside the try so onFailure and onFinally can still report the created order when
    // a later step throws.
    var creatingPurchase: ORDERS.RESPONSE<Any?>? = null
    var confirmPurchase: PURCHASE? = null
    var error: Throwable? = null
    try {
      creatingPurchase = payment.createPurchase(productId, method, price, extra)
      // A null order becomes an exception, so it takes the same failure path as any other thrown
      // error.
      if (creatingPurchase == null) {
        throw PaymentException(ErrorCode.PAYMENT_FAILED, "Create Purchase Failed")
      }
      listener.onCreate(creatingPurchase, method)
      // 如果已完成支付，则直接确认
      if (creatingPurchase.state != PURCHASE.State.PAID) {
        // 发起支付
        payment.processPayment(
            creatingPurchase,
            creatingPurchase.content,
            method
        )
      }

      // confirm purchase
      TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseRequestTime()
      confirmPurchase = ConfirmPaymentManager(context).confirmPaid(payment, creatingPurchase.id, method).getOrThrow()
    } catch (e: Throwable) {
      error = e
    }

    // A thrown error is passed on as is; a confirmed order that is not PAID gives
    // ORDER_NOT_APPROVED, and a null confirmation gives ORDER_VERIFY_ERROR.
    if (error != null) {
      TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
      listener.onFailure(creatingPurchase, method, error)
      error.report()
    } else {
      TapPaymentTechnologyTrack.PaymentDuration.confirmPurchaseResponseTime()
      if (confirmPurchase != null) {
        if (confirmPurchase.state == PURCHASE.State.PAID) {
          listener.onSuccessful(confirmPurchase, method)
        } else {
          listener.onFailure(
              confirmPurchase,
              method,
              PaymentException(ErrorCode.ORDER_NOT_APPROVED, "Your order has not been completed yet.")
          )
        }
      } else {
        listener.onFailure(
            creatingPurchase,
            method,
            PaymentException(ErrorCode.ORDER_VERIFY_ERROR, "confirm order failed")
        )
      }
    }
    // Reached on every path after the channel lookup succeeds, with error left null unless
    // something was thrown.
    listener.onFinally(creatingPurchase, method, error)
  }

  fun refreshGetProviderParams() {
    paymentScope.launch(Dispatchers.IO) {
      // Fetch failures are swallowed, and providers with no registered channel are skipped.
      runCatching {
        val params = PaymentNet.getProviderParams()
        params.list.forEach {
          paymentChannels[it.provider]?.setParams(it.params)
        }
      }
    }
  }

  fun registerFragment(fragment: Fragment) {
    context = fragment.context
    paymentChannels.values.forEach { it.register(fragment) }
  }

  fun pay(purchase: PURCHASE, method: METHOD, listener: Listener) {
    val payment = paymentChannels[method.provider]
    if (payment == null) {
      listener.onFailure(
          null,
          method,
          PaymentException(ErrorCode.NOT_SUPPORT_PAYMENT, "Unsupported channel: ${method.provider}")
      )
      return
    }

  }

  /**
   * Unsupported channels get only onFailure, with no onCreate or onFinally.
   */
  interface Listener {
    fun onCreate(purchase: PURCHASE, channel: METHOD)

    fun onFailure(purchase: PURCHASE?, channel: METHOD, error: Throwable)

    fun onSuccessful(purchase: PURCHASE, channel: METHOD)

    fun onFinally(purchase: PURCHASE?, channel: METHOD, error: Throwable?)
  }
}
