/*
 * Buffers log records in a persisted per-tag store and uploads them in batches over HTTPS. Once
 * the SDK is initialized, add() stores a record and then either uploads at once when 50 or more
 * are pending or schedules one upload 15 seconds later on a single-thread executor. flushAndWait()
 * takes a batch from the store. report() encodes it as protobuf, compresses it with LZ4, signs it
 * with HMAC-SHA1 and POSTs it, and the store is then told how the batch ended. Subclasses supply
 * the host, path and tag.
 */
package com.taptap.sdk.openlog.internal.log

import android.net.Uri
import android.text.TextUtils
import android.util.Base64

import androidx.annotation.WorkerThread

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.store.TapDataStore
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.bean.TapLogGroup

import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf

import net.jpountz.lz4.LZ4Factory

internal abstract class BaseTapLogQueue {

  abstract val host: String

  abstract val urlPath: String

  abstract val tag: String

  /**
   * Lazy, so the context is first read on use. The file name comes from tag, so each subclass has
   * its own store, capped at 1000 records with maxFlushCount 1024*1024*10 = 10,485,760.
   */
  private val store by lazy {
    TapDataStore<TapLogStoreBean>(
      TapTapKit.context,
      "${tag}_persistedData",
      maxDataCount = 1000,
      maxFlushCount = 1024 * 1024 * 10L
    )
  }

  /**
   * Clears scheduledFuture before flushing, so that add() or flushAndWait() can schedule a fresh
   * run while this one works.
   */
  private val flushRunnable = Runnable {
    scheduledFuture = null
    flushAndWait()
  }

