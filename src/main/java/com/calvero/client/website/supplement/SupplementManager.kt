/*
 * Decides what happens after a login when the server reports refunded purchases for the account.
 * checkRefundBlackList is the entry point. When the pay switch is on, it fetches order info, and a
 * parsed result whose total equals SUPPLEMENT_STATUS goes to processSupplement. That step does one
 * of three things: it filters the refunds by the resolved pay channels and offers the supplement
 * screen, it logs the user in again from the returned data, or it shows a tips dialog. Declining
 * the offer, or a response that cannot be used, ends in redirectToLogin. Login outcomes are
 * reported through LoginManager, and refunds turn off the auto-login flag in PreferenceCache and
 * set the logout flag.
 */
package com.calvero.client.website.supplement

import android.app.Activity
import android.content.DialogInterface
import app.support.ChannelManager as LoginChannelSource
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.supplement.entity.RefundPayInfo
import com.calvero.client.website.supplement.entity.SupplementInfo
import com.calvero.client.website.supplement.mvp.SupplementModel
import com.calvero.client.website.supplement.view.SupplementActivity
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.Account
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.UserRemoteDataSource
import com.calvero.client.website.user.view.AccountLoginActivity
import com.calvero.client.website.user.view.InheritLoginActivity
import com.calvero.client.website.user.view.LastLoginActivity
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.client.website.utils.SdkConfig
import com.calvero.client.website.utils.UiUtil
import com.calvero.common.network.ApiResult
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.NtLog
import login.LoginSession
import login.TokenInfo
import app.params.PayHelper
import app.pay.PayManager

object SupplementManager {
    private const val TAG = "[SupplementManager]"

    /**
     * Intent extra name under which onSupplementConfirmed passes the SupplementInfo. It is a var,
     * so changing it changes the key for every later launch.
     */
    var supplementInfoKey = "supplementInfo"

    /**
     * Compared against SupplementInfo.total in checkRefundBlackList. Only an exact match goes on
     * to processSupplement.
     */
    private const val SUPPLEMENT_STATUS = 2

