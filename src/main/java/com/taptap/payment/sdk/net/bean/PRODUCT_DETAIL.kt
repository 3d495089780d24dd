/*
 * Defines a serializable product record from the payment network and maps it onto the public
 * ProductDetails type. A nested query pair models the request, whose product ids travel as one
 * comma-joined string, and the response, which holds the found products and the ids that were
 * unavailable. Each item decoded into RESPONSE.list can be turned into ProductDetails through
 * to().
 */
package com.taptap.payment.sdk.net.bean

import com.taptap.payment.api.bean.ProductDetails
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
class PRODUCT_DETAIL {
    @SerialName("type")
    lateinit var type: String
    var id: String? = null
    var name: String? = null
    var description: String? = null
    /**
     * Makes price mandatory in input and always written on output, even when it equals the default
     * PRICE().
     */
    @Required
    @SerialName("price")
    var price: PRICE = PRICE()
    @SerialName("region_id")
    var regionId: String? = null

    /**
     * The three price fields are wrapped into a one-time-purchase offer placed between name and
     * description.
     */
    fun to(): ProductDetails {
        return ProductDetails(
            type,
            id,
            name,
            ProductDetails.OneTimePurchaseOfferDetails(
                price.formatPrice,
                price.amount,
                price.currency
            ),
            description,
            regionId
        )
    }

    class QUERY {
        @Serializable
        class REQUEST {
            @SerialName("product_ids")
            @Serializable(with = Serializer::class)
            lateinit var ids: List<String>
            @SerialName("client_id")
            lateinit var clientId: String
            @SerialName("open_id")
            var openUserId: String? = null

            // Sends the id list as a single comma-separated string.
            class Serializer : KSerializer<List<String>> {
                override val descriptor: SerialDescriptor =
                    PrimitiveSerialDescriptor(REQUEST::class.qualifiedName ?: "", PrimitiveKind.STRING)

                override fun deserialize(decoder: Decoder): List<String> {
                    // "a,b" gives [a, b]; an empty string gives [""], not an empty list.
                    return decoder.decodeString().split(",")
                }

                override fun serialize(encoder: Encoder, value: List<String>) {
                    encoder.encodeString(value.joinToString(","))
                }

            }
        }

        @Serializable
        class RESPONSE {
            @SerialName("list")
            lateinit var list: List<PRODUCT_DETAIL>
            @SerialName("unavailable_product_ids")
            var unavailableProductIds: List<String>? = null
        }
    }
}
