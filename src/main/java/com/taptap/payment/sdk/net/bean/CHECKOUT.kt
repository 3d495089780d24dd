/*
 * Describes the JSON sent to check out a quantity of goods and the reply carrying price, tax,
 * currency, region and the available channels. CHECKOUT only groups the two serializable classes.
 */
package com.taptap.payment.sdk.net.bean

import com.taptap.payment.sdk.serialization.BigNumberSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class CHECKOUT {
    @Serializable
    class REQUEST {
        @SerialName("goods_open_id")
        var openId: String = ""
        /**
         * Optional; stays null unless the caller sets it.
         */
        @SerialName("order_id")
        var order: String? = null
        var quantity: Int = 1
    }

    @Serializable
    class RESPONSE {
        /**
         * A lateinit property has no default, so decoding fails when "goods_name" is absent. The
         * same holds for region and channels.
         */
        @SerialName("goods_name")
        lateinit var name: String
        @SerialName("amount")
        @Serializable(BigNumberSerializer.LONG::class)
        var price: BigDecimal = BigDecimal.ZERO
        var quantity: Int = 1
        @SerialName("minor_unit")
        var minorUnit: Int = 0
        var currency: String = ""
        @Serializable(BigNumberSerializer.LONG::class)
        var tax: BigDecimal = BigDecimal.ZERO
        lateinit var region: REGION
        @SerialName("region_editable")
        var regionEditable: Boolean = false
        @SerialName("channels")
        lateinit var methods: List<METHOD>
    }
}
