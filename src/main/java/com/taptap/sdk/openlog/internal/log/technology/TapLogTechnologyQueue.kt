/*
 * Sets up the shared log upload queue for technical logs, which go to their own upload path, with
 * the host picked from TapOpenlogInner's region.
 */
package com.taptap.sdk.openlog.internal.log.technology

import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.log.BaseTapLogQueue

internal object TapLogTechnologyQueue : BaseTapLogQueue() {
    override val tag = "TapLogTechnology"

    override val urlPath = "putrecords/tds/tapsdk-apm"

    /**
     * The region is looked up on each read; 1 maps to HOST_IO, and 0 or any unknown value, such as
     * 5, falls back to HOST_CN.
     */
    override val host: String get() {
        return when (TapOpenlogInner.regionType) {
            0 -> HOST_CN
            1 -> HOST_IO
            else -> HOST_CN
        }
    }

    private const val HOST_CN = "logs.region-one.example"
    private const val HOST_IO = "logs.region-two.example"
    private const val HOST_RND = "logs.staging.example"
}
