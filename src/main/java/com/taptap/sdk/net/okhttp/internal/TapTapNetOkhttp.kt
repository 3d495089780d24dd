/*
 * Keeps process-wide settings for this network layer: an Android context, client id, client token
 * and region type. init sets them, and other code reads them afterwards; the signing interceptor,
 * for example, uses clientToken as its HMAC key.
 */
package com.taptap.sdk.net.okhttp.internal

import android.annotation.SuppressLint
import android.content.Context
import com.taptap.sdk.kit.internal.TapLogger
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("StaticFieldLeak")
object TapTapNetOkhttp {
    private const val TAG = "TapTapNetOkhttp"
    private val initialized = AtomicBoolean(false)
    internal lateinit var context: Context
    internal var clientId = ""
    internal var clientToken = ""
    internal var regionType = 0

    @Synchronized
    fun init(context: Context, clientId: String, clientToken: String, regionType: Int) {
        // compareAndSet lets only the first call take effect, and later calls with different
        // values are silently ignored.
        if (initialized.compareAndSet(false, true)) {
            this.context = context
            this.clientId = clientId
            this.clientToken = clientToken
            this.regionType = regionType
            TapLogger.logd(
                "TapTapNetOkhttp",
                "initialized\nclientId = $clientId, regionType = $regionType"
            )
        }
    }
}
