/*
 * Single-method callback receiving an order request's PayResult with its PayInfo.
 */
package com.calvero.client.core.service

import com.calvero.client.api.entity.PayInfo
import model.PayResult

fun interface OrderCallBack {
    fun onOrderResult(payInfo: PayInfo, result: PayResult)
}
