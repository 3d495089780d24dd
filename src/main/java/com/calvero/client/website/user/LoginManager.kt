/*
 * Decides how a player signs in and keeps the shared session state for the rest of the module. The
 * login entry checks channel flags and the stored auto-login and logout flags, then either opens a
 * login screen or signs in again with the newest saved account through a presenter. Outcomes come
 * back through onLoginDone or onLoginFailed, pass through the internal handler that rewrites those
 * flags, and then reach the game's listener. userInfo and accountInfo hold the current session;
 * clearLoginState empties them, and saveLocalAccount stores them in the local account table.
 */
package com.calvero.client.website.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import app.params.PayHelper
import app.pay.PayManager
import login.LoginSession as LoginResult
import login.TokenInfo
import app.login.contract.BaseCallbacks
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.DeleteUser
import com.calvero.client.website.user.model.GameModel
import com.calvero.client.website.user.presenter.CommonLoginPresenter
import com.calvero.client.website.user.view.AccountLoginActivity
import com.calvero.client.website.user.view.BindTipsActivity
import com.calvero.client.website.user.view.ChooseBindActivity
import com.calvero.client.website.user.view.InheritLoginActivity
import com.calvero.client.website.user.view.LastLoginActivity
import com.calvero.client.website.user.view.UpgradeAccountActivity
import com.calvero.client.website.user.view.WelcomeActivity
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache as PrefsHelper
import com.calvero.client.website.utils.SdkConstants
import com.calvero.client.website.utils.UiUtil
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils
import app.support.ChannelManager as ChannelRegistry
import com.calvero.client.website.user.db.Account
import org.json.JSONObject

/**
 * 登录相关实现管理类
 */
object LoginManager {
    private const val TAG = "[LoginManager]"

    var channelInfo: SdkChannelInfo? = null
    /** 游戏自身登录接口回调接口类*/
    var listener: LoginListener? = null
    /** 内部回调*/
    private var internalListener: LoginListener? = null
    /** 是否已经打印成功了 guest id*/
    private var guestIdLogged = false
    /** 区域 ID 默认为 All*/
    var areaId = "ALL"
    /** 用户信息：登录类型、升级状态等*/
    var userInfo: LoginResult? = null
    /** 帐号信息： token、用户 id 等*/
    var accountInfo: TokenInfo? = null

    /**
     * Maps login-type codes to the names shown in the upgrade tips; 3 and 4 both show Google, and
     * a type not in the map passes null into the format call.
     */
    val loginTypeNameMap: Map<Int, String> by lazy {
        mutableMapOf(7 to "Facebook", 13 to "Twitter", 3 to "Google", 4 to "Google", 5 to "Apple")
    }

