/*
 * Keeps analytics events in a persisted TapDataStore and uploads them in batches as one JSON POST
 * to a host chosen by region. add stores each event. When 50 or more have accumulated, it flushes
 * at once on the calling thread; otherwise it arms one delayed flush 15 seconds out. flushAndWait
 * takes the pending events from the store and sends them. It then calls clearInFlightAndStats to
 * either restore them for a retry or drop them. Delayed and immediate rescheduled flushes, and
 * flush(), run on one single-thread executor.
 */
package com.taptap.sdk.core.internal.event

import android.net.Uri
import androidx.annotation.WorkerThread
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.uitl.TapOpenlogHelper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.net.TapHttpRequest
import com.taptap.sdk.kit.internal.store.TapDataStore
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

object TapEventQueue {

    private const val TAG = "TapEventQueue"

    private const val URL_PATH = "v2/batch"

    private const val HOST_CN = "e.tapdb.net"

    private const val HOST_IO = "e.tapdb.ap-sg.tapapis.com"

    private const val FLUSH_PERIOD_IN_SECONDS = 15

    private const val NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER = 50

    private const val CONNECT_TIMEOUT = 5000

    private const val READ_TIMEOUT = 5000

    /**
     * Holds the pending delayed flush. add and the post-send path schedule a new flush only while
     * this is null.
     */
    private var scheduledFuture: ScheduledFuture<*>? = null

    private val flushRunnable = Runnable {
        // The handle is cleared before flushing, so events added during this flush can arm a fresh
        // delayed flush.
        scheduledFuture = null
        flushAndWait()
    }

