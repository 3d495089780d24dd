/*
 * Region row; the converter adds it only when the region is editable.
 */
package com.taptap.payment.sdk.net.entity

import com.taptap.payment.sdk.net.bean.REGION

class RegionEntity(var region: REGION? = null, val enableRegionEditor: Boolean = false) :
    PaymentItem()
