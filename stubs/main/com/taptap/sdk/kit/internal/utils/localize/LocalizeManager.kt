// Stand-in for the TapTap kit's LocalizeManager (tap-kit, not served): the language the SDK shows and
// reports, taken from the device locale.
package com.taptap.sdk.kit.internal.utils.localize

import java.util.Locale

object LocalizeManager {
    @JvmStatic
    fun getPreferredLanguageString(): String = Locale.getDefault().toLanguageTag()
}
