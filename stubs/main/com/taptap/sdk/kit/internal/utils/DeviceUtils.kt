// Stand-in for the TapTap kit's DeviceUtils (tap-kit, not served): device facts the SDK reports, read
// from android.os.Build, the package manager, the window, memory and storage.
package com.taptap.sdk.kit.internal.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import java.io.File

object DeviceUtils {
    @JvmStatic fun getDeviceBrand(): String = Build.BRAND ?: ""
    @JvmStatic fun getDeviceModel(): String = Build.MODEL ?: ""
    @JvmStatic fun getManufacturer(): String = Build.MANUFACTURER ?: ""
    @JvmStatic fun getModel(): String = Build.MODEL ?: ""
    @JvmStatic fun getOS(): String = Build.VERSION.RELEASE ?: ""
    @JvmStatic fun getPlatform(): String = "Android"
    @JvmStatic fun getOSType(): String = "android"
    @JvmStatic fun getCPUAbi(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    @JvmStatic fun getCpuABIS(): String = Build.SUPPORTED_ABIS.joinToString(",")
    @JvmStatic fun getCPUHardware(): String = Build.HARDWARE ?: ""

    /** The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE. */
    @JvmStatic
    fun getCpuInfo(): String = runCatching {
        File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Hardware") }?.substringAfter(":")?.trim()
    }.getOrNull() ?: getCPUHardware()

    /** [width, height] of the display in pixels. */
    @JvmStatic
    fun getDeviceSize(context: Context?): IntArray {
        val metrics = (context ?: return intArrayOf(0, 0)).resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getPackageVersion(context: Context): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: ""

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getPackageVersionCode(context: Context): Long = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    }.getOrDefault(0L)

    @JvmStatic
    fun getCarrier(context: Context): String = runCatching {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
    }.getOrNull() ?: ""

    /** Not readable by apps on current Android; "" as the platform answers. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getIMEI(context: Context): String = ""

    private fun memoryInfo(context: Context) = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    @JvmStatic fun getRemainingRamSize(context: Context): Long = runCatching { memoryInfo(context).availMem }.getOrDefault(0L)
    @JvmStatic fun getDeviceTotalRam(context: Context): Long = runCatching { memoryInfo(context).totalMem }.getOrDefault(0L)

    @JvmStatic
    fun getRemainingRomSize(): Long = runCatching {
        StatFs(Environment.getDataDirectory().path).availableBytes
    }.getOrDefault(0L)

    @JvmStatic
    fun getDeviceTotalRom(context: Context): Long = runCatching {
        StatFs(Environment.getDataDirectory().path).totalBytes
    }.getOrDefault(0L)

    /** True when the app runs inside another app's virtual space (its data dir is not its own). */
    @JvmStatic
    fun isRunInSandbox(): Boolean = runCatching {
        val dataDir = com.taptap.sdk.kit.internal.TapTapKit.getContext().applicationInfo.dataDir ?: return false
        !dataDir.contains(com.taptap.sdk.kit.internal.TapTapKit.getContext().packageName)
    }.getOrDefault(false)

    /** True on a cloud-phone or emulator build. */
    @JvmStatic
    fun isRunInCloud(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") || Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu")
}
