// Stand-in for the TapTap kit's TapSignKit (tap-kit, not served): the app's signing certificate as an
// upper-case MD5 hex string, "" when the package has none.
package com.taptap.sdk.kit.internal.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object TapSignKit {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSign(context: Context): String = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val cert = info.signatures?.firstOrNull()?.toByteArray() ?: return ""
        MessageDigest.getInstance("MD5").digest(cert).joinToString("") { "%02X".format(it) }
    }.getOrDefault("")
}
