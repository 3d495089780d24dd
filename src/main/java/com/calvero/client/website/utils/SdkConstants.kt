/*
 * Holds shared preference-style keys, flag strings, result codes and messages used across the SDK.
 * Members marked @JvmField appear to Java as static fields, const vals are inlined where used, and
 * the plain vars are reached from Java only through getters and setters. Every var can be
 * reassigned at runtime by any caller.
 */
package com.calvero.client.website.utils

object SdkConstants {
    @JvmField
    var logoutKey = "sdkLogout"
    const val isScoredKey = "sdkIsScore"
    var webPlatform = "ntAndroidWeb"
    @JvmField
    var consentGrantedKey = "ntConsentGranted"
    @JvmField
    var trueValue = "1"
    var falseValue = "0"
    @JvmField
    var successCode = 101
    @JvmField
    var autoLoginKey = "sdkIsAutoLogin"
    @JvmField
    var doubleServiceCheckedKey = "ntDoubleServiceIsChecked"
    @JvmField
    var orderIdKey = "sdkOrderId"
    var channelInfoFile = "channelInfoFile"
    const val lastShowScoredKey = "sdkLastTimeShowScored"
    const val paramsEmptyMsg = "params is empty"
    const val serverErrorMsg = "server error"
    const val normalOrderMsg = "normal order"
    const val clientErrorMsg = "client error"
    var yesValue = "yes"
    var noValue = "no"
    /**
     * Pairs with successCode, with the same magnitude and opposite sign.
     */
    @JvmField
    var failureCode = -101
    @JvmField
    var guestLoginTimesKey = "sdkGuestLoginTimes"
    @JvmField
    var uidForResetPassKey = "uidForResetPass"
    @JvmField
    var bindFromGameKey = "bindIsFromGame"
    @JvmField
    var fromGameToPointPayKey = "isFromGameToPointPay"
    @JvmField
    var defaultRetryCount = 4
    var advertiseIdDoneKey = "sdkIsGetAdvertiseIdDone"
}