    /**
     * Fills supplementInfo.refundPayInfoMap and supplementIdMap with the refunds that the resolved
     * channels can handle, and returns whether any were kept. The resolved string is split on
     * commas and trimmed. For example, "taptap, googleplay" becomes ["taptap", "googleplay"] and
     * takes the second branch. "taptap" alone takes the first branch. Anything else, including
     * null or an empty string, takes the else branch.
     */
    private fun canSupplementOnChannel(
        activity: Activity,
        supplementInfo: SupplementInfo
    ): Boolean {
        // Map keys: 21 = TapTap, 8 = Google Play
        val refundPayInfoMap = mutableMapOf<Int, List<RefundPayInfo>>()
        // Each branch assigns these same map instances back to supplementInfo, so a second put in
        // the two-channel branch adds to the first one instead of replacing it.
        val supplementIdMap = mutableMapOf<Int, List<String>?>()
        var resolvedChannel = PayManager.resolvePayTypes(activity, "ALL")

        val channelList = resolvedChannel?.split(",")?.map { it.trim() } ?: emptyList()

        val isOnlyTapTap = channelList.size == 1 && channelList[0] == "taptap"
        val hasTapTapChannel = channelList.contains("taptap")
        val hasGooglePlayChannel = channelList.contains("googleplay")

        when {
            isOnlyTapTap -> {
                // Only TapTap channel - support TapTap refund goods
                val tapTapRefunds = supplementInfo.refundPayInfos
                // TapTap refunds alone are enough here. If there are only Google Play refunds, a
                // tips dialog is shown and false is returned.
                if (!tapTapRefunds.isNullOrEmpty()) {
                    refundPayInfoMap[21] = tapTapRefunds
                    supplementInfo.refundPayInfoMap = refundPayInfoMap
                    supplementIdMap[21] = supplementInfo.supplementIds
                    supplementInfo.supplementIdMap = supplementIdMap
                    return true
                } else {
                    if (!supplementInfo.refundList.isNullOrEmpty()) {
                        UiUtil2.showAlertDialog(
                            activity,
                            RUtil.getString(activity, "string_supplement_gp_tips_content")
                        )
                    }
                }
            }

            // Both lists are stored when present. No dialog is shown here, even when both are
            // empty.
            hasTapTapChannel && hasGooglePlayChannel -> {
                // Both TapTap and GooglePlay channels
                val tapTapRefunds = supplementInfo.refundPayInfos
                val googlePlayRefunds = supplementInfo.refundList

                if (!tapTapRefunds.isNullOrEmpty()) {
                    refundPayInfoMap[21] = tapTapRefunds
                    supplementInfo.refundPayInfoMap = refundPayInfoMap
                    supplementIdMap[21] = supplementInfo.supplementIds
                    supplementInfo.supplementIdMap = supplementIdMap
                }

                // Google Play entries are paired with goodsIds, while TapTap entries are paired
                // with supplementIds.
                if (!googlePlayRefunds.isNullOrEmpty()) {
                    refundPayInfoMap[8] = googlePlayRefunds
                    supplementInfo.refundPayInfoMap = refundPayInfoMap
                    supplementIdMap[8] = supplementInfo.goodsIds
                    supplementInfo.supplementIdMap = supplementIdMap
                }

                // True if at least one of the two lists had entries. For example, empty TapTap and
                // two Google Play refunds gives true, with only key 8 set.
                return !tapTapRefunds.isNullOrEmpty() || !googlePlayRefunds.isNullOrEmpty()
            }

            else -> {
                val googlePlayRefunds = supplementInfo.refundList

                // Mirrors the TapTap-only branch: TapTap-only refunds produce the TapTap tips
                // dialog and a false result.
                if (!googlePlayRefunds.isNullOrEmpty()) {
                    refundPayInfoMap[8] = googlePlayRefunds
                    supplementInfo.refundPayInfoMap = refundPayInfoMap
                    supplementIdMap[8] = supplementInfo.goodsIds
                    supplementInfo.supplementIdMap = supplementIdMap
                    return true
                } else {
                    if (!supplementInfo.refundPayInfos.isNullOrEmpty()) {
                        UiUtil2.showAlertDialog(
                            activity,
                            RUtil.getString(activity, "string_supplement_tap_tips_content")
                        )
                    }
                }
            }
        }

        return false
    }

    /**
     * A null supplementInfo does nothing at all, so the caller gets no login callback either.
     */
    private fun processSupplement(activity: Activity, supplementInfo: SupplementInfo?) {
        if (supplementInfo != null) {
            val hasTapTapRefunds = !supplementInfo.refundPayInfos.isNullOrEmpty()
            val hasGoogleRefunds = !supplementInfo.refundList.isNullOrEmpty()

            // The flags are written before the channel check, so they stay changed even when
            // canSupplementOnChannel returns false and no dialog appears.
            if (hasTapTapRefunds || hasGoogleRefunds) {
                PreferenceCache.putBoolean(SdkConfig.autoLoginKey, false)
                PreferenceCache.putBoolean(SdkConfig.logoutKey, true)
                if (canSupplementOnChannel(activity, supplementInfo)) {
                    showSupplementDialog(activity, supplementInfo)
                }
            } else if (!supplementInfo.isVerified) {
                prepareLoginState(supplementInfo)
                loginAgain(activity, supplementInfo)
            } else {
                PreferenceCache.putBoolean(SdkConfig.autoLoginKey, false)
                PreferenceCache.putBoolean(SdkConfig.logoutKey, true)
                UiUtil2.showAlertDialog(
                    activity,
                    RUtil.getString(activity, "string_supplement_ios_tips_content")
                )
            }
        }
    }

