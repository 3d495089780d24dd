// Stand-in for the TapTap openlog module's TapOpenlogType (tap-openlog, not served): which queue a log
// goes to.
package com.taptap.sdk.openlog.internal

internal enum class TapOpenlogType {
    Business,
    Technology
}
