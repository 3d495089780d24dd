// Stand-in for the TapTap kit's PlatformXUA (tap-kit, not served): the User-Agent the SDK sends to its
// own servers, "V=1&PN=TapSDK&VN=…&LANG=…&PLT=Android&UID=…&DV=…&MD=…&OSV=…".
package com.taptap.sdk.kit.internal.utils

import android.os.Build
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.localize.LocalizeManager

object PlatformXUA {
    private const val SDK_VERSION = "4.0.4"

    @JvmStatic
    fun getTrackUA(): String {
        val uid = runCatching { TapIdentifierUtil.getInstallUUID() }.getOrDefault("")
        return "V=1&PN=TapSDK&VN=$SDK_VERSION&LANG=${LocalizeManager.getPreferredLanguageString()}&PLT=Android" +
            "&UID=$uid&DV=${Build.BRAND}&MD=${Build.MODEL}&OSV=${Build.VERSION.RELEASE}"
    }
}
