/*
 * Holds the string key names used to look up configuration values, such as app, channel, log,
 * third-party login, analytics and language settings. Most are const val and are inlined where
 * used at compile time. The few declared var can be reassigned at runtime, and those marked
 * @JvmField are exposed to Java as plain static fields rather than through getters.
 */
package com.calvero.client.api.config

import kotlin.jvm.JvmField

/**
 * 配置参数的键名
 */
object ParamKey {
    const val CONFIG_KEY_APP_ID = "AppId"
    const val CONFIG_KEY_PLAN_ID = "PlanId"
    const val CONFIG_KEY_CHANNEL_ID = "ChannelId"
    const val CONFIG_KEY_CHANNEL_NAME = "ChannelName"
    const val CONFIG_KEY_ADS_CHANNEL = "AdsChannel"
    const val CONFIG_KEY_BUILD_NUMBER = "BuildNumber"
    const val CONFIG_KEY_IS_NEED_FRIEND_INFO = "NeedFriendsInfo"
    const val CONFIG_KEY_FRIEND_INFO = "FriendInfo"
    const val CONFIG_KEY_SOCIAL_INFO = "SocialInfo"

    const val CONFIG_KEY_LOG_PREFIX = "LogPrefix"
    const val CONFIG_KEY_LOG_SUB_PATH = "LogSubPath"
    const val CONFIG_KEY_FB_FAN_PAGE_ID = "FbFanPageId"
    const val CONFIG_KEY_FB_FAN_PAGE_URL = "FbFanPageUrl"
    const val CONFIG_KEY_OPPO_KEY = "OPPO_APPKEY"
    const val CONFIG_KEY_OPPO_SECRET = "OPPO_APPSECRET"
    const val CONFIG_KEY_TPNS_ID = "XG_ACCESS_ID"
    const val CONFIG_KEY_TPNS_KEY = "XG_ACCESS_KEY"
    const val CONFIG_KEY_MI_APP_ID = "MI_APPID"
    const val CONFIG_KEY_MI_APP_KEY = "MI_APPKEY"
    const val CONFIG_KEY_MEIZU_APP_ID = "MEIZU_APPID"
    const val CONFIG_KEY_MEIZU_APP_KEY = "MEIZU_APPKEY"
    const val CONFIG_KEY_DATA_AF_DEVKEY = "AppsFlyerDevKey"

    const val CONFIG_KEY_DATA_CHANNELS = "DataChannels"

    const val CONFIG_KEY_HW_FUN_CHANNELS = "HwFunChannels" // 华为游戏账号相关渠道
    const val CONFIG_KEY_HW_IS_REQUEST_PERMISSION = "HwRequestPermission" // 华为游戏服务是否申请调起权限弹窗
    const val CONFIG_KEY_HW_IS_MUST_PERMISSION = "HwMustPermission" // 华为游戏服务是否强制权限弹窗才允许登录

    const val CONFIG_KEY_GOSU_APP_ID = "GosuClientId"

    /**
     * Because these keys are var, reassigning one changes the name that every later lookup uses,
     * for Kotlin and Java callers alike.
     */
    @JvmField
    var CONFIG_KEY_GME_APP_ID = "gmeAppId"

    @JvmField
    var CONFIG_KEY_GME_APP_KEY = "gmeAppKey"
    const val CONFIG_KEY_PRIVACY_URL = "PrivacyUrl"

    var CONFIG_KEY_TAP_APP_ID = "TapAppId"

    @JvmField
    var CONFIG_KEY_TAP_CLIENT_ID = "TapClientId"

    @JvmField
    var CONFIG_KEY_TAP_CLIENT_TOKEN = "TapClientToken"

    @JvmField
    var CONFIG_KEY_TT_APP_ID = "TTAppId"

    @JvmField
    var CONFIG_KEY_LOCAL_ENVIRONMENT = "environment"

    const val CONFIG_KEY_TWITTER_CLIENT_KEY = "twitterConsumerKey"
    const val CONFIG_KEY_TWITTER_CLIENT_SECRET = "twitterConsumerSecret"

    const val CONFIG_KEY_GOOGLE_SERVER_CLIENT_ID = "googleServerClientId"  // google login

    const val CONFIG_KEY_SUPPORT_LANG = "SupportLanguage"

    const val CONFIG_KEY_TA_APP_ID = "TAAppId"
    const val CONFIG_KEY_TA_SERVER_URL = "TAServerUrl"

    var CONFIG_KEY_SHOW_SERVICE_CONTENT = "ShowService"

    const val CONFIG_KEY_BDC_CHANNEL_ID_KEY = "bdcChannelId"
    const val CONFIG_KEY_BDC_CHANNEL_NAME = "bdcChannelName"
    const val CONFIG_KEY_DEBUG_MODE = "debugMode" // 调试模式
}
