/*
 * Holds shared identifiers: login and data channel names, app package names, config map keys and
 * flag strings, numeric type and option codes, and local storage keys. Two getters join fixed
 * lists of type ids into comma-separated strings, and getAccountTypeName turns an account type
 * code into a display name. PayHelper uses KEY_ALL as the fallback key in channel-keyed maps, and
 * it passes SDK_CONFIG_PARAMS_KEY with SWITCH_INFO_KEY or APP_EXT_INFO_KEY to ObjectStore.
 */
package sdk.config

object AppConstants {

    /** 渠道标识：inherit */
    const val INHERIT_CHANNEL = "inherit"
    /** 渠道标识：游客 */
    const val GUEST_CHANNEL = "guest"
    /** 渠道标识：平台账号 */
    const val PLAT_ACCOUNT_CHANNEL = "platAccount"
    /** 渠道标识：Facebook */
    const val FACEBOOK_CHANNEL = "facebook"
    /** 渠道标识：Google */
    const val GOOGLE_CHANNEL = "google"
    /** 渠道标识：Twitter */
    const val TWITTER_CHANNEL = "twitter"
    /** 渠道标识：TikTok */
    const val TIKTOK_CHANNEL = "tiktok"
    /** 渠道标识：TapTap */
    const val TAPTAP_CHANNEL = "taptap"
    /** 渠道标识：website */
    const val WEBSITE_CHANNEL = "website"
    /** 渠道标识：platpoint */
    const val PLATPOINT_CHANNEL = "platpoint"
    /** 渠道标识：OneStore */
    const val ONESTORE_CHANNEL = "onestore"
    /** GooglePlay 包名 */
    const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
    /** Facebook 包名 */
    const val FACEBOOK_PACKAGE = "com.facebook.katana"
    /** TapTap 包名 */
    const val TAPTAP_PACKAGE = "com.taptap.global"
    const val NAVER_CAFE_PACKAGE = "com.nhn.android.navercafe"
    /** GooglePlay 渠道 */
    const val GOOGLE_PLAY_CHANNEL = "googleplay"
    /** BDC 渠道 */
    const val BDC_CHANNEL = "bdc"

    const val APPSFLYER_CHANNEL = "appsflyer"

    const val FIREBASE_CHANNEL = "firebase"

    const val TALKINGDATA_CHANNEL = "talkingdata"

    /** 通用 key */
    const val KEY_ALL = "ALL"
    /** 通用 value */
    const val VALUE_NO = "no"
    /** 通用 value */
    const val VALUE_YES = "yes"
    /** 通用 value：never */
    const val NEVER_VALUE = "never"
    /** 0 */
    const val FLAG_ZERO = "0"
    /** 1 */
    const val FLAG_ONE = "1"
    /** 5 */
    const val FLAG_FIVE = "5"

    /** GooglePlay 游戏平台 */
    const val GOOGLE_GAME_CHANNEL = "googlegame"
    /** GooglePlay 平台 */
    const val GOOGLE_PLAY_PLATFORM = "googleplay"
    /** Facebook 平台 */
    const val FACEBOOK_PLATFORM = "facebook"
    /** TapTap 平台 */
    const val TAPTAP_PLATFORM = "taptap"

    const val CODE_VERSION_3002850 = 3002850

    /** 版本 v1 */
    const val VERSION_V1 = "v1"
    /** 版本 v2 */
    const val VERSION_V2 = "v2"

    /**
     * Several codes here share values with ACCOUNT_TYPE_* constants: TYPE_CODE_6 and
     * ACCOUNT_TYPE_6 are both 6, and DEFAULT_TYPE_8 and ACCOUNT_TYPE_8 are both 8. A code's value
     * alone does not show which group it came from.
     */
    const val TYPE_CODE_6 = 6
    const val DEFAULT_TYPE_8 = 8
    const val DEFAULT_TYPE_2 = 2
    const val DEFAULT_TYPE_1 = 1

    const val TYPE_CODE_21 = 21

    const val TYPE_CODE_17 = 17
    const val TYPE_CODE_18 = 18

    /**
     * DEFAULT_OPTION has the same value as OPTION_1.
     */
    const val DEFAULT_OPTION = 1

    const val OPTION_0 = 0

    const val OPTION_1 = 1

    const val OPTION_2 = 2

    const val OPTION_3 = 3

    const val OPTION_4 = 4

    const val OPTION_5 = 5

