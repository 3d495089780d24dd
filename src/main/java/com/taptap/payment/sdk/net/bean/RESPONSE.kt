/*
 * Models a response envelope that is either a success holding a typed payload or a failure holding
 * an ERROR. Decoding goes through the nested Serializer, which reads the JSON "success" field
 * first and then hands the whole object to the matching subclass serializer. The companion builds
 * that Serializer for a reified payload type.
 */
package com.taptap.payment.sdk.net.bean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
sealed class RESPONSE<T>() {
    lateinit var success: String

    @Serializable
    data class FAILED(var data: ERROR) : RESPONSE<ERROR>()


    @Serializable
    data class SUCCESS<T>(var data: T) : RESPONSE<T>()


    // Chooses SUCCESS or FAILED from the boolean "success" field of the JSON object.
    class Serializer<T>(
        private val serializer: KSerializer<T>
    ) : JsonContentPolymorphicSerializer<RESPONSE<*>>(RESPONSE::class) {
        override fun selectDeserializer(element: JsonElement): KSerializer<out RESPONSE<*>> {
            // A missing key, or a value that is neither true nor false, makes decoding fail.
            return when (element.jsonObject["success"]?.jsonPrimitive?.booleanOrNull) {
                // The given payload serializer is used only on this branch, because FAILED always
                // decodes its data as ERROR.
                true -> SUCCESS.serializer(serializer)
                false -> FAILED.serializer()
                else -> throw SerializationException("RESPONSE data structure is invalid")
            }
        }
    }

    companion object {
        // Builds the content-based serializer for a payload type known at the call site.
        inline fun <reified T> serializer(): Serializer<T> =
            Serializer(kotlinx.serialization.serializer<T>())
    }
}
