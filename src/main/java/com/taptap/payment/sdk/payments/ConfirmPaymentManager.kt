/*
 * Confirms that a purchase has been paid: it first asks the payment directly, and if that call
 * throws or the state is neither PAID nor COMPLETED, it shows a dialog where the user can request
 * a second check or cancel. confirmPaid creates a CompletableDeferred and either returns at once
 * or passes the deferred to retryConfirmPurchase. It then suspends on that deferred until a dialog
 * listener, or the null-context branch, completes it. Each outcome is reported through the
 * tracking objects. The dialog's network calls run on a scope the manager owns, not on the
 * caller's coroutine.
 */
package com.taptap.payment.sdk.payments

import android.content.Context
import android.text.TextUtils
import com.taptap.payment.sdk.exception.ErrorCode
import com.taptap.payment.sdk.exception.PaymentException
import com.taptap.payment.sdk.net.PaymentNet
import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.PURCHASE
import com.taptap.payment.sdk.page.ConfirmPaymentDialog
import com.taptap.payment.track.TapPaymentBusinessTrack
import com.taptap.payment.track.TapPaymentTechnologyTrack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A null context makes the dialog step fail at once instead of showing anything.
 */
class ConfirmPaymentManager(
    private val context: Context?
) {
    /**
     * The SupervisorJob keeps one failed launch from cancelling the others. The IO dispatcher
     * keeps the confirm and close calls off the main thread that runs the dialog listeners.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Returns nothing, and its outcome travels only through the deferred. The caller must already
     * have created the deferred and be about to await it.
     */
    private fun retryConfirmPurchase(
        payment: IPayment<*>,
        purchaseId: String?,
        deferred: CompletableDeferred<Result<PURCHASE>>
    ) {
        TapPaymentTechnologyTrack.ConfirmPayment.doubleCheckStart()
        context?.apply {
            ConfirmPaymentDialog(this,
                confirmClickListener = {
                    TapPaymentBusinessTrack.StatusPage.clickConfirmDialogSureButton(purchaseId)
                    scope.launch {
                        try {
                            // confirmPaid has already rejected a null or empty id, so the empty
                            // fallback is not reached through that path.
                            val purchase = payment.confirmPaid(purchaseId ?: "")
                            if (purchase.state == PURCHASE.State.PAID || purchase.state == PURCHASE.State.COMPLETED) {
                                deferred.complete(Result.success(purchase))
                            }
                            // 其他 PAID 之后的状态视为异常，交给下面的 catch 统一处理
                            else if (purchase.state >= PURCHASE.State.PAID) {
                                // This branch covers states that order at or above PAID other than
                                // PAID and COMPLETED. The state is logged with its code.
                                val error =
                                    "Confirm Purchase status error, status:${purchase.state.code}"
                                TapPaymentTechnologyTrack.ConfirmPayment.error(
                                    isDoubleCheck = false,
                                    confirmOrderMessage = error,
                                    confirmOrderEndType = ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
                                )
                                // This exception never reaches the caller. The catch below logs a
                                // second error event and completes the deferred with the message
                                // "confirm order failed" instead.
                                throw PaymentException(
                                    ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR,
                                    "Your order has not been completed yet"
                                )
                            } else {
                                // A state below PAID completes the deferred directly with a
                                // failure and does not go through the catch.
                                val error = "order is not paid"
                                TapPaymentTechnologyTrack.ConfirmPayment.error(
                                    isDoubleCheck = false,
                                    confirmOrderMessage = error,
                                    confirmOrderEndType = ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
                                )
                                deferred.complete(
                                    Result.failure(
                                        PaymentException(
                                            ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR,
                                            "Your order has not been completed yet"
                                        )
                                    )
                                )
                            }
                        } catch (t: Throwable) {
                            // Unlike confirmPaid, this catch also handles cancellation, so a
                            // cancelled second check becomes an ordinary failure result.
                            val error = t.message ?: "double confirm payment error"
                            TapPaymentTechnologyTrack.ConfirmPayment.error(
                                isDoubleCheck = false,
                                confirmOrderMessage = error,
                                confirmOrderEndType = ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
                            )
                            deferred.complete(
                                Result.failure(
                                    PaymentException(
                                        ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR,
                                        "confirm order failed"
                                    )
                                )
                            )
                        }
                    }
                },
                cancelClickListener = {
                    TapPaymentBusinessTrack.StatusPage.clickConfirmDialogCancelButton(purchaseId)
                    val error = "confirm order failed, user cancel"
                    TapPaymentTechnologyTrack.ConfirmPayment.error(
                        isDoubleCheck = false,
                        confirmOrderMessage = error,
                        confirmOrderEndType = ErrorCode.PAYMENT_CANCEL.toString()
                    )
                    deferred.complete(
                        Result.failure(
                            PaymentException(
                                ErrorCode.PAYMENT_CANCEL,
                                error
                            )
                        )
                    )
                    //关闭订单
                    scope.launch {
                        // The deferred is already completed before this launch, so the caller does
                        // not wait for the close call. runCatching discards any close failure.
                        kotlin.runCatching {
                            PaymentNet.ordersV2.close(purchaseId ?: "")
                        }
                    }
                }).show()
            // The view is tracked after show() is called on the dialog.
            TapPaymentBusinessTrack.StatusPage.viewConfirmPaymentDialog(purchaseId)
        } ?: run {
            val error = "confirm order failed, context is null"
            TapPaymentTechnologyTrack.ConfirmPayment.error(
                isDoubleCheck = false,
                confirmOrderMessage = error,
                confirmOrderEndType = ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
            )
            // Completing here is what lets the await in confirmPaid return when there is no
            // context to build the dialog.
            deferred.complete(Result.failure(PaymentException(ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR, error)))
        }
    }

    // 返回成功的订单，或者失败的 Result
    suspend fun confirmPaid(
        payment: IPayment<*>,
        purchaseId: String?,
        method: METHOD?
    ): Result<PURCHASE> {
        // Tracking starts before the id check, so an empty id still records a start and the
        // method.
        TapPaymentTechnologyTrack.ConfirmPayment.confirmOrderStart()
        TapPaymentTechnologyTrack.ConfirmPayment.setPaymentMethod(
            method = method?.method ?: "",
            provider = method?.provider ?: ""
        )
        // Created before the checks but used only on the retry paths. The direct success and the
        // empty-id failure return without touching it.
        val deferred = CompletableDeferred<Result<PURCHASE>>()
        // TextUtils.isEmpty is true for both null and "", so either one returns a failure without
        // any network call.
        if (TextUtils.isEmpty(purchaseId)) {
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR,
                    "confirm order failed, purchaseId is empty"
                )
            )
        }

        try {
            val purchase = payment.confirmPaid(purchaseId ?: "")
            if (purchase.state == PURCHASE.State.PAID || purchase.state == PURCHASE.State.COMPLETED) {
                return Result.success(purchase)
            } else {
                // The comparison is made on numeric codes. A state whose code is lower than PAID's
                // is logged as not paid, and any other state logs its code. Both cases fall
                // through to the dialog.
                if (purchase.state.code < PURCHASE.State.PAID.code) {
                    TapPaymentTechnologyTrack.ConfirmPayment.error(
                        isDoubleCheck = true,
                        confirmOrderMessage = "order is not paid",
                        confirmOrderEndType = "${ErrorCode.PAYMENT_FAILED}"
                    )
                } else {
                    TapPaymentTechnologyTrack.ConfirmPayment.error(
                        isDoubleCheck = true,
                        confirmOrderMessage = "Confirm Purchase status error, status:${purchase.state.code} ",
                        confirmOrderEndType = "${ErrorCode.PAYMENT_FAILED}"
                    )
                }
                retryConfirmPurchase(payment, purchaseId, deferred)
            }
        } catch (t: Throwable) {
            // Rethrowing lets the caller's cancellation propagate instead of opening the
            // confirmation dialog.
            if (t is CancellationException) throw t
            TapPaymentTechnologyTrack.ConfirmPayment.error(
                isDoubleCheck = true,
                confirmOrderMessage = t.message ?: "first confirm payment error",
                confirmOrderEndType = "${ErrorCode.PAYMENT_FAILED}"
            )
            // A failed first call gets the same second chance as an unpaid state.
            retryConfirmPurchase(payment, purchaseId, deferred)
        }

        // Reached only after a retry has started. The result is whatever a dialog button or the
        // null-context branch completes.
        return deferred.await()
    }
}
