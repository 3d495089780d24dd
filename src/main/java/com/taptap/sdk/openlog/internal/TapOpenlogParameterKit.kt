/*
 * Collects the app and device properties attached to openlog events. General properties describe
 * the install and the device, and TapOpenlogInner caches them after the first call. Dynamic
 * properties are rebuilt for each event and hold a fresh log id, a timestamp, identifiers, free
 * storage and network state. The session UUID is fixed for the process, so all events from one run
 * share it.
 */
package com.taptap.sdk.openlog.internal

import android.content.Context

import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.localize.LocalizeManager

import java.util.TimeZone
import java.util.UUID

object TapOpenlogParameterKit {

    private const val PARAM_PN = "TapSDK"
    private const val PARAM_TAPSDK_PROJECT = "TapSDKCore"
    /**
     * Generated once when the object is first used, so it serves as p_session_id for every event
     * in this process.
     */
    private val sessionUUID = UUID.randomUUID().toString()

    /**
     * 获取动态属性
     * @param context [Context] 上下文
     * @return [MutableMap] 动态属性的键值对
     */
    fun obtainDynamicProperties(
        context: Context,
        sdkProject: String
    ): MutableMap<String, String?> {
        val mapResult = mutableMapOf<String, String?>()
        mapResult.put("tapsdk_project", sdkProject)
        // A new UUID is made on each call, giving each event its own log id.
        mapResult.put("t_log_id", UUID.randomUUID().toString())
        // The timestamp is in milliseconds as a string, unlike the whole-second time on TapLog.
        mapResult.put("timestamp", System.currentTimeMillis().toString())
        // OAID is added only when the region type stored by TapOpenlogInner is 0, which is also
        // its value before init runs; for any other region the key is absent.
        if (TapOpenlogInner.regionType == 0) {
            mapResult.put("oaid", TapIdentifierUtil.getOAID())
        }
        // A missing GID becomes an empty string, while the other identifiers may stay null.
        mapResult.put("gid", TapIdentifierUtil.queryGID() ?: "")
        mapResult.put("rom", DeviceUtils.getRemainingRomSize().toString())
        mapResult.put("ram", DeviceUtils.getRemainingRamSize(context).toString())
        mapResult.put("open_id", TapIdentifierUtil.getOpenId())
        mapResult.put("network_type", NetworkUtil.getConnectedType(context))
        mapResult.put("mobile_type", NetworkUtil.getNetworkType(context))
        return mapResult
    }

    /**
     * 获取共享属性
     * @param context [Context] 上下文
     * @return [MutableMap] 共享属性的键值对
     */
    fun obtainGeneralProperties(context: Context): MutableMap<String, String?> {
        val mapResult = mutableMapOf<String, String?>()
        mapResult.put("timezone", TimeZone.getDefault().id)
        mapResult.put("app_package_name", context.packageName)
        mapResult.put("app_version", DeviceUtils.getPackageVersion(context))
        mapResult.put("app_version_code", DeviceUtils.getPackageVersionCode(context).toString())
        mapResult.put("pn", PARAM_PN)
        mapResult.put("track_code", "1")
        mapResult.put("sdk_locale", LocalizeManager.getPreferredLanguageString())
        mapResult.put(
            "device_id",
            TapIdentifierUtil.getDeviceId(context)
        )
        mapResult.put("install_uuid", TapIdentifierUtil.getInstallUUID())
        mapResult.put(
            "android_id",
            TapIdentifierUtil.getAndroidID(context)
        )
        mapResult.put("dv", DeviceUtils.getManufacturer())
        mapResult.put("md", DeviceUtils.getModel())
        mapResult.put("cpu", DeviceUtils.getCpuInfo())
        mapResult.put("cpu_abis", DeviceUtils.getCpuABIS())
        mapResult.put("os", DeviceUtils.getPlatform())
        mapResult.put("sv", DeviceUtils.getOS())
        // Index 0 is read as the width and index 1 as the height, so the array must have at least
        // two entries.
        val deviceSizeArr = DeviceUtils.getDeviceSize(context)
        mapResult.put("width", deviceSizeArr[0].toString())
        mapResult.put("height", deviceSizeArr[1].toString())
        mapResult.put("total_rom", DeviceUtils.getDeviceTotalRom(context).toString())
        mapResult.put("total_ram", DeviceUtils.getDeviceTotalRam(context).toString())
        mapResult.put("hardware", DeviceUtils.getCPUHardware())
        mapResult.put("p_session_id", sessionUUID)
        return mapResult
    }
}
