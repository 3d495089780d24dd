package com.calvero.common.utils

import android.app.Activity

/**
 * Window set-up of the SDK's own screens over the full-screen game: the SDK language on the
 * activity's resources, hidden system bars, the device density.
 */
object WindowUtils {

    /** Called when an SDK screen is created and when its configuration changes. */
    @JvmStatic
    fun setupWindow(activity: Activity) {
        LanguageUtil.updateApplicationLocale(activity)
        DeviceUtils2.applyDensity(activity)
        DeviceUtils2.hideSystemUi(activity)
    }

    /** Called before an AlertDialog is built, so its texts come in the SDK language. */
    @JvmStatic
    fun prepareDialog(activity: Activity) {
        LanguageUtil.updateApplicationLocale(activity)
    }
}
