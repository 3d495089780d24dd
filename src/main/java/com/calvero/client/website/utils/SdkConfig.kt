/*
 * Holds SDK-wide constants and public mutable defaults: result messages, numeric codes, string
 * values and key names.
 */
package com.calvero.client.website.utils

object SdkConfig {

    /**
     * Const values are inlined into callers at compile time, so callers must be rebuilt after a
     * change.
     */
    const val normalOrderMsg = "normal order"
    const val paramsEmptyMsg = "params is empty"
    const val clientErrorMsg = "client error"
    const val serverErrorMsg = "server error"
    //上次评分时间
    const val lastTimeShowScoredKey = "sdkLastTimeShowScored"
    const val isScoreKey = "sdkIsScore"

    /**
     * 基本默认值
     */
    @JvmField
    var maxRetries: Int = 4

    @JvmField
    var successCode: Int = 101

    /**
     * Public vars, so code outside this object can change these codes at runtime.
     */
    @JvmField
    var errorCode: Int = -101

    var webChannelName: String = "ntAndroidWeb"

    var yesValue: String = "yes"

    var noValue: String = "no"

    /**
     * String forms of true and false, separate from the yes/no pair above.
     */
    @JvmField
    var trueValue: String = "1"

    var falseValue: String = "0"

    var advertiseIdDoneKey: String = "sdkIsGetAdvertiseIdDone"

    @JvmField
    var autoLoginKey: String = "sdkIsAutoLogin"

    @JvmField
    var logoutKey: String = "sdkLogout"

    @JvmField
    var doubleServiceCheckedKey: String = "ntDoubleServiceIsChecked"

    @JvmField
    var orderIdKey: String = "sdkOrderId"

    var channelInfoFileName: String = "channelInfoFile"

    @JvmField
    var guestLoginTimesKey: String = "sdkGuestLoginTimes"

    @JvmField
    var uidForResetPassKey: String = "uidForResetPass"

    @JvmField
    var bindIsFromGameKey: String = "bindIsFromGame"

    @JvmField
    var isFromGameToPointPayKey: String = "isFromGameToPointPay"
}
