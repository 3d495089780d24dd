/*
 * Builds the JSON configuration for the heartbeat SDK. getHeartbeatParams is the only public entry
 * point: it fills top-level keys for region, logging, data directory, environment, UA and client
 * credentials from TapHeartbeatSdk and the kit utilities, then nests the result of getCommonParams
 * under the "common" key. Both objects are built fresh on each call, so every call reflects the
 * current device, network and storage state. Calling it also creates the data directory as a side
 * effect.
 */
package com.taptap.sdk.heartbeat.internal

import android.content.Context
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.DeviceUtils
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.kit.internal.utils.localize.LocalizeManager
import java.io.File
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * # com.taptap.sdk.heartbeat.internal.TapHeartbeatParamsHelper
 *
 * 心跳数据参数获取帮助类
 *
 */
internal object TapHeartbeatParamsHelper {

  private const val TAG = "TapHeartbeatParamsHelper"

  /**
   * Sub-directory name under the app's internal files directory; getHeartbeatParams resolves it to
   * an absolute path for the data_dir key.
   */
  private const val PATH_DATA_DIR = "tapsdk"
  /**
   * Possible values of the env key, chosen in getHeartbeatParams.
   */
  private const val ENV_SANDBOX = "sandbox"
  private const val ENV_CLOUD = "cloud"

  private const val ENV_LOCAL = "local"

  /**
   * Fixed SDK name sent as the pn field of the common object.
   */
  private const val PARAM_PN = "TapSDK"

  /**
   * 获取心跳公共参数
   *
   * @param context Context
   * @return JSONObject
   */
  private fun getCommonParams(context: Context): JSONObject {
    // Every numeric value in this object (version code, screen size, storage and memory sizes) is
    // converted with toString, so the common object carries them as JSON strings rather than
    // numbers.
    val json = JSONObject()

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_PN,
      PARAM_PN
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_APP_VERSION_CODE,
      DeviceUtils.getPackageVersionCode(context).toString()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_APP_VERSION,
      DeviceUtils.getPackageVersion(context)
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_APP_PACKAGE_NAME,
      context.packageName
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_INSTALL_UUID,
      TapIdentifierUtil.getInstallUUID()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_DEVICE_ID,
      TapIdentifierUtil.getDeviceId(context)
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_ANDROID_ID,
      TapIdentifierUtil.getAndroidID(context)
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_DV,
      DeviceUtils.getManufacturer()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_MD,
      DeviceUtils.getModel()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_HARDWARE,
      DeviceUtils.getCPUHardware()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_CPU,
      DeviceUtils.getCpuInfo()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_CPU_ABIS,
      DeviceUtils.getCpuABIS()
    )

    // If a getter here returns null, org.json's put removes the key instead of storing a null
    // value, so the field is simply absent from the object.
    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_NETWORK_TYPE,
      NetworkUtil.getConnectedType(context)
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_MOBILE_TYPE,
      NetworkUtil.getNetworkType(context)
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_OS,
      DeviceUtils.getPlatform()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_SV,
      DeviceUtils.getOS()
    )

    // Index 0 is read as width and index 1 as height, so the returned array must hold at least two
    // elements.
    val screenSize = DeviceUtils.getDeviceSize(context)

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_WIDTH,
      screenSize[0].toString()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_HEIGHT,
      screenSize[1].toString()
    )

    // Uses the device's default zone ID, for example "Asia/Shanghai".
    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_TIMEZONE,
      TimeZone.getDefault().id
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_ROM,
      DeviceUtils.getRemainingRomSize().toString()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_RAM,
      DeviceUtils.getRemainingRamSize(context).toString()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_TOTAL_ROM,
      DeviceUtils.getDeviceTotalRom(context).toString()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_TOTAL_RAM,
      DeviceUtils.getDeviceTotalRam(context).toString()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON_SDK_LOCALE,
      LocalizeManager.getPreferredLanguageString()
    )

    return json
  }

  /**
   * 获取心跳 SDK 参数
   *
   * @param context Context
   * @return JSONObject
   */
  @JvmStatic
  @Throws(JSONException::class)
  fun getHeartbeatParams(context: Context): JSONObject {
    val json = JSONObject()

    json.put(
      TapHeartbeatParamConstants.PARAM_REGION,
      TapHeartbeatSdk.getRegionType()
    )

    // Console logging is always off (0) and the log level is always 1 here; neither depends on
    // build type or caller input.
    json.put(
      TapHeartbeatParamConstants.PARAM_LOG_TO_CONSOLE,
      0
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_LOG_LEVEL,
      1
    )

    // Resolves to filesDir/tapsdk; the first call creates it and later calls find it already
    // present.
    val dataDir = File(context.filesDir, PATH_DATA_DIR)

    if (!dataDir.exists()) {
      dataDir.mkdirs()
    }

    json.put(
      TapHeartbeatParamConstants.PARAM_DATA_DIR,
      dataDir.absolutePath
    )

    // Sandbox is checked first, so a device reporting both sandbox and cloud gets "sandbox";
    // "local" is used only when neither check is true.
    json.put(
      TapHeartbeatParamConstants.PARAM_ENV,
      if (DeviceUtils.isRunInSandbox()) {
        ENV_SANDBOX
      } else {
        if (DeviceUtils.isRunInCloud()) ENV_CLOUD else ENV_LOCAL
      }
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_UA,
      PlatformXUA.getTrackUA()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_CLIENT_ID,
      TapHeartbeatSdk.getClientId()
    )

    json.put(
      TapHeartbeatParamConstants.PARAM_CLIENT_TOKEN,
      TapHeartbeatSdk.getClientToken()
    )

    // The device and app fields are nested as a JSONObject under "common" rather than flattened
    // into the top level.
    json.put(
      TapHeartbeatParamConstants.PARAM_COMMON,
      getCommonParams(context)
    )

    return json
  }
}
