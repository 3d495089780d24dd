// Stand-in for the TapTap gid module's TapOpenlogHelper (tap-gid, not served): reports the gid module's
// technical logs through the openlog service ("TapSDKCore" project), prefixed "gid__".
package com.taptap.sdk.gid.internal.util

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.kit.internal.service.TapTapServices

internal object TapOpenlogHelper {
    private val openlog by lazy {
        runCatching {
            TapTapServices.find(TapTapServices.SERVICE_OPENLOG)
                ?.execute(TapTapKit.getContext(), "obtainOpenlog", mapOf("project" to "TapSDKCore")) as? ITapOpenlog
        }.getOrNull()
    }

    fun reportTechnicalLog(action: String, properties: Map<String, String?> = emptyMap()) {
        openlog?.reportTechnicalLog("gid__$action", properties)
    }
}
