/*
 * Holds the host, path, method, optional JSON params and backoff for one call, plus a random
 * request UUID.
 */
package com.taptap.sdk.net.okhttp.internal

import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import java.util.UUID
import org.json.JSONObject

internal data class TapRequest(
    val host: String,
    val path: String,
    val method: String,
    val params: JSONObject?,
    val backoff: TapBackOff,
    val requestUUID: String = UUID.randomUUID().toString(),
    var trackUrl: String? = null
)
