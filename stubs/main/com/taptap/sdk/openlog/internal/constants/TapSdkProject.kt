// Stand-in for the TapTap openlog module's TapSdkProject (tap-openlog, not served): the SDK projects that
// may obtain an openlog reporter, by the name they ask with.
package com.taptap.sdk.openlog.internal.constants

enum class TapSdkProject(val value: String) {
    CORE("TapSDKCore"),
    PAYMENT("TapPayment")
}
