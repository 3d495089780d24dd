// Stand-in for the TapTap kit's OSUtil (tap-kit, not served): the vendor's own OS layer (MIUI, EMUI,
// ColorOS, Funtouch …) read from the system properties for the given brand; "" when there is none.
package com.taptap.sdk.kit.internal.utils

object OSUtil {
    private fun prop(key: String): String = runCatching {
        val c = Class.forName("android.os.SystemProperties")
        c.getMethod("get", String::class.java).invoke(null, key) as? String
    }.getOrNull() ?: ""

    private fun entry(brand: String?): Pair<String, String>? = when (brand?.lowercase()) {
        "xiaomi", "redmi" -> "MIUI" to "ro.miui.ui.version.name"
        "huawei", "honor" -> "EMUI" to "ro.build.version.emui"
        "oppo", "realme" -> "ColorOS" to "ro.build.version.opporom"
        "vivo" -> "Funtouch" to "ro.vivo.os.version"
        "meizu" -> "Flyme" to "ro.build.display.id"
        "oneplus" -> "OxygenOS" to "ro.rom.version"
        else -> null
    }

    @JvmStatic
    fun getCustomOS(brand: String?): String {
        val (name, key) = entry(brand) ?: return ""
        return if (prop(key).isNotEmpty()) name else ""
    }

    @JvmStatic
    fun getCustomOSVersion(brand: String?): String {
        val (_, key) = entry(brand) ?: return ""
        return prop(key)
    }
}
