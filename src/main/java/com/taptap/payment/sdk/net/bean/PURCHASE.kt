/*
 * Models a purchase order read from JSON, mapping snake_case keys onto properties and reading the
 * order status as an integer code through a custom enum serializer. to() turns a decoded instance
 * into the public Purchase type, reducing the status to a paid flag (1 or 0) and a completed
 * boolean.
 */
package com.taptap.payment.sdk.net.bean

import com.taptap.payment.api.bean.Purchase
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNames

@Serializable
open class PURCHASE {
    @SerialName("goods_open_id")
    lateinit var itemId: String
    var quantity: Int = 1
    var extra: String? = null
    lateinit var price: PRICE
    @SerialName("order_id")
    lateinit var id: String
    @SerialName("order_token")
    var orderToken: String? = null
    @SerialName("purchase_token")
    var purchaseToken: String? = null
    /**
     * Decoding accepts either "state" or "status" as the key; a missing key leaves UNKNOWN.
     */
    @JsonNames("status")
    var state: State = State.UNKNOWN

    @SerialName("client_id")
    lateinit var client: String
    @SerialName("open_id")
    lateinit var userOpenID: String
    lateinit var region: REGION

    /**
     * Reading the lateinit id or itemId before they are set throws. For example, COMPLETED yields
     * paid flag 0 and completed true, while PAID yields 1 and false.
     */
    fun to(): Purchase {
        return Purchase(
            extra,
            id,
            if (state == State.PAID) 1 else 0,
            itemId,
            quantity,
            orderToken,
            purchaseToken,
            state == State.COMPLETED
        )
    }

    @Serializable(with = State.Serializer::class)
    enum class State(val code: Int) {

        UNKNOWN(-1),
        PAYMENT_PENDING(2),
        PAID(3),
        COMPLETED(4),
        PAYMENT_TIMEOUT(5),
        REFUNDING(20),
        REFUNDED(21),
        REFUND_FAILED(22),
        REFUND_REJECTED(23);

        companion object {
            /**
             * Codes not listed, such as 1 or 24, fall back to UNKNOWN instead of failing decoding.
             */
            fun fromCode(code: Int): State = values().firstOrNull { it.code == code } ?: UNKNOWN
        }

        // Encodes the state as its numeric code; unknown codes decode to UNKNOWN.
        internal class Serializer : KSerializer<State> {
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor(State::class.qualifiedName ?: "", PrimitiveKind.INT)

            override fun deserialize(decoder: Decoder): State {
                return fromCode(decoder.decodeInt())
            }

            override fun serialize(encoder: Encoder, value: State) {
                // UNKNOWN encodes as -1, which decodes back to UNKNOWN.
                encoder.encodeInt(value.code)
            }
        }
    }
}