  /**
   * One worker thread runs every scheduled and explicit flush in turn. Threads are named from tag
   * plus a counter starting at 1.
   */
  internal val singleThreadExecutor: ScheduledExecutorService =
    Executors
      .newSingleThreadScheduledExecutor(object : ThreadFactory {
        private val count = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
          return Thread(
            r,
            "${tag}Task #${count.getAndIncrement()}"
          )
        }
      })

  @WorkerThread
  fun add(data: TapLogStoreBean) {
    this.store.addData(data)
    // Before initialization, records only accumulate: nothing is sent or scheduled until a later
    // add() or flush().
    if (TapOpenlogInner.isInitialized()) {
      // At 50 or more pending records, the upload runs on the caller's thread. Otherwise at most
      // one delayed flush is kept pending.
      if (this.store.accumulatedDataCount >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER) {
        flushAndWait()
      } else if (this.scheduledFuture == null) {
        scheduledFuture =
          singleThreadExecutor.schedule(
            flushRunnable,
            FLUSH_PERIOD_IN_SECONDS.toLong(),
            TimeUnit.SECONDS
          )
      }
    }
  }

  private var scheduledFuture: ScheduledFuture<*>? = null

  internal fun flush() {
    TapLogger.logd(tag, "flush")
    // Queues the upload behind any task already on the executor, so the caller does not wait for
    // the network.
    singleThreadExecutor.execute {
      flushAndWait()
    }
  }

  @WorkerThread
  protected fun flushAndWait() {
    val list = this.store.obtainData()
    // An empty store means there is nothing to send and no in-flight state to clear.
    if (list.isEmpty()) {
      return
    }
    try {
      val success = report(list)
      if (success) {
        // On success, if 50 or more records are still pending, an immediate follow-up run is
        // queued, so a backlog drains batch by batch.
        this.store.clearInFlightAndStats(false)
        if (this.store.accumulatedDataCount >= NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER) {
          if (this.scheduledFuture == null) {
            this.scheduledFuture =
              singleThreadExecutor.schedule(flushRunnable, 0, TimeUnit.SECONDS)
          }
        }
      } else {
        TapLogger.logd(tag, "report failure\n$list")
        // Both failure paths pass true and the success path passes false, so the store can tell
        // the outcomes apart.
        this.store.clearInFlightAndStats(true)
      }
    } catch (e: Exception) {
      TapLogger.logd(tag, "report failure", e)
      this.store.clearInFlightAndStats(true)
    }
  }

  @WorkerThread
  @Throws(Exception::class)
  protected fun report(data:List<TapLogStoreBean>): Boolean {
    TapLogger.logd(tag, "report start ${data.size} logs")

    val targetUrl = Uri.Builder().scheme("https")
      .authority(host)
      .path(urlPath)
      .appendQueryParameter("client_id", TapOpenlogInner.clientId)
      .toString()

    val group = TapLogGroup()
    group.logs.addAll(
      data.map { it.log }
    )

    // byteArray is the raw protobuf, and only its size is sent, as x-log-bodyrawsize. The MD5 and
    // the request body both use the LZ4 output.
    val byteArray = ProtoBuf.encodeToByteArray<TapLogGroup>(group)
    val compressedDataArray = try {
      val lz4Factory = LZ4Factory.fastestJavaInstance()
      val lz4Compressor = lz4Factory.fastCompressor()
      lz4Compressor.compress(byteArray)
    } catch (e: Exception) {
      e.printStackTrace()
      // A compression error returns false instead of throwing, so flushAndWait takes the plain
      // failure path.
      return false
    }

    val http = URL(targetUrl).openConnection() as HttpURLConnection
    http.run {
      doOutput = true
      requestMethod = "POST"
      connectTimeout = 10 * 1000
      readTimeout = 10 * 1000
      useCaches = false
    }
    val map = mutableMapOf<String, String>()
    map["User-Agent"] = PlatformXUA.getTrackUA()
    map["Accept"] = "*/*"
    map["Content-Type"] = "application/x-protobuf"
    map["x-log-apiversion"] = "0.6.0"
    map["x-log-compresstype"] = "lz4"
    map["x-log-signaturemethod"] = "hmac-sha1"
    map["x-log-timestamp"] = System.currentTimeMillis().toString()
    //数据体MD5值
    val md5 = MessageDigest.getInstance("MD5")
    // Each byte becomes two uppercase hex digits, so the 16-byte digest yields 32 characters.
    val md5Result =
      md5.digest(compressedDataArray).joinToString("") { "%02X".format(it) }
    map["Content-MD5"] = md5Result

    map["x-log-bodyrawsize"] = byteArray.size.toString()
    //排序的map
    val sortedMap =
      map.keys.filter { key -> key.startsWith("x-log") }.sortedBy { item -> item }

    val method = "POST"
    val uri = http.url.path
    val sortedKeyValue = sortedMap
      .joinToString("\n") { key: String -> "$key:${map[key]}" }

    // Joins the method, MD5, content type, sorted key:value lines and URL path with newlines. The
    // query string is not signed.
    val toSignMessage =
      "$method\n${md5Result}\napplication/x-protobuf\n$sortedKeyValue\n$uri"

    //hmac-sha1 加密参数拼接
    val sha1_HMAC = Mac.getInstance("HmacSHA1")
    val clientToken = TapOpenlogInner.clientToken
    if (!TextUtils.isEmpty(clientToken)) {
      val secret_key = SecretKeySpec(clientToken.toByteArray(), "HmacSHA1")
      sha1_HMAC.init(secret_key)
    }
    val hash = sha1_HMAC.doFinal(toSignMessage.toByteArray())
    // NO_WRAP keeps the Base64 text on one line, so no newline ends up in the Authorization
    // header.
    val base64Result = Base64.encodeToString(hash, Base64.NO_WRAP)

    val authorization = "LOG ${TapOpenlogInner.clientId}:$base64Result"
    map["Authorization"] = authorization
    map.keys.forEach { k ->
      http.addRequestProperty(k, map[k])
    }

    // disconnect runs in finally, even if writing or reading the status throws. The exception
    // still reaches flushAndWait.
    val responseCode: Int = try {
      http.outputStream.use { os ->
        os.write(compressedDataArray)
        os.flush()
      }
      http.responseCode
    } finally {
      http.disconnect()
    }
    // Only a 2xx status counts as success. Anything else, including redirects, is reported as a
    // failure.
    return responseCode in 200..299
  }

  companion object {
    /**
     * The delay before a scheduled flush. The companion constant below is the pending count at
     * which add() and flushAndWait() flush immediately.
     */
    private const val FLUSH_PERIOD_IN_SECONDS = 15

    private const val NUM_LOG_EVENTS_TO_TRY_TO_FLUSH_AFTER = 50
  }
}
