/*
 * Writes a fixed set of device, OS, network, storage, app and identifier values into a JSONObject
 * supplied by the caller, changing it in place. Every value goes through putProperty. A second
 * fill of the same object therefore replaces these keys with fresh readings. The values come from
 * DeviceUtils, NetworkUtil, OSUtil, TapIdentifierUtil and the SDK options held by TapTapSdkInner.
 * Those options must be set before the first call.
 */
package com.taptap.sdk.core.internal.event

import android.content.Context
import android.os.Build
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.OSUtil
import java.util.Locale
import org.json.JSONObject

object TapEventParameterKit {

    fun fillingGeneralParameter(context: Context, parameter: JSONObject) {
        with(parameter) {
            putProperty("os", "Android")
            putProperty("dv", DeviceUtils.getDeviceBrand())
            putProperty("md", DeviceUtils.getDeviceModel())
            putProperty("install_uuid", TapIdentifierUtil.getInstallUUID())
            // This expects at least two entries, with width first and then height. A shorter list
            // throws IndexOutOfBoundsException out of this method, and the keys written before
            // that point stay in the object.
            val sizeList = DeviceUtils.getDeviceSize(context)
            putProperty("width", sizeList[0])
            putProperty("height", sizeList[1])
            putProperty("sv", DeviceUtils.getOS())
            putProperty("provider", DeviceUtils.getCarrier(context))
            // A non-empty gameVersion from the SDK options wins. apply returns the string, so the
            // run branch fires only when takeIf yields null. For example, a gameVersion of null or
            // "" falls back to the installed package version.
            TapTapSdkInner.sdkOptions.gameVersion?.takeIf {
                it.isNotEmpty()
            }?.apply {
                putProperty("app_version", this)
            } ?: run {
                putProperty("app_version", DeviceUtils.getPackageVersion(context))
            }
            putProperty("sdk_version", "4.0.4")
            putProperty("network_type", NetworkUtil.getConnectedType(context))
            putProperty("mobile_type", NetworkUtil.getNetworkType(context))
            putProperty("cpu", DeviceUtils.getCPUAbi())
            putProperty("rom", DeviceUtils.getRemainingRomSize())
            putProperty("ram", DeviceUtils.getRemainingRamSize(context))
            putProperty("total_rom", DeviceUtils.getDeviceTotalRom(context))
            putProperty("total_ram", DeviceUtils.getDeviceTotalRam(context))
            putProperty("hardWare", DeviceUtils.getCPUHardware())
            putProperty("lang_system", Locale.getDefault().language)
            putProperty("os_type", DeviceUtils.getOSType())
            // The brand is read once and passed to both OSUtil calls, so mos and mosv come from
            // the same value.
            var brand = Build.BRAND
            putProperty("mos", OSUtil.getCustomOS(brand))
            putProperty("mosv", OSUtil.getCustomOSVersion(brand))
            putProperty("device_id5", TapIdentifierUtil.getUniqueDeviceId(context))
            putProperty("channel", TapTapSdkInner.sdkOptions.channel)
            putProperty("device_id1", DeviceUtils.getIMEI(context))
            putProperty("android_id", TapIdentifierUtil.getAndroidID(context))
        }
    }

}