    /**
     * 升级时提示
     */
    fun showNewUserUpgradeTip(activity: Activity, loginType: Int) {
        // Takes the login type as the format argument; the dialog can only be closed with its one
        // button, because outside touches are turned off below.
        val tips = RUtil.getString(activity, "string_new_user_upgrade_acc_tips_content")
        val formatTips = String.format(tips, loginTypeNameMap[loginType])
        AlertDialog.Builder(activity).setTitle(

            RUtil.getString(
                activity, "string_dialog_tips_title"
            )
        ).setMessage(formatTips).setPositiveButton(

            RUtil.getString(
                activity, "nt_string_dialog_sure_button"
            )

        ) { dialog, which ->
            dismissDialog(
                dialog, which
            )
        }.create().apply {
            setCanceledOnTouchOutside(false)
        }.show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Same dialog layout as the new-user tip, but the button starts the upgrade flow instead of
     * only closing.
     */
    fun showOldUserUpgradeTip(activity: Activity, loginType: Int, isGuest: Boolean) {
        val tips = RUtil.getString(activity, "string_old_user_upgrade_acc_tips_content")
        val formatTips = String.format(tips, loginTypeNameMap[loginType])
        AlertDialog.Builder(activity).setTitle(

            RUtil.getString(
                activity, "string_dialog_tips_title"
            )
        ).setMessage(formatTips).setPositiveButton(

            RUtil.getString(
                activity, "nt_update_account_title"
            )

        ) { dialog, which -> onUpgradeConfirmed(activity, isGuest, dialog, which) }.create().apply {
            setCanceledOnTouchOutside(false)
        }.show()
    }

    /**
     * Passes isGuest to UpgradeAccountActivity under its fromPage key; for a non-guest the calling
     * activity is finished, so going back does not return to it.
     */
    private fun onUpgradeConfirmed(percentImpl: Activity, isGuest: Boolean, dialog: DialogInterface, which: Int) {
        ApkUtils.startActivityWithBoolExtra(
            percentImpl, UpgradeAccountActivity::class.java, UpgradeAccountActivity.fromPage, isGuest
        )

        if (!isGuest) {
            percentImpl.finish()
        }
    }

    /**
     * Returns the stored logout flag, false when unset; the login paths open a login screen only
     * when this is true and the auto-login flag is false.
     */
    fun isAutoLogin(): Boolean {
        return PrefsHelper.getBoolean(SdkConstants.logoutKey, false)
    }

    /**
     * Bound means a user is signed in with a type other than 1; with no user it returns false.
     */
    fun isAccountBound(): Boolean {
        return userInfo != null && userInfo!!.loginType != 1
    }

    /** 平台的登录入口 */
    fun login(context: Context, loginExt: String?) {
        NtsLogger.infoWithTag(TAG, "Start platform login.")

        // Picks one of three paths: guest-only builds go straight to guest login, a
        // single-function channel uses the presenter flow, and all others use normalLogin, the
        // only path that reads loginExt.
        val presenter = CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>(true)
        if (PlatInfo.isOnlyGuest) {
            NtsLogger.infoWithTag(TAG, "only guest login.")
            presenter.guestLogin(context as Activity)
        } else if (ChannelRegistry.isSingleFunChannel()) {
            loginWithPresenter(context, presenter)
        } else {
            normalLogin(context, loginExt)
        }
    }

    /**
     * 判断是否本地有账号 判断登陆方式自动登录
     */
    private fun loginWithPresenter(context: Context, presenter: CommonLoginPresenter<*, *>) {
        // If the flags say the user logged out, a login screen is shown instead of signing in
        // silently.
        if (!isSkipUpgrade() && isAutoLogin()) {
            startLoginActivity(context as Activity)
            return
        }

        // Signs in again with the newest saved account that has a token, filling accountInfo
        // first; without one, falls back to guest login.
        val account = findLastAccount(context)
        if (account != null) {
            setAccountInfoFromLast(account)
            presenter.loginFromContext(
                context, account.loginType, account.longUid, account.tokenId, 0
            )
        } else {
            presenter.guestLogin(context as Activity)
        }
    }

    private fun normalLogin (context: Context, loginExt: String?) {
        NtsLogger.infoWithTag(TAG, "Start platform normalLogin.")

        // areaId must be parsed before isSwitchEnabled below, which reads it.
        parseAreaId(loginExt)

        if (!isSkipUpgrade() && isAutoLogin()) {
            startLoginActivity(context as Activity)
            return
        }

        NtsLogger.infoWithTag(TAG, "Start get the last login user info.")
        val account = findLastAccount(context)
        val thisImpl = CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>(true)
        if (account != null) {
            setAccountInfoFromLast(account)
            thisImpl.loginFromContext(
                context, account.loginType, account.longUid, account.tokenId, 0
            ) // 使用本地指定账号进行登陆
        } else if (isSwitchEnabled(context) || !ChannelRegistry.isFunChannel("guest")) {
            goToLoginPage(context as Activity)
        } else {
            thisImpl.checkType(context as Activity) // 使用 guest 进行登陆
        }
    }

    /**
     * Guest-only builds clear the session and report code 3 at once.
     */
    fun loginOrUpgrade(activity: Activity, isGuest: Boolean) {
        if (PlatInfo.isOnlyGuest) {
            clearLoginState()
            onLoginDone(activity, 3, null)
            return
        }

        // A guest who may still upgrade gets the logout dialog first; a guest who may not is
        // cleared and sent to login; a bound user only reports code 3, which the internal handler
        // turns into clearLoginState.
        if (isGuestUpgradeNeeded()) {
            UiUtil.showGuestLogoutDialog(activity, isGuest)
            return
        } else if (isGuest) {
            clearLoginState()
            startLoginActivity(activity)
        } else {
            onLoginDone(activity, 3, null)
        }

    }

    /**
     * 当前为游客账号、允许游客登录且非 ChannelRegistry.isSingleFunChannel() 时，需要提示升级
     */
    private fun isGuestUpgradeNeeded(): Boolean {
        // True only for a signed-in user of type 1 on a channel with the guest function that is
        // not a single-function channel.
        return userInfo != null && userInfo!!.loginType == 1 && ChannelRegistry.isFunChannel(
            "guest"
        ) && !ChannelRegistry.isSingleFunChannel()
    }

    /**
     * Screen choice runs in order: the platform account screen if that function is on, then the
     * inherit screen, otherwise the last-login screen.
     */
    fun goToLoginPage(context: Activity) {
        if (ChannelRegistry.isFunChannel("platAccount")) {
            ApkUtils.startTargetActivity(context, AccountLoginActivity::class.java)
        } else if (PlatInfo.isInherit) {
            ApkUtils.startTargetActivity(context, InheritLoginActivity::class.java)
        } else {
            ApkUtils.startTargetActivity(context, LastLoginActivity::class.java)
        }
    }

    fun bindAccount(context: Activity) {
        // Works only when upgrades are allowed and the user is not yet bound.
        if (!isUpgradeAllowed()) return

        // 登陆后为未绑定状态 跳转至添加帐号界面。
        if (!isAccountBound()) {
            ApkUtils.startTargetActivity(context, BindTipsActivity::class.java)
        } else {
            NtsLogger.warnWithTag(TAG, "you band account already.") // 已绑定不能绑定
        }
    }

    /**
     * 本地有账号时进入上次登录界面，否则进入登录界面
     */
    fun startLoginActivity(activity: Activity) {
        // Builds with only platform accounts always get the account screen; others see the
        // last-login list when at least one visible saved account exists.
        if (PlatInfo.isOnlyPlatAcc) {
            ApkUtils.startTargetActivity(activity, AccountLoginActivity::class.java)
            return
        }
        NtsLogger.infoWithTag(TAG, "L|SV|LACC")
        val accounts = DBHelper.getInstance(activity).accountDao()?.getVisibleAccounts()
        if (!accounts.isNullOrEmpty()) {
            ApkUtils.startTargetActivity(activity, LastLoginActivity::class.java)
        } else {
            goToLoginPage(activity)
        }
    }

    fun upgradeAccount(context: Activity) {
        if (!isUpgradeAllowed()) return
        // A signed-in user is sent to the upgrade screen only when verified; an unverified user
        // gets nothing, and no user only logs a warning.
        if (userInfo !== null) {
            if (userInfo!!.verified) {
                ApkUtils.startTargetActivity(context, UpgradeAccountActivity::class.java)
            }
        } else {
            NtsLogger.warnWithTag(TAG, "Plat account can't be upgrade!") // 平台账号不能升级
        }

    }

    fun showBindChooser(context: Activity, isGuest: String?) {
        // Needs upgrades allowed and a signed-in user; a missing user gets a toast.
        if (!isUpgradeAllowed()) {
            return
        }
        if (userInfo == null) { // 未登录不能帮定
            ToastUtils.show(
                context, RUtil.getString(
                    context,
                    "string_check_no_login"
                )
            )
            return
        }


        if (!isAccountBound()) {
            // The bool extra marks that the bind screen was opened from the game.
            ApkUtils.startActivityWithBoolExtra(
                context, ChooseBindActivity::class.java, SdkConstants.bindFromGameKey, true
            )
        } else {
            NtsLogger.warnWithTag(TAG, "you band account already.") // 已绑定不能帮定
        }
    }

    /**
     * Upgrading is refused in guest-inherit mode, on single-function channels, and on channels
     * without the guest function.
     */
    fun isUpgradeAllowed(): Boolean {
        if (ChannelRegistry.isGuestInheritMode()) {
            return false
        }
        if (ChannelRegistry.isSingleFunChannel()) {
            return false
        }
        if (!ChannelRegistry.isFunChannel("guest")) {
            return false
        }
        return true
    }

    /**
     * Must be called before any login result arrives; until then internalListener is null and
     * onLoginDone or onLoginFailed reach nobody.
     */
    fun setLoginCallback(callBack: LoginListener?) {
        listener = callBack
        internalListener = LoginResultHandler()
    }

    /**
     * Rewrites the stored flags for each result code before passing it to the game; for example
     * code 4 sets only the auto-login flag and leaves the logout flag as it was.
     */
    class LoginResultHandler : LoginListener {
        override fun onLoginResult(code: Int, result: LoginResult?) {
            when (code) {
                200 -> {
                    PrefsHelper.putBoolean(SdkConstants.autoLoginKey, true)
                    PrefsHelper.putBoolean(SdkConstants.logoutKey, false)
                }
                // Code 3 also empties userInfo, accountInfo and the role info.
                3 -> {
                    clearLoginState()
                }
                4 -> {
                    PrefsHelper.putBoolean(SdkConstants.autoLoginKey, true)
                }
                else -> {
                    // Any other code, such as 1100 from onLoginFailed, turns auto-login off and
                    // sets the logout flag, so the next login call shows a screen.
                    PrefsHelper.putBoolean(SdkConstants.autoLoginKey, false)
                    PrefsHelper.putBoolean(SdkConstants.logoutKey, true)
                }
            }
            listener?.onLoginResult(code, result)
        }

    }
    /**
     * Replaces any earlier accountInfo with a new object holding only the saved token id, uid and
     * refresh code.
     */
    fun setAccountInfoFromLast(account: Account) {
        accountInfo = TokenInfo()
        accountInfo?.id = account.tokenId
        accountInfo?.uid = account.longUid
        accountInfo?.refreshCode = account.refreshCode
    }

    fun onLoginDone(context: Activity, code: Int, result: LoginResult?) {
        NtsLogger.infoWithTag(TAG, "L|done code $code")
        // Only success opens the welcome screen, with the user id as its extra; every code is then
        // handed to the internal handler.
        if (code == 200) {
            ApkUtils.startActivityWithStringExtra(
                context,
                WelcomeActivity::class.java,
                WelcomeActivity.usernameExtraKey,
                result?.userId
            )
        }
        internalListener?.onLoginResult(code, result)
    }

    fun onLoginFailed(context: Activity?, code: Int) {

        // Flags are written before the toast so the next login shows a screen even when context is
        // null.
        PrefsHelper.putBoolean(SdkConstants.logoutKey, true)
        PrefsHelper.putBoolean(SdkConstants.autoLoginKey, false)

        if (context != null) {
            // Code 300 shows a fixed failure text; other codes are mapped to messages.
            if (code == 300) {
                ToastUtils.show(
                    context, RUtil.getString(
                        context, "string_error_login_failed_tips_toast"
                    )
                )
            } else {
                ToastUtils.show(
                    context, ErrorMessageMapper.getErrorMessage(context, code)
                )
            }
        }
        // Failures always reach the game as 1100, whatever code came in.
        internalListener?.onLoginResult(1100, null)
    }

    fun clearLoginState() {
        userInfo = null
        accountInfo = null
        PayManager.resetRoleInfo()
        PrefsHelper.putBoolean(SdkConstants.autoLoginKey, false)
        PrefsHelper.putBoolean(SdkConstants.logoutKey, true)
    }

    /**
     * Without a signed-in user the callback gets 9999 and no token check runs.
     */
    fun fetchGameModel(context: Context, callback: GenericCallBack?) {
        if (userInfo == null) {
            callback?.onGenericCallBack(9999, "", false)
            return
        }

        GameModel().checkToken(context, callback)
    }

    /**
     * Without a signed-in user the callback gets 2110 and nothing is deleted.
     */
    fun deleteAccount(context: Activity, password: String?, callBack: GenericCallBack?) {
        if (userInfo == null) {
            NtsLogger.warnWithTag(TAG, "deleteAccount mUserInfo is null.")
            callBack?.onGenericCallBack(2110, "", false)
            return
        }

        DeleteUser().deleteAccount(context, password, callBack)
    }

    /**
     * Fills the given row, or a new one, from the user and the current accountInfo, so accountInfo
     * must be set first or the token fields are saved empty.
     */
    fun saveLocalAccount(
        context: Context, user: LoginResult?, account: Account?
    ) {
        if (user == null) {
            return
        }
        val storeAccount = account ?: Account()
        storeAccount.loginType = user.loginType
        storeAccount.longUid = user.loginName ?: "" // open id
        storeAccount.userName = user.userId ?: "" // user id
        storeAccount.tokenId = accountInfo?.id ?: "" // token
        // The refresh code of the same token answer, which the quick login of this row sends.
        storeAccount.refreshCode = accountInfo?.refreshCode ?: ""
        // Each save resets hideInSwitch to 0 and stamps both time fields with the current time.
        storeAccount.hideInSwitch = 0
        storeAccount.lastLoginTime = DateTimeUtils.getCurrentDate().time
        storeAccount.updateTime = System.currentTimeMillis()
        // userName is finally taken from buildDisplayName, not from the user id set above.
        storeAccount.userName = InputValidator.buildDisplayName(context, user)

        val accountDao = DBHelper.getInstance(context).accountDao()
        // Rows are matched by loginName as the long uid; a match updates, otherwise the row is
        // inserted, and a null DAO writes nothing.
        if (accountDao?.getAccountByLongUid(user.loginName ?: "") != null) {
            accountDao.update(storeAccount)
        } else {
            accountDao?.insert(storeAccount)
        }
    }

    /**
     * Uses the stored config value; when it is empty, the device id is saved into that config row
     * so later calls return the same id.
     */
    fun getGuestId(context: Context): String {
        val config = SdkManager.loadConfigFromDb(context)
        var internalId = config.configValue ?: ""
        if (internalId.isEmpty()) {
            NtsLogger.warnWithTag(TAG, "Can't get advertise id.")
            internalId = DeviceUtils2.getDeviceId(context)
            config.configValue = internalId
            DBHelper.getInstance(context).configDao()?.update(config)
        }
        // The id is logged once per process.
        if (!guestIdLogged) {
            NtsLogger.infoAll(TAG, "guest id: ", internalId)
            guestIdLogged = true
        }

        return internalId
    }

    fun hasLocalAccounts(context: Context): Boolean {
        val list = DBHelper.getInstance(context).accountDao()?.getVisibleAccounts()

        return !(list.isNullOrEmpty())
    }

    /**
     * Takes the first visible account with a non-empty token in the order the DAO returns them;
     * null when none.
     */
    fun findLastAccount(context: Context): Account? {
        return DBHelper.getInstance(context).accountDao()?.getVisibleAccounts()?.firstOrNull { account ->
            account.tokenId.isNotEmpty()
        }
    }

    /**
     * For loginExt {"areaId":"EU"}, areaId becomes "EU"; null, empty or invalid JSON, or an empty
     * areaId keeps the previous value, and the current value is always returned.
     */
    fun parseAreaId(loginExt: String?): String {
        try {
            if (loginExt != null && loginExt.isNotEmpty()) {
                val json = JSONObject(loginExt)
                val id = JsonUtils.optString(json, "areaId")
                if (id.isNotEmpty()) {
                    areaId = id
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return areaId
    }

    fun showLoginResult(code: Int, context: Activity) {
        // Sets the logged-out flags, then shows the new-user tip on the UI thread with code as the
        // login type.
        PrefsHelper.putBoolean(SdkConstants.logoutKey, true)
        PrefsHelper.putBoolean(SdkConstants.autoLoginKey, false)

        val percentImpl = context
        percentImpl.runOnUiThread {
            showNewUserUpgradeTip(
                percentImpl, code
            )
        }
    }

    /**
     * Runs on the UI thread because AlertDialog must be built there.
     */
    fun showOldUserUpgrade(loginType: Int, context: Activity, isGuest: Boolean) {
        context.runOnUiThread {
            showOldUserUpgradeTip(
                context, loginType, isGuest
            )
        }

    }

    /**
     * Reads the auto-login flag, true when unset, so a fresh install never opens the login screen
     * through this check.
     */
    private fun isSkipUpgrade(): Boolean {
        return PrefsHelper.getBoolean(SdkConstants.autoLoginKey, true)
    }

    /**
     * The result comes from the switch config's exitPrompt and checkRoot values together with the
     * current areaId.
     */
    private fun isSwitchEnabled(context: Context): Boolean {
        val switch = SdkManager.loadSwitchInfo(context)

        return PayHelper.getBooleanConfig(switch.exitPrompt, areaId, switch.checkRoot)
    }
}
