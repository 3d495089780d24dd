/*
 * Models a payment method decoded from JSON, where the "method" key picks the subclass: "stripe"
 * gives STRIPE.NEW, "stripe_card" gives STRIPE.CARD, and any other value falls back to DEFAULT
 * through the companion's serializers module. Shared fields sit on the sealed base, so every
 * subclass carries them.
 */
package com.taptap.payment.sdk.net.bean

import com.stripe.android.model.CardParams
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

@JsonClassDiscriminator("method")
@Serializable
sealed class METHOD {

    /**
     * Reading any lateinit field before it has been assigned throws.
     */
    lateinit var provider: String


    lateinit var method: String


    @SerialName("is_generic")
    var isGeneric: Boolean = false


    @SerialName("auth_code_field")
    var authCodeField: String? = null


    lateinit var text: String


    var icon: String? = null


    var activated = true


    @SerialName("can_refund")
    var canRefund: Boolean = true


    var price: PRICE = PRICE()


    lateinit var type: TYPE


    @Serializable
    enum class TYPE {
        AUTO_DEBIT, AUTO_DEBIT_ADD, CHECKOUT_PAYMENT
    }


    @Serializable

    class DEFAULT() : METHOD()

    @SerialName("method_hash")
    var methodHash: String? = null

    class STRIPE {
        @Serializable
        @SerialName("stripe")
        class NEW() : METHOD() {
            /**
             * Transient keeps the card params out of JSON in both directions, so they exist only
             * in memory after code sets them.
             */
            @kotlinx.serialization.Transient
            var params:CardParams?=null
        }

        @Serializable
        @SerialName("stripe_card")
        class CARD() : METHOD() {
            lateinit var params:PARAMS
            @Serializable
            class PARAMS{
               /**
                * Reads the JSON key payment_method_id into id, which stays null when that key is
                * absent.
                */
               @SerialName("payment_method_id") var id:String?=null
            }
        }
    }

    companion object {
        // Unknown discriminator values fall back to DEFAULT
        val serializersModule: SerializersModule = SerializersModule {
            polymorphic(METHOD::class) {
                // A discriminator value with no registered subclass decodes as DEFAULT instead of
                // failing, but only when the Json instance is built with this module.
                defaultDeserializer { DEFAULT.serializer() }
            }
        }
    }


}
