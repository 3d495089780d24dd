// Stand-in for the TapTap kit's ITapOpenlog (tap-kit, not served): the openlog module's reporter for one
// SDK project (obtained from the "TapTapOpenlog" service).
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(action: String, properties: Map<String, String?>)

    fun reportTechnicalLog(action: String, properties: Map<String, String?>)
}
