/*
 * Defines the request and response bodies for a product-details query, using
 * kotlinx.serialization. The request's optional id list is sent as a single comma-separated
 * "product_ids" string through a custom serializer. The response holds a list of PRODUCT_DETAIL.
 */
package com.taptap.payment.sdk.net.bean

import org.jetbrains.annotations.Nullable as Nullable2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class PRODUCT_DETAILS {
    class QUERY {
        @Serializable
        class REQUEST {
            @Serializable(Serializer::class)
            @SerialName("product_ids")
            @Nullable2
            var ids: List<String>? = null

            // Writes the id list as one comma-separated string and reads it back the same way.
            class Serializer : KSerializer<List<String>> {
                override val descriptor = PrimitiveSerialDescriptor(
                    REQUEST::class.qualifiedName ?: "",
                    PrimitiveKind.STRING
                )

                override fun serialize(encoder: Encoder, value: List<String>) {
                    // For example, ["a", "b"] is written as "a,b".
                    encoder.encodeString(value.joinToString(","))
                }

                override fun deserialize(decoder: Decoder): List<String> {
                    // For example, "a,b" is read back as ["a", "b"].
                    return decoder.decodeString().split(",")
                }
            }
        }

        @Serializable
        class RESPONSE {
            /**
             * This field has no default, so decoding needs "list". Reading it before it is
             * assigned throws UninitializedPropertyAccessException.
             */
            lateinit var list: List<PRODUCT_DETAIL>
        }
    }
}