    /**
     * Fetches the user info for the SupplementInfo's status, currency and goodsName. On success it
     * builds the session, reports it to LoginManager and updates the stored account. The loading
     * view is dismissed first in the callback, whatever the outcome.
     */
    private fun loginAgain(activity: Activity, supplementInfo: SupplementInfo) {
        NtLog.info("SP|L|A")
        LoadingUtils.showLoading(activity)

        UserRemoteDataSource().getUserInfo(
            activity,
            supplementInfo.status,
            supplementInfo.currency,
            supplementInfo.goodsName
        ) { result ->
            LoadingUtils.dismiss(activity)
            when (result) {
                is ApiResult.Success -> {
                    // A success response that fails to parse is reported as login failure -1000,
                    // not as the server's code.
                    val userInfo = ResponseJsonParser.parseUserInfo(result.data)
                    if (userInfo != null) {
                        // A status of 1 adds one to the counter under guestLoginTimesKey and marks
                        // the email as not bound. Every other status marks it as bound.
                        if (supplementInfo.status == 1) {
                            val times = PreferenceCache.getInt(SdkConfig.guestLoginTimesKey, 0)
                            PreferenceCache.putInt(SdkConfig.guestLoginTimesKey, times + 1)
                            userInfo.setEmailBound(false)
                        } else {
                            userInfo.setEmailBound(true)
                        }
                        userInfo.mailAddress = supplementInfo.goodsName
                        userInfo.loginName = supplementInfo.currency
                        userInfo.status = supplementInfo.status
                        // Computed last, after mailAddress, loginName and status are set, because
                        // buildDisplayName receives the whole userInfo.
                        userInfo.userId = InputValidator.buildDisplayName(activity, userInfo)

                        LoginManager.userInfo = userInfo
                        // LoginManager.userInfo is assigned before onLoginDone, and the local
                        // account is updated only after the login callback.
                        LoginManager.onLoginDone(activity, 200, userInfo)

                        saveSupplementAccount(activity, userInfo, supplementInfo)
                        if (activity is AbstractMvpActivity<*>) {
                            activity.finish()
                        }
                    } else {
                        LoginManager.onLoginFailed(activity, -1000)
                    }
                }

                is ApiResult.Failure -> {
                    LoginManager.onLoginFailed(activity, result.errorCode)
                }
            }
        }
    }

    /**
     * Updates the stored account whose long uid equals supplementInfo.currency. If there is no DAO
     * or no matching row, nothing is written and null is returned.
     */
    private fun saveSupplementAccount(
        activity: Activity,
        userInfo: LoginSession,
        supplementInfo: SupplementInfo
    ): Account? {
        val accountDao = DBHelper.getInstance(activity).accountDao()
        val account = accountDao?.getAccountByLongUid(supplementInfo.currency)
        if (account != null) {
            val refreshCode = supplementInfo.goodsId
            // An empty goodsId keeps the existing refreshCode rather than clearing it.
            if (refreshCode.isNotEmpty()) {
                account.refreshCode = refreshCode
            }
            // Resets hideInSwitch to 0 and stamps both update and last-login times on the matched
            // row.
            account.hideInSwitch = 0
            account.updateTime = DateTimeUtils.getCurrentDate().time
            account.lastLoginTime = System.currentTimeMillis()
            account.tokenId = userInfo.mailAddress.orEmpty()
            account.userName = userInfo.userId.orEmpty()
            accountDao.update(account)
        }
        return account
    }

    /**
     * Sets LoginManager.accountInfo from the SupplementInfo, marked as not a new user with code 0.
     * processSupplement calls this right before loginAgain.
     */
    private fun prepareLoginState(supplementInfo: SupplementInfo) {
        val tokenInfo = TokenInfo()
        tokenInfo.isNewUser = false
        tokenInfo.id = supplementInfo.goodsName
        tokenInfo.uid = supplementInfo.currency
        tokenInfo.refreshCode = supplementInfo.goodsId
        tokenInfo.code = 0
        LoginManager.accountInfo = tokenInfo
    }

    /**
     * Offers the supplement flow. The positive action opens SupplementActivity, and the negative
     * action falls back to redirectToLogin.
     */
    private fun showSupplementDialog(activity: Activity, supplementInfo: SupplementInfo) {
        UiUtil.showDialogOnUiThread(
            activity,
            RUtil.getString(activity, "string_supplement_tips_content"),
            RUtil.getString(activity, "string_supplement_positive_button"),
            { dialog, which ->
                onSupplementConfirmed(activity, supplementInfo, dialog, which)
            },
            { dialog, which ->
                onSupplementCancelled(activity, dialog, which)
            },
            false
        )
    }

