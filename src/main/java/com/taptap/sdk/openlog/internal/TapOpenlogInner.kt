/*
 * Builds openlog events and queues them. Init stores the client id, token and region once and then
 * flushes both queues. logInner hands each event to the executor of the business queue or the
 * technology queue. There a bean is built from the caller's properties plus the general and
 * dynamic properties and then added to that queue. Business beans carry caller properties as
 * top-level content, while technology beans nest them as one JSON string under "args".
 */
package com.taptap.sdk.openlog.internal

import android.annotation.SuppressLint

import androidx.annotation.WorkerThread

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.openlog.internal.bean.TapLog
import com.taptap.sdk.openlog.internal.bean.TapLogContent
import com.taptap.sdk.openlog.internal.log.TapLogStoreBean
import com.taptap.sdk.openlog.internal.log.business.TapLogBusinessQueue
import com.taptap.sdk.openlog.internal.log.technology.TapLogTechnologyQueue

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
internal object TapOpenlogInner {

    private const val TAG = "TapTapOpenlog"
    /**
     * Makes init take effect once; a later call with other credentials is ignored.
     */
    private val initialized = AtomicBoolean(false)

    internal var regionType = 0
    internal var clientId: String = ""
    internal var clientToken: String = ""

    /**
     * Computed on the first event and then reused, so values such as the timezone are those at
     * that moment.
     */
    private val generalParameter by lazy {
        TapOpenlogParameterKit.obtainGeneralProperties(TapTapKit.getContext())
    }

    @Synchronized
    fun init(
        clientId: String,
        clientToken: String,
        regionType: Int
    ) {
        if (!initialized.compareAndSet(false, true)) return
        TapOpenlogInner.clientId = clientId
        TapOpenlogInner.clientToken = clientToken
        TapOpenlogInner.regionType = regionType

        // The queues are flushed only after the credentials and region are stored, so anything the
        // flush reads from this object sees the new values.
        TapLogBusinessQueue.flush()
        TapLogTechnologyQueue.flush()

        TapLogger.logd(
            TAG, "initialized\n" +
                    "clientId = $clientId, " +
                    "clientToken = ***, " +
                    "regionType = $regionType"
        )
    }

    fun isInitialized(): Boolean {
        return initialized.get()
    }

    internal fun logInner(
        eventType: TapOpenlogType,
        sdkProject: String,
        action: String,
        properties: Map<*, *>?
    ) {
        when (eventType) {
            TapOpenlogType.Business -> {
                // Building runs off the caller's thread, and exceptions are logged rather than
                // thrown back to the caller.
                TapLogBusinessQueue.singleThreadExecutor.execute {
                    try {
                        val bean = buildBusinessBean(sdkProject, action, properties)
                        TapLogBusinessQueue.add(bean)
                    } catch (e: Exception) {
                        TapLogger.loge(
                            TAG, error = e
                        )
                    }
                }
            }
            TapOpenlogType.Technology -> {
                TapLogTechnologyQueue.singleThreadExecutor.execute {
                    try {
                        val bean = buildTechnologyBean(sdkProject, action, properties)
                        TapLogTechnologyQueue.add(bean)
                    } catch (e: Exception) {
                        TapLogger.loge(
                            TAG, error = e
                        )
                    }
                }
            }
        }

    }

    @WorkerThread
    private fun buildBusinessBean(
        sdkProject: String,
        action: String,
        properties: Map<*, *>?
    ): TapLogStoreBean {
        val time = System.currentTimeMillis()
        // The log time is in whole seconds, for example 1700000000123 ms becomes 1700000000.
        val businessLog = TapLog((time / 1000).toInt())
        val map = mutableMapOf<String, Any?>()
        if (properties != null) {
            properties.entries.iterator()?.let {
                while (it.hasNext()) {
                    val entry = it.next()
                    val key = entry.key
                    val value = entry.value
                    // Only non-empty String keys with a null or String value pass, so an entry
                    // such as "level" to 3 is dropped.
                    if (key is String && key.isNotEmpty() && (value == null || value is String)) {
                        map[key] = value
                    }
                }
            }
        }
        // General, then dynamic, then action are written after the caller's entries, so a caller
        // key such as "gid" is overwritten.
        generalParameter.forEach {
            map[it.key] = it.value
        }
        TapOpenlogParameterKit.obtainDynamicProperties(
            TapTapKit.getContext(),
            sdkProject,
        ).forEach {
            map[it.key] = it.value
        }
        map["action"] = action
        // Every value is stored as String?; anything that is not a String would become null.
        map.forEach { (k, v) ->
            businessLog.content.add(
                TapLogContent(
                    k,
                    v as? String
                )
            )
        }
        return TapLogStoreBean(action, time, businessLog)
    }

    @WorkerThread
    private fun buildTechnologyBean(
        sdkProject: String,
        action: String,
        properties: Map<*, *>?
    ): TapLogStoreBean {
        val time = System.currentTimeMillis()
        val technologyLog = TapLog((time / 1000).toInt())
        val map = mutableMapOf<String, Any?>()
        // Caller properties go only into this JSON object, so they can never clash with the
        // general or dynamic keys.
        val args = JSONObject()
        if (properties != null) {
            properties.entries.iterator()?.let {
                while (it.hasNext()) {
                    val entry = it.next()
                    val key = entry.key
                    val value = entry.value
                    if (key is String && key.isNotEmpty() && (value == null || value is String)) {
                        // A null value makes org.json remove the key, so null properties are
                        // absent from args.
                        args.put(key, value)
                    }
                }
            }
        }
        generalParameter.forEach {
            map[it.key] = it.value
        }
        TapOpenlogParameterKit.obtainDynamicProperties(
            TapTapKit.getContext(),
            sdkProject,
        ).forEach {
            map[it.key] = it.value
        }
        map["action"] = action
        map.forEach { (k, v) ->
            technologyLog.content.add(
                TapLogContent(
                    k,
                    v as? String
                )
            )
        }
        // Args is appended after all other entries as a single serialized string, for example
        // {"code":"500"}.
        technologyLog.content.add(
            TapLogContent(
                "args",
                args.toString()
            )
        )
        return TapLogStoreBean(action, time, technologyLog)
    }

}
