/*
 * States of a purchase flow, from the start through processing to success or error; the success
 * and error states also carry the payment method used.
 */
package com.taptap.payment.sdk.net.entity

import com.taptap.payment.sdk.net.bean.METHOD
import com.taptap.payment.sdk.net.bean.PURCHASE

sealed class PurchaseStatusEnum {

    /**
     * 初始
     */
    object Init : PurchaseStatusEnum()

    /**
     * 购买进行中
     */
    object PurchaseProcessing : PurchaseStatusEnum()

    /**
     * 购买成功
     */
    class PurchaseSucceed( val purchase: PURCHASE,val channel:METHOD) : PurchaseStatusEnum()

    /**
     * Failure state, where throwable may be null.
     */
    class PurchaseError (val throwable: Throwable?,val channel:METHOD) : PurchaseStatusEnum()

}
