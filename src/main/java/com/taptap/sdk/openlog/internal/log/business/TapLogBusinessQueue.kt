/*
 * Sets up the shared log upload queue for business logs by giving it a tag, an upload path and a
 * host chosen from the region stored in TapOpenlogInner.
 */
package com.taptap.sdk.openlog.internal.log.business

import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.log.BaseTapLogQueue

internal object TapLogBusinessQueue : BaseTapLogQueue() {
    override val tag = "TapLogBusiness"

    override val urlPath = "putrecords/tds/tapsdk"

    /**
     * The region is read on every access, so a later region change applies here too; regionType 1
     * selects HOST_IO, while 0 or any other value, such as 2, gives HOST_CN.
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
