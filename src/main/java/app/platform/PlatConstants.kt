/*
 * Gathers the string and integer constants for login scopes, pay and channel types, config keys,
 * third-party channels and store package names, and builds text from some of them. The three
 * functions read only these constants, so their output is fixed at compile time.
 * getAccountTypeName maps a channel number to a display label, with a fallback for every other
 * value.
 */
package app.platform

object PlatConstants {
    // ===== Version & Flags =====
    const val VERSION_V1 = "v1"
    const val VERSION_V2 = "v2"
    const val FLAG_ON = "1"
    const val FLAG_OFF = "0"
    const val FLAG_ALL = "5"

    // ===== Login Scopes =====
    const val SCOPE_ALL = "ALL"
    const val INHERIT_LOGIN = "inherit"
    const val FACEBOOK_LOGIN = "facebook"
    const val TWITTER_LOGIN = "twitter"
    const val GOOGLE_LOGIN = "google"
    const val GOOGLE_GAME_LOGIN = "googlegame"
    const val GOOGLE_PLAY_LOGIN = "googleplay"
    const val ONESTORE_LOGIN = "onestore"
    const val GUEST_LOGIN = "guest"
    const val WEBSITE_LOGIN = "website"
    const val TAPTAP_LOGIN = "taptap"
    const val PLAT_ACCOUNT_LOGIN = "platAccount"

    // ===== Login Types =====
    const val LOGIN_TYPE_1 = 1
    const val LOGIN_TYPE_2 = 2
    /**
     * Private, so outside code can reach this value only through getDefaultTypes.
     */
    private const val LOGIN_TYPE_8 = 8

    // ===== Pay Types =====
    const val PAY_TYPE_0 = 0
    const val PAY_TYPE_1 = 1
    /**
     * Holds the same value as PAY_TYPE_1, so in a when listing both, the second branch would never
     * be chosen.
     */
    const val PAY_TYPE_1_ALT = 1
    const val PAY_TYPE_2 = 2
    const val PAY_TYPE_3 = 3
    const val PAY_TYPE_4 = 4
    const val PAY_TYPE_5 = 5
    const val PAY_TYPE_7 = 7
    const val PAY_TYPE_100 = 100

    // ===== SDK Channel Types =====
    const val TYPE_5_ALT = 5
    const val TYPE_6 = 6
    const val TYPE_8 = 8
    const val TYPE_9 = 9
    const val TYPE_10 = 10
    const val TYPE_11 = 11
    const val TYPE_13 = 13
    const val TYPE_17 = 17
    const val TYPE_18 = 18
    const val TYPE_21 = 21

    // ===== Channel IDs (1–26) =====
    const val CHANNEL_1 = 1
    const val CHANNEL_2 = 2
    const val CHANNEL_4 = 4
    const val CHANNEL_5 = 5
    const val CHANNEL_6 = 6
    const val CHANNEL_7 = 7
    const val CHANNEL_8 = 8
    const val CHANNEL_9 = 9
    const val CHANNEL_10 = 10
    const val CHANNEL_15 = 15
    const val CHANNEL_18 = 18
    const val CHANNEL_19 = 19
    const val CHANNEL_21 = 21
    const val CHANNEL_24 = 24
    const val CHANNEL_26 = 26

    // ===== SDK Config Keys =====
    const val SDK_CONFIG_PARAMS_KEY = "sdkConfigParams"
    const val CHOOSE_PAY_CHANNEL_KEY = "choosePayChannel"
    const val SWITCH_INFO_KEY = "ntSwitchInfo"
    const val APP_EXT_INFO_KEY = "ntAppExtInfo"
    const val AGREEMENT_INFO_KEY = "ntAgreementInfo"
    const val CLICK_FB_FAN_PAGE_TIME_KEY = "ClickFbFanPageTime"
    const val CLICK_NEVER_FAN_PAGE_TIME_KEY = "ClickNeverFanPageTime"
    const val CLICK_STORE_SCORE_TIME_KEY = "ClickStoreScoreTime"

    // ===== Config Values =====
    const val NEVER_SHOW = "never"
    const val VALUE_YES = "yes"
    const val VALUE_NO = "no"

    // ===== Third-party Channels =====
    const val APPSFLYER_CHANNEL = "appsflyer"
    /**
     * Same text as FACEBOOK_LOGIN, just as GOOGLE_PLAY_PAY matches GOOGLE_PLAY_LOGIN and
     * TAPTAP_PAY matches TAPTAP_LOGIN, so comparing a bare string cannot tell these groups apart.
     */
    const val FACEBOOK_CHANNEL = "facebook"
    const val FIREBASE_CHANNEL = "firebase"
    const val BDC_CHANNEL = "bdc"
    const val TALKINGDATA_CHANNEL = "talkingdata"
    const val TIKTOK_CHANNEL = "tiktok"

    // ===== Store Packages =====
    const val FACEBOOK_PACKAGE = "com.facebook.katana"
    const val ACCOUNT_PACKAGE = "com.calvero.client.acc2"
    const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
    const val TAPTAP_GLOBAL_PACKAGE = "com.taptap.global"
    const val NAVER_CAFE_PACKAGE = "com.nhn.android.navercafe"

    // ===== Pay Channels =====
    const val GOOGLE_PLAY_PAY = "googleplay"
    const val TAPTAP_PAY = "taptap"
    const val PLAT_POINT_PAY = "platpoint"

    // ===== Default Flag Sets =====
    fun getDefaultTypes(): String = "${LOGIN_TYPE_1},${LOGIN_TYPE_2},${LOGIN_TYPE_8}"
    /**
     * Yields "5,4,6,7,8,9,10,18,19,21,24,15,26"; the order follows the template rather than
     * numeric order, and CHANNEL_1 and CHANNEL_2 are left out.
     */
    fun getAllTypes(): String = "${CHANNEL_5},${CHANNEL_4},${CHANNEL_6},${CHANNEL_7},${CHANNEL_8},${CHANNEL_9},${CHANNEL_10},${CHANNEL_18},${CHANNEL_19},${CHANNEL_21},${CHANNEL_24},${CHANNEL_15},${CHANNEL_26}"
    /**
     * For example, 4 gives "Google"; any number other than 1, 4 or 7, including 2 or a negative
     * value, falls through to "NTAccount".
     */
    fun getAccountTypeName(type: Int): String = when (type) {
        CHANNEL_1 -> "Device"
        CHANNEL_4 -> "Google"
        CHANNEL_7 -> "Facebook"
        else -> "NTAccount"
    }

    // ===== SDK Version =====
    const val SDK_VERSION_CODE = 3002850
}
