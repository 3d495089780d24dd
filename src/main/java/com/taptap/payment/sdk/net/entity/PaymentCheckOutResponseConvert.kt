/*
 * Builds the ordered checkout item list from a checkout response. The product comes first, then an
 * offer item and a region item when they apply, then the payment channels. The first three methods
 * become channel rows, and any further methods are wrapped in one view-all item. Last, the first
 * available top-level channel is marked selected.
 */
package com.taptap.payment.sdk.net.entity

import com.taptap.payment.sdk.net.bean.CHECKOUTV2
import com.taptap.payment.sdk.net.bean.METHOD

object PaymentCheckOutResponseConvert {

    private val supportProviders = listOf("generic","alipay_plus","stripe","braintree")

    /**
     * True for a provider in supportProviders or a method flagged isGeneric.
     */
    val METHOD.support :Boolean
        get() = supportProviders.contains(provider) || isGeneric

    /**
     * Maps a METHOD to a row; isAvailable comes from activated, and canRefund is always true.
     */
    private fun toEntity(method: METHOD, index: Int,selected:Boolean = false) : PaymentChannelEntity
        = PaymentChannelEntity(method.provider,method.method,method.icon,method.text,index,selected,method.activated,true)

    fun convert(response: CHECKOUTV2.RESPONSE): List<PaymentItem> {
        val list = arrayListOf<PaymentItem>()

        val product = ProductEntity(
            response.name, response.app.title, response.app.icon.mediumUrl,
            response.price.formatPrice,
            response.price.originalPrice.ifEmpty { null })

        list.add(product)

        // Only rates from 1 to 99 add an offer row, so 0 or 100 add nothing.
        if (response.price.discountRate >= 1 && response.price.discountRate < 100) {
            list.add(OfferEntity(response.price.discountRate.toString()))
        }

        if (response.region.regionEditable) {
            list.add(RegionEntity(response.region, true))
        }

        // Inserts into the response's own list, so the last used method becomes index 0 and the
        // rest shift down.
        response.lastUsedMethod?.let {
            response.methods.add(0,it)
        }

        val methods: List<METHOD> = response.methods
        methods.take(3).forEachIndexed { index, method ->
            val channel = toEntity(method,index)
            list.add(channel)
        }
        // Five methods give rows for indices 0 to 2 and a view-all item holding indices 3 and 4,
        // which keep their original index.
        if (methods.size > 3) {
            val otherList = arrayListOf<PaymentChannelEntity>()
            methods.forEachIndexed{ index, method ->
                if (index > 2) {
                    val channel = toEntity(method,index)
                    otherList.add(channel)
                }
            }
            list.add(PaymentViewAllChannelEntity("",otherList))
        }

        //mark the first available channel as selected
        list.find { it is PaymentChannelEntity && it.isAvailable }?.let {
            (it as PaymentChannelEntity).selected = true
        }

        // Selection looks only at top-level items, so channels inside the view-all item are never
        // preselected, and nothing is selected if none of the first three is available.
        return list
    }

}
