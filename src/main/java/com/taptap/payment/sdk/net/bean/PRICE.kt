/*
 * Holds a price decoded with kotlinx.serialization; any field missing from the input keeps its
 * default, such as USD or zero.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PRICE {

    var fee: Int = 0

    var tax: Int = 0

    var amount: Long = 0L

    var currency: String = "USD"

    /**
     * Read and written under the annotated key, not this property name.
     */
    @SerialName("formatted_price")
    var formatPrice: String = ""

    @SerialName("original_price")
    var originalPrice: String = ""

    @SerialName("discount_rate")
    var discountRate: Int = 0
}
