/*
 * Lets the okhttp module send logs to the openlog service when one is registered. The ITapOpenlog
 * instance is looked up once by name and cached. Each report builds its properties from a block,
 * uses an empty map if the block throws, and is dropped silently when no openlog instance was
 * found.
 */
package com.taptap.sdk.net.okhttp.internal.uitl

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

object TapOpenlogHelper {
    private const val TAG = "TapOpenlogHelper-net.okhttp"

    /**
     * The lookup runs on first use only; if the service is missing or the result is not an
     * ITapOpenlog, the cached value stays null for the life of the process.
     */
    private val openlog by lazy {
        TapTapServices.find("TapTapOpenlog")
            ?.execute(TapTapKit.getContext(), "obtainOpenlog", mapOf("project" to "TapSDKCore")) as? ITapOpenlog
    }

    fun reportBusinessLog(action: String, block: () -> Map<String, String?>) {
        val props = try {
            block()
        } catch (e: Exception) {
            TapLogger.logd(TAG, e)
            mapOf<String, String?>()
        }
        openlog?.reportBusinessLog(action, props)
    }

    fun reportTechnicalLog(action: String, block: () -> Map<String, String?>) {
        val props = try {
            block()
        } catch (e: Exception) {
            TapLogger.logd(TAG, e)
            mapOf<String, String?>()
        }
        // Technical actions get a "core__" prefix, so "request" is sent as "core__request", while
        // business actions are sent unchanged.
        openlog?.reportTechnicalLog("core__$action", props)
    }
}
