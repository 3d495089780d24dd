/*
 * Turns an ErrorCode into the text shown on the purchase page. Listed codes use localized string
 * resources from the given context, and every other code falls back to the caller's message.
 */
@file:JvmName("ErrorCodeKt")

package com.taptap.payment.sdk.exception

import android.content.Context
import com.taptap.payment.sdk.R

fun ErrorCode.toErrorText(msg: String?, context: Context): String {
    // For codes with a resource, msg is ignored. For example, ORDER_TIMEOUT with a null msg
    // returns an empty string.
    return when (this) {
        ErrorCode.NETWORK_ERROR ->
            context.getString(R.string.page_purchase_on_network_error)
        // Server and parameter errors share one text.
        ErrorCode.INTERNAL_SERVER_ERROR,
        ErrorCode.PAYMENT_PARAMS_ERROR ->
            context.getString(R.string.page_purchase_on_internal_server_error)
        ErrorCode.PAYMENT_TOO_MANY_REQUEST ->
            context.getString(R.string.page_purchase_on_too_many_request)
        ErrorCode.TIME_NOT_SYNC ->
            context.getString(R.string.page_purchase_on_time_not_sync)
        ErrorCode.SANDBOX_NOT_SUPPORT ->
            context.getString(R.string.page_purchase_on_sandbox_not_support)
        ErrorCode.PAYMENT_FAILED,
        ErrorCode.ORDER_NOT_APPROVED ->
            context.getString(R.string.page_purchase_on_payment_failed)
        ErrorCode.PAYMENT_CURRENCY_CODE_NOT_SUPPORT ->
            context.getString(R.string.page_purchase_on_payment_currency_code_not_support)
        ErrorCode.PAYMENT_CANCEL ->
            context.getString(R.string.page_purchase_on_payment_canceled)
        ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR ->
            context.getString(R.string.double_confirm_payment_error)
        else -> msg ?: ""
    }
}
