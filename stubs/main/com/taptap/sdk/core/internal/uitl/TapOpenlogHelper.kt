// Stand-in for the TapTap SDK's core TapOpenlogHelper (tap-core, not served): reports the core module's
// technical logs through the openlog service ("TapSDKCore" project); the caller gives the full action.
package com.taptap.sdk.core.internal.uitl

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

object TapOpenlogHelper {
    private const val TAG = "TapOpenlogHelper-core"

    private val openlog by lazy {
        TapTapServices.find(TapTapServices.SERVICE_OPENLOG)
            ?.execute(TapTapKit.getContext(), "obtainOpenlog", mapOf("project" to "TapSDKCore")) as? ITapOpenlog
    }

    fun reportTechnicalLog(eventName: String, block: () -> Map<String, String?> = { emptyMap() }) {
        val props = try {
            block()
        } catch (e: Exception) {
            TapLogger.logd(TAG, e)
            emptyMap()
        }
        openlog?.reportTechnicalLog(eventName, props)
    }
}