    private fun onSupplementConfirmed(
        activity: Activity,
        supplementInfo: SupplementInfo,
        dialog: DialogInterface,
        which: Int
    ) {
        // The dialog is closed before navigation. The current screen is finished only if it is an
        // AbstractMvpActivity, so other activities stay on the stack.
        dialog.dismiss()
        ApkUtils.startActivityWithExtra(
            activity,
            SupplementActivity::class.java,
            supplementInfoKey,
            supplementInfo
        )
        if (activity is AbstractMvpActivity<*>) {
            activity.finish()
        }
    }

    private fun onSupplementCancelled(activity: Activity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        redirectToLogin(activity)
    }

    /**
     * Reads the switch config first. When PayHelper reports the feature as off, the original
     * loginCode is passed straight to onLoginFailed and no request is made.
     */
    fun checkRefundBlackList(
        activity: Activity,
        loginCode: Int,
        status: Int,
        uid: String,
        token: String,
        thirdToken: String,
        thirdName: String,
        thirdUid: String
        ,thirdSecret:String,
        extInfo: String
    ) {
        val experimentConfig = SdkManager.loadSwitchInfo(activity)
        val isReturnList = PayHelper.getBooleanConfig(
            experimentConfig.payEnabled,
            "ALL",
            experimentConfig.payOpen
        )
        NtLog.info("SPB|$isReturnList")
        if (!isReturnList) {
            LoginManager.onLoginFailed(activity, loginCode)
            return
        } else {
            LoadingUtils.showLoading(activity)
            // Note the argument order: thirdSecret is passed before status, unlike in this
            // method's own parameter list.
            SupplementModel().fetchOrderInfo(
                activity,
                thirdSecret,
                status,
                uid,
                token,
                thirdToken,
                thirdName,
                thirdUid,extInfo
            ) { result ->
                LoadingUtils.dismiss(activity)
                when (result) {
                    is ApiResult.Success -> {
                        val supplementInfo = ResponseJsonParser.parseSupplementInfo(result.data)
                        // The caller's status overwrites whatever was parsed, so loginAgain later
                        // uses the status from the login attempt.
                        supplementInfo?.status = status
                        NtLog.info("SP|succ${supplementInfo?.total}")
                        // A null result or a total other than SUPPLEMENT_STATUS shows the message
                        // for error 1005 and then redirects to login instead of failing the login.
                        if (supplementInfo != null && SUPPLEMENT_STATUS == supplementInfo.total) {
                            processSupplement(activity, supplementInfo)
                        } else {

                            ToastUtils.showToast(
                                activity,
                                ErrorMessageMapper.getErrorMessage(
                                    activity,
                                    1005
                                )
                            )
                            redirectToLogin(activity)

                        }
                    }

                    is ApiResult.Failure -> {
                        // A network failure reports the caller's loginCode, not result.errorCode,
                        // unlike in loginAgain.
                        LoginManager.onLoginFailed(activity, loginCode)
                    }
                }
            }
        }


    }

    /**
     * Routes the user back to a login entry point, based on the platform and available channels. A
     * guest-only platform reports failure 1100 and closes only SupplementActivity.
     */
    fun redirectToLogin(activity: Activity) {
        if (PlatInfo.isOnlyGuest) {
            LoginManager.onLoginFailed(activity, 1100)

            if (activity is SupplementActivity) {
                activity.finish()
            }
        } else if (LoginChannelSource.getFunChannels().isNotEmpty()) {
            // With extra login channels available, it stays put if already on the last-login or
            // inherit screen, which avoids opening a second login page on top.
            if (activity is LastLoginActivity || activity is InheritLoginActivity) {
                return
            }
            LoginManager.goToLoginPage(activity)
            if (activity is AbstractMvpActivity<*>) {
                activity.finish()
            }
        } else {
            // Without extra channels, AccountLoginActivity is also treated as a login screen to
            // stay on. Otherwise the login page opens and an AbstractMvpActivity is finished.
            if (activity is LastLoginActivity || activity is AccountLoginActivity || activity is InheritLoginActivity) {
                return
            }
            LoginManager.goToLoginPage(activity)
            if (activity is AbstractMvpActivity<*>) {
                activity.finish()
            }
        }
    }
}
