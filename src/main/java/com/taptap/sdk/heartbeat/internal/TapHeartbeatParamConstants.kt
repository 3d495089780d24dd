package com.taptap.sdk.heartbeat.internal

/**
 * # com.taptap.sdk.heartbeat.internal.TapHeartbeatParamConstants
 *
 * 心跳参数常量定义类
 *
 */
object TapHeartbeatParamConstants {

  /**
   * 分区 - required
   */
  const val PARAM_REGION = "region"

  /**
   * 是否在控制台打印日志 - required
   */
  const val PARAM_LOG_TO_CONSOLE = "log_to_console"

  /**
   * 日志级别 - required
   */
  const val PARAM_LOG_LEVEL = "log_level"

  /**
   * 数据文件目录 - required
   */
  const val PARAM_DATA_DIR = "data_dir"

  /**
   * 环境 - required
   */
  const val PARAM_ENV = "env"

  /**
   * platformX ua - required
   */
  const val PARAM_UA = "ua"

  /**
   * TapTap SDK 埋点 ID - required
   */
  const val PARAM_CLIENT_ID = "client_id"

  /**
   * 客户端 token - required
   */
  const val PARAM_CLIENT_TOKEN = "client_token"

  /**
   * 请求通用方式
   */
  const val PARAM_COMMON = "common"

  /**
   * 当前 App 包名 - required
   */
  const val PARAM_COMMON_APP_PACKAGE_NAME = "app_package_name"

  /**
   * 当前 App 版本 - required
   */
  const val PARAM_COMMON_APP_VERSION = "app_version"

  /**
   * 当前 App版本 code - required
   */
  const val PARAM_COMMON_APP_VERSION_CODE = "app_version_code"

  /**
   * SDK 名称 - required
   */
  const val PARAM_COMMON_PN = "pn"

  /**
   * 用户 ID - nullable - required
   */
  @Deprecated("") const val PARAM_COMMON_TDS_USER_ID = "tds_user_id"

  /**
   * 用户Open ID  - nullable - required
   */
  const val PARAM_COMMON_OPEN_ID = "open_id"

  /**
   * oaid
   */
  const val PARAM_COMMON_OAID = "oaid"

  /**
   * caid（仅 iOS）
   */
  @Deprecated("iOS") const val PARAM_COMMON_CAID = "caid"

  /**
   * 安装后自动生成的 TapTap 设备 ID
   */
  const val PARAM_COMMON_INSTALL_UUID = "install_uuid"

  /**
   * gid
   */
  const val PARAM_COMMON_GID = "gid"

  /**
   * 设备 ID
   */
  const val PARAM_COMMON_DEVICE_ID = "device_id"

  /**
   * Android ID
   */
  const val PARAM_COMMON_ANDROID_ID = "android_id"

  /**
   * Device Vendor
   */
  const val PARAM_COMMON_DV = "dv"

  /**
   * Device Model
   */
  const val PARAM_COMMON_MD = "md"

  /**
   * Device Hardware 信息
   */
  const val PARAM_COMMON_HARDWARE = "hardware"

  /**
   * Device CPU 厂商
   */
  const val PARAM_COMMON_CPU = "cpu"

  /**
   * Device CPU ABI 指令集
   */
  const val PARAM_COMMON_CPU_ABIS = "cpu_abis"

  /**
   * 当前设备联网类型 - nullable
   */
  const val PARAM_COMMON_NETWORK_TYPE = "network_type"

  /**
   * 当前设备联网子类型 - nullable
   */
  const val PARAM_COMMON_MOBILE_TYPE = "mobile_type"

  /**
   * Platform（如：Android、iOS、Web） - required
   */
  const val PARAM_COMMON_OS = "os"

  /**
   * OS 版本 - required
   */
  const val PARAM_COMMON_SV = "sv"

  /**
   * 屏幕分辨率的宽 - required
   */
  const val PARAM_COMMON_WIDTH = "width"

  /**
   * 屏幕分辨率的高 - required
   */
  const val PARAM_COMMON_HEIGHT = "height"

  /**
   * 客户端时区，如 Asia/Shanghai - required
   */
  const val PARAM_COMMON_TIMEZONE = "timezone"

  /**
   * 剩余 ROM 大小 - required
   */
  const val PARAM_COMMON_ROM = "rom"

  /**
   * 剩余 RAM 大小 - required
   */
  const val PARAM_COMMON_RAM = "ram"

  /**
   * ROM 总容量 - required
   */
  const val PARAM_COMMON_TOTAL_ROM = "total_rom"

  /**
   * RAM 总容量 - required
   */
  const val PARAM_COMMON_TOTAL_RAM = "total_ram"

  /**
   * SDK 语言  - required
   */
  const val PARAM_COMMON_SDK_LOCALE = "sdk_locale"
}
