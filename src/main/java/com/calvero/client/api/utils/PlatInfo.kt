/*
 * Holds app and platform details for the client. Some are plain fields that callers assign, and
 * others are read-only properties that look up a fixed config key through CALVERO.instance on
 * every read instead of caching it. The login mode comes from funChannels, where a value set at
 * runtime overrides the configured "HwFunChannels" entry, and isOnlyGuest, isOnlyPlatAcc and
 * isInherit all read it.
 */
package com.calvero.client.api.utils

import android.text.TextUtils
import com.calvero.client.api.CALVERO
import com.calvero.client.api.config.ParamKey
import kotlin.jvm.JvmStatic

object PlatInfo {
    private const val TAG = "[PlatInfo]"

    var channelName = "undefined"   //渠道名字
    var packageName = "undefined"  //包名
    var deviceId = "undefined"      //设备id

    private var screenSize = "undefined"      //屏幕尺寸
    private var appVersion = "undefined"
    private var appVersionCode = "undefined"

    fun setScreenSize(screenSize: String) {
        PlatInfo.screenSize = screenSize
    }

    fun setAppVersion(appVersion: String) {
        PlatInfo.appVersion = appVersion
    }

    fun setAppVersionCode(appVersionCode: String) {
        PlatInfo.appVersionCode = appVersionCode
    }

    /**
     * 应用主要信息
     */
    @JvmStatic
    val appId: String
        get() = getValue("AppId")

    /*
     * 渠道号
     */
    @JvmStatic
    val channelId: String
        get() = getValue("ChannelId")

    /*
     * FB粉丝页ID
     */
    @JvmStatic
    val fbFanPageId: String
        get() = getValue("FbFanPageId")

    /*
     * FB粉丝页地址
     */
    @JvmStatic
    val fbFanPageUrl: String
        get() = getValue("FbFanPageUrl")

    @JvmStatic
    val planId: String
        get() = getValue("PlanId")

    @JvmStatic
    val privacyUrl: String
        get() = getValue("PrivacyUrl")

    /*
    * 支持平台语言
    */
    @JvmStatic
    val supportLang: String
        get() = getValue("SupportLanguage")

    /*
    * 开放关注平台与渠道ID
    */
    @JvmStatic
    val socialInfo: String
        get() = getValue("SocialInfo")

    /*
     * 开放关系链平台与渠道ID
     */
    @JvmStatic
    val friendsInfo: String
        get() = getValue("FriendInfo")

    val buildNumber: String
        get() = getValue("BuildNumber")

    @JvmStatic
    val pkgChannelName: String
        get() = getValue("ChannelName")

    /**
     * 是否是cn 子渠道
     */
    @JvmStatic
    val isCn: Boolean
        get() = "cn".equals(
            getValue(ParamKey.CONFIG_KEY_LOCAL_ENVIRONMENT),
            ignoreCase = true
        )

    /**
     * 本地 或 服务器是否开启仅游客登陆模式
     *
     * @return Boolean true 打开
     */
    @JvmStatic
    val isOnlyGuest: Boolean
        get() = funChannels == "guest"

    //是否开启游戏原生本地服登陆模式
    @JvmStatic
    val isOnlyPlatAcc: Boolean
        get() = funChannels == "platAccount"

    /**
     * This matches anywhere in the string, so "guest,inherit" makes it true, while isOnlyGuest,
     * which needs an exact match, stays false.
     */
    @JvmStatic
    val isInherit: Boolean
        get() = funChannels.contains("inherit")

    /**
     * Both getValue overloads lock on the PlatInfo object, so config reads from different threads
     * run one at a time.
     */
    @JvmStatic
    @Synchronized
    fun getValue(key: String): String {
        return CALVERO.instance.getConfigValue(key)
    }

    @Synchronized
    fun getValue(key: String, defaultValue: String?): String {
        return CALVERO.instance.getConfigValue(key, defaultValue)
    }

    /**
     * An empty value means there is no runtime override, so funChannels falls back to the config.
     */
    private var mLoginMethod = ""

    var funChannels: String
        get() {
            // An empty override counts as unset, so the configured value is used.
            val methods: String? = if (mLoginMethod.isNotEmpty()) mLoginMethod else null
            return methods ?: getValue("HwFunChannels")
        }
        set(loginMethod) {
            // The text "null" clears the override, so setting funChannels = "null" makes reads
            // return the configured "HwFunChannels" again.
            mLoginMethod = if ("null" == loginMethod) {
                ""
            } else {
                loginMethod
            }
        }

    /**
     * Changed only through setDisplayLog.
     */
    var isDebug = false
        private set

    @JvmStatic
    fun setDisplayLog(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    val isRequestPermission: Boolean
        get() {
            val drp = getValue("HwRequestPermission")
            // String.toBoolean is true only for "true" in any letter case, so "1" or "yes" reads
            // as false.
            return !TextUtils.isEmpty(drp) && drp.toBoolean()
        }
}