    /**
     * A single worker thread runs scheduled flushes one after another. Threads are named with a
     * counter starting at 1.
     */
    @JvmStatic
    internal val singleThreadExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(object :
        ThreadFactory {
        private val mCount: AtomicInteger = AtomicInteger(1)
        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "TapEventLoggerTask #" + mCount.getAndIncrement())
        }
    })

    /**
     * The store is created on first access, so TapTapKit.getContext() must be usable by the first
     * add or flush.
     */
    private val store by lazy {
        TapDataStore<TapEventBean>(
            TapTapKit.getContext(),
            "TapEvent_persistedData",
            1000,
            10 * 1024 * 1024L
        )
    }

    @JvmStatic
    @WorkerThread
    fun add(event: TapEventBean) {
        // For example, with 49 events accumulated, the 50th add flushes on the caller's thread.
        // With fewer, the first add arms a 15-second flush and later adds reuse it.
        store.addData(event)
        if (store.getAccumulatedDataCount() >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER) {
            flushAndWait()
        } else {
            if (scheduledFuture == null) {
                scheduledFuture = singleThreadExecutor.schedule(
                    flushRunnable,
                    (FLUSH_PERIOD_IN_SECONDS).toLong(), TimeUnit.SECONDS
                )
            }
        }
    }

    @JvmStatic
    @WorkerThread
    fun flushAndWait() {
        TapLogger.logd(TAG, "flushAndWait start")
        // Past the empty check, the send path and the catch block both finish with
        // clearInFlightAndStats, which decides what happens to these events.
        val reportedEvents = store.obtainData()
        if (reportedEvents.isEmpty()) {
            TapLogger.logd(TAG, "reportedEvents.isEmpty() , flushAndWait end")
            return
        }

        TapLogger.logi("TapTapSdk", "TapEvent flush events start")
        // One UUID links the execute, success and failure technical logs for this request.
        val reportUUID = UUID.randomUUID().toString()
        val host = getHost();
        val url: String = Uri.Builder().scheme("https")
            .authority(host)
            .path(URL_PATH).toString()
        val requestParams = JSONObject()
        // The body has the form {"data": [properties of each event]}.
        val jsonArray = JSONArray()
        reportedEvents.forEach {
            jsonArray.put(it.getProperties())
        }
        requestParams.put("data", jsonArray)
        TapOpenlogHelper.reportTechnicalLog(eventName = "core__http_execute") {
            mapOf(
                "url" to url,
                "method" to "POST",
                "requestUUID" to reportUUID
            )
        }
        try {
            TapLogger.logd(
                TAG,
                "request[POST][$url] start reportedEvents.size = ${reportedEvents.size}"
            )
            val tapHttpResponse = TapHttpRequest.post(url)
                .header("Content-Type", "application/json")
                .readTimeout(READ_TIMEOUT)
                .connectTimeout(CONNECT_TIMEOUT)
            tapHttpResponse.send(requestParams.toString().toByteArray(Charsets.UTF_8))

            val ok = tapHttpResponse.ok()
            val code = tapHttpResponse.code()
            if (ok) {
                TapLogger.logi(
                    "TapTapSdk",
                    "TapEvent flush events success , Detailed event parameters are below ↓ ↓ ↓"
                )
                reportedEvents.forEach {
                    TapLogger.logi("TapTapSdk", "\n${it.getProperties()}")
                }

                TapOpenlogHelper.reportTechnicalLog(eventName = "core__http_successful") {
                    mapOf(
                        "requestUUID" to reportUUID,
                        "code" to code.toString(),
                        "url" to url
                    )
                }
            } else {
                TapOpenlogHelper.reportTechnicalLog(eventName = "core__http_failure") {
                    mapOf(
                        "requestUUID" to reportUUID,
                        "code" to code.toString(),
                        "url" to url,
                        "responseBody" to tapHttpResponse.body()
                    )
                }
            }

            // A response that is ok is dropped here. A response that is not ok but is a badRequest
            // is dropped too. Any other non-ok response restores the events, so the next flush
            // sends them again.
            if (!ok && !tapHttpResponse.badRequest()) {
                // Keep events to be retried later in memory.
                store.clearInFlightAndStats(restoreAccumulatedEvents = true)
                TapLogger.loge(
                    message = "TapTapSdk report failure, Wait for the next event and try again."
                )
            } else {
                // Destroy events that were successfully flushed or have been otherwise discarded.
                store.clearInFlightAndStats(restoreAccumulatedEvents = false)

                // If unsent events accumulated remaining after adding these in-flight events, schedule another flush.
                TapLogger.logd(
                    TAG,
                    "request success, accumulatedEventCount = ${store.getAccumulatedDataCount()}"
                )
                // Events added while the request was in flight may already number 50 or more. In
                // that case an immediate flush is queued on the executor, unless one is already
                // pending.
                if (store.getAccumulatedDataCount() >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER && scheduledFuture == null) {
                    scheduledFuture = singleThreadExecutor.schedule(
                        flushRunnable,
                        0,
                        TimeUnit.SECONDS
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from building, sending or reading the response restores the events,
            // the same as a retryable failed response.
            TapLogger.loge(
                message = "TapTapSdk report failure, Wait for the next event and try again.",
                throwable = e
            )
            store.clearInFlightAndStats(restoreAccumulatedEvents = true)
            TapOpenlogHelper.reportTechnicalLog(eventName = "core__http_failure") {
                mapOf(
                    "requestUUID" to reportUUID,
                    "url" to url,
                    "throwable" to e.message
                )
            }
        }
    }

    /**
     * This is the non-blocking form: it queues flushAndWait on the executor and returns at once.
     */
    internal fun flush() {
        singleThreadExecutor.execute {
            flushAndWait()
        }
    }

    private fun getHost(): String {
        val sdkOptions = TapTapSdkInner.sdkOptions;
        // Only region 1 selects HOST_IO. Region 0 and every other value fall back to HOST_CN.
        return if (sdkOptions.region == 0) {
            HOST_CN
        } else if (sdkOptions.region == 1) {
            HOST_IO
        } else {
            HOST_CN
        }
    }
}
