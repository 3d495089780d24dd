// Stand-in for the TapTap kit's ITapTapOptions (tap-kit, not served): module-specific options passed to
// TapTapSdk.init; each names the module whose service it configures.
package com.taptap.sdk.kit

interface ITapTapOptions {
    val moduleName: String
}
