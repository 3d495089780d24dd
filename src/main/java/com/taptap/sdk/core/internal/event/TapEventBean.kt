/*
 * Holds one event: the public constructor gives each new event a random UUID and the current
 * wall-clock time, and swaps null properties for an empty JSONObject. Java serialization goes
 * through the nested proxy. writeReplace emits it with the properties as text, and the proxy's
 * readResolve rebuilds the bean through the private constructor, which parses that text again.
 * Events are ordered by timestamp.
 */
package com.taptap.sdk.core.internal.event

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.store.ITapData

import java.io.ObjectStreamException
import java.io.Serializable
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class TapEventBean : ITapData<TapEventBean> {
    private val eventType: String
    private val eventName: String?
    private val eventUUID: String
    private val timeMillis: Long
    private var properties: JSONObject

    /**
     * Each call makes a new identity, so two beans built from the same arguments still differ by
     * UUID and usually by time.
     */
    constructor(eventType: String, eventName: String?, properties: JSONObject?) {
        this.eventType = eventType
        this.eventName = eventName
        eventUUID = UUID.randomUUID().toString()
        timeMillis = System.currentTimeMillis()
        this.properties = properties ?: JSONObject()
    }

    private constructor(
        eventType: String,
        eventName: String?,
        eventUUID: String,
        timeMillis: Long,
        jsonString: String,
    ) {
        this.eventType = eventType
        this.eventName = eventName
        this.eventUUID = eventUUID
        this.timeMillis = timeMillis
        // Malformed JSON text does not fail deserialization. The properties fall back to an empty
        // object, and the error is only logged.
        properties = try {
            JSONObject(jsonString)
        } catch (e: Exception) {
            JSONObject()
                .also { TapLogger.logd(TAG, e) }
        }
    }

    // JSONObject is not serializable, so the bean is written through a proxy holding its JSON text
    @Throws(ObjectStreamException::class)
    private fun writeReplace(): Any {
        return SerializationProxy(
            eventType,
            eventName,
            eventUUID,
            timeMillis,
            properties.toString()
        )
    }

    /**
     * Returns only the properties JSON, without type, name, UUID or time.
     */
    override fun toString(): String {
        return properties.toString()
    }

    /**
     * Two events created in the same millisecond compare as 0 even though their UUIDs differ.
     */
    override operator fun compareTo(other: TapEventBean): Int {
        return timeMillis.compareTo(other.timeMillis)
    }

    fun getEventName(): String? {
        return eventName
    }

    fun getEventType(): String {
        return eventType
    }

    fun getEventUUID(): String {
        return eventUUID
    }

    fun getTimeMillis(): Long {
        return timeMillis
    }

    /**
     * Returns the live object, so a caller's edits change this bean's properties and what is later
     * serialized.
     */
    fun getProperties(): JSONObject {
        return properties
    }

    fun setProperties(properties: JSONObject) {
        this.properties = properties
    }

    @Keep
    class SerializationProxy(
        val eventType: String,
        val eventName: String?,
        val eventUUID: String,
        val timeMillis: Long,
        val jsonString: String,
    ) : Serializable {
        /**
         * Deserialization calls this in place of the proxy, so readers receive a TapEventBean
         * rather than the proxy.
         */
        @Throws(JSONException::class, ObjectStreamException::class)
        private fun readResolve(): Any {
            return TapEventBean(eventType, eventName, eventUUID, timeMillis, jsonString)
        }

        companion object {
            /**
             * Proxies that were serialized earlier read back only while this value stays
             * unchanged.
             */
            private const val serialVersionUID = 20230323002L
        }
    }

    companion object {
        private const val TAG = "TapEventBean"
    }
}
