/*
 * Declares the JSON shapes for authorizing an order: a request naming the goods, environment and
 * region, and a response carrying the order's price, tokens, state and a typed params payload. The
 * response extends PURCHASE, so its state field uses PURCHASE.State.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

class ORDERS {

    class AUTHORIZE {

        /**
         * The platform field falls back to "google" when the caller passes no value.
         */
        @Serializable
        class REQUEST(
            @SerialName("goods_open_id") val goodsOpenId: String,
            @SerialName("platform") val platform: String = "google",
            @SerialName("env") val env: String,
            @SerialName("region") val region: REGION,
        )

        @Serializable
        class RESPONSE<T>(
            @SerialName("goods_open_id") val goodsOpenId: String,
            @SerialName("quantity") var quantity: Int = 0,
            @SerialName("extra") var extra: String? = null,
            @SerialName("price") val price: PRICE,
            @SerialName("order_id") val orderId: String,
            @SerialName("order_token") var orderToken: String? = null,
            @SerialName("purchase_token") var purchaseToken: String? = null,
            @JsonNames("status")
            @SerialName("state") var state: PURCHASE.State = PURCHASE.State.values().first(),
            @SerialName("client_id") val clientId: String,
            @SerialName("open_id") val openId: String,
            @SerialName("region") val region: REGION,
            @SerialName("params") var params: T? = null,
        ) : PURCHASE() {

            class PARAMS {

                @Serializable
                class GENERIC {
                    var error: String? = null

                    /**
                     * The JSON key "msg" maps to message.
                     */
                    @SerialName("msg")
                    var message: String? = null
                }

                @Serializable
                class STRIPE {
                    var error: String? = null

                    @SerialName("msg")
                    var message: String? = null
                }
            }
        }
    }

}
