/*
 * Json builder hook for order creation; it only turns on lenient parsing.
 */
package com.taptap.payment.sdk.net

import kotlinx.serialization.json.JsonBuilder

internal object PaymentNetOrdersCreateJsonConfig: (JsonBuilder) -> Unit {
    override operator fun invoke(json: JsonBuilder) {
        json.isLenient = true
    }
}
