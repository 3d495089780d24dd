// Stand-in for the TapTap openlog module's TapOpenlogImpl (tap-openlog, not served): the reporter handed
// to one SDK project; each log goes to the project's TapOpenlogInner queues.
package com.taptap.sdk.openlog.internal.service

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.TapOpenlogType

internal class TapOpenlogImpl(private val project: String) : ITapOpenlog {
    override fun reportBusinessLog(action: String, properties: Map<String, String?>) {
        TapOpenlogInner.logInner(TapOpenlogType.Business, project, action, properties)
    }

    override fun reportTechnicalLog(action: String, properties: Map<String, String?>) {
        TapOpenlogInner.logInner(TapOpenlogType.Technology, project, action, properties)
    }
}
