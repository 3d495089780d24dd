/*
 * Collects the field-name strings for openlog parameters as internal compile-time constants.
 * Because they are const, every use inlines the literal, so a change here takes effect only after
 * the call sites are recompiled.
 */
package com.taptap.sdk.openlog.internal.constants

/**
 * Changing a value changes the key that is sent, not just its name. Code or receivers that read
 * the old spelling would no longer match.
 */
internal object TapOpenlogParamConstants {
    internal const val PARAM_INSTALL_UUID = "install_uuid"
    /**
     * The two deprecated keys still compile and are usable. Any use raises only a warning, and the
     * annotation names no replacement.
     */
    @Deprecated("")
    internal const val PARAM_TDS_USER_ID = "tds_user_id"
    internal const val PARAM_OPEN_ID = "open_id"
    internal const val PARAM_APP_PACKAGE_NAME = "app_package_name"
    internal const val PARAM_APP_VERSION_CODE = "app_version_code"
    internal const val PARAM_APP_VERSION = "app_version"
    internal const val PARAM_SDK_LOCALE = "sdk_locale"
    @Deprecated("")
    internal const val PARAM_CAID = "caid"

    internal const val PARAM_DEVICE_ID = "device_id"
    internal const val PARAM_OAID = "oaid"
    internal const val PARAM_OS = "os" // platform
    internal const val PARAM_PN = "pn"
    internal const val PARAM_MD = "md"
    internal const val PARAM_DV = "dv"
    internal const val PARAM_MOBILE_TYPE = "mobile_type"
    internal const val PARAM_SV = "sv"
    internal const val PARAM_TIMEZONE = "timezone"
    internal const val PARAM_NETWORK_TYPE = "network_type"
    internal const val PARAM_RAM = "ram"
    internal const val PARAM_ROM = "rom"
    internal const val PARAM_HEIGHT = "height"
    internal const val PARAM_WIDTH = "width"
    internal const val PARAM_HARDWARE = "hardware"
    internal const val PARAM_ANDROID_ID = "android_id"
    internal const val PARAM_TOTAL_ROM = "total_rom"
    internal const val PARAM_TOTAL_RAM = "total_ram"
    internal const val PARAM_CPU = "cpu"
    internal const val PARAM_CPU_ABIS = "cpu_abis"
    internal const val PARAM_TIMESTAMP = "timestamp"

    /**
     * These keys are kept separate from the device fields above. Like the rest, each value must
     * match the receiver's spelling exactly.
     */
    internal const val PARAM_TAPSDK_PROJECT = "tapsdk_project"
    internal const val PARAM_TRACK_CODE = "track_code"
    internal const val PARAM_P_SESSION_ID = "p_session_id"
    internal const val PARAM_GID = "gid"
    internal const val PARAM_T_LOG_ID = "t_log_id"
}