    /** 账号类型：设备 */
    const val ACCOUNT_TYPE_DEVICE = 1
    /**
     * getAccountTypeName has no branch for this or the other numbered account types, so they all
     * map to "NTAccount".
     */
    const val ACCOUNT_TYPE_2 = 2
    /** 账号类型：Google */
    const val ACCOUNT_TYPE_GOOGLE = 4
    const val ACCOUNT_TYPE_5 = 5
    const val ACCOUNT_TYPE_6 = 6
    /** 账号类型：Facebook */
    const val ACCOUNT_TYPE_FACEBOOK = 7
    const val ACCOUNT_TYPE_8 = 8
    const val ACCOUNT_TYPE_9 = 9
    const val ACCOUNT_TYPE_10 = 10
    const val ACCOUNT_TYPE_15 = 15
    const val ACCOUNT_TYPE_18 = 18
    const val ACCOUNT_TYPE_19 = 19
    const val ACCOUNT_TYPE_21 = 21
    const val ACCOUNT_TYPE_24 = 24
    const val ACCOUNT_TYPE_26 = 26
    const val TYPE_CODE_7 = 7
    const val TYPE_CODE_5 = 5
    const val TYPE_CODE_8 = 8
    const val TYPE_CODE_13 = 13
    const val TYPE_CODE_9 = 9
    const val TYPE_CODE_10 = 10
    const val TYPE_CODE_11 = 11

    const val OPTION_100 = 100

    /** 类型 ID 列表（逗号分隔） */
    val payTypeIds: String
        get() {
            // A new list is built on each read, and the result is always "1,2,8".
            val list = mutableListOf<Int>()
            list.add(ACCOUNT_TYPE_DEVICE)
            list.add(ACCOUNT_TYPE_2)
            list.add(ACCOUNT_TYPE_8)
            return list.joinToString(",")
        }

    /** 其余类型 ID 列表（逗号分隔） */
    val supportedTypeIds: String
        get() {
            // Ids are joined in insertion order, not sorted, giving
            // "5,4,6,7,8,9,10,18,19,21,24,15,26" with 15 after 24. TYPE_CODE_5 and TYPE_CODE_6
            // carry the same values as ACCOUNT_TYPE_5 and ACCOUNT_TYPE_6.
            val list = mutableListOf<Int>()
            list.add(TYPE_CODE_5)
            list.add(ACCOUNT_TYPE_GOOGLE)
            list.add(TYPE_CODE_6)
            list.add(ACCOUNT_TYPE_FACEBOOK)
            list.add(ACCOUNT_TYPE_8)
            list.add(ACCOUNT_TYPE_9)
            list.add(ACCOUNT_TYPE_10)
            list.add(ACCOUNT_TYPE_18)
            list.add(ACCOUNT_TYPE_19)
            list.add(ACCOUNT_TYPE_21)
            list.add(ACCOUNT_TYPE_24)
            list.add(ACCOUNT_TYPE_15)
            list.add(ACCOUNT_TYPE_26)
            return list.joinToString(",")
        }

    /** 本地存储 key：SDK 配置参数 */
    const val SDK_CONFIG_PARAMS_KEY = "sdkConfigParams"
    /** 本地存储 key：开关信息 */
    const val SWITCH_INFO_KEY = "ntSwitchInfo"
    /** 本地存储 key：SDK APP_EXT_INFO */
    const val APP_EXT_INFO_KEY = "ntAppExtInfo"
    /** 本地存储 key：订单 */
    const val SDK_ORDER_KEY = "sdkOrder"
    /** 本地存储 key：协议信息 */
    const val AGREEMENT_INFO_KEY = "ntAgreementInfo"
    /** 选择支付渠道 key */
    const val CHOOSE_PAY_CHANNEL_KEY = "choosePayChannel"
    /** 点击粉丝页时间 */
    const val CLICK_FB_FAN_PAGE_TIME_KEY = "ClickFbFanPageTime"
    /** 点击一律不再提醒的时间 */
    const val CLICK_NEVER_FAN_PAGE_TIME_KEY = "ClickNeverFanPageTime"
    /** 点击商店评分时间 */
    const val CLICK_STORE_SCORE_TIME_KEY = "ClickStoreScoreTime"

    /** 账号类型名称 */
    fun getAccountTypeName(type: Int): String {
        // Only codes 1, 4 and 7 have their own names; any other code, for example 2 or 8, returns
        // "NTAccount".
        return when (type) {
            ACCOUNT_TYPE_DEVICE -> "Device"
            ACCOUNT_TYPE_GOOGLE -> "Google"
            ACCOUNT_TYPE_FACEBOOK -> "Facebook"
            else -> "NTAccount"
        }
    }

    const val ACCOUNT_PACKAGE = "com.calvero.client.acc2"


}
