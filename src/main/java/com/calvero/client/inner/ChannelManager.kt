/*
 * Dispatches the SDK's public API, inherited from AbstractChannel, to the modules SdkLoader holds:
 * the channel list, the data monitors, the "googlegame" entry of funChannels, and the optional
 * chat, ads and push services. Account, login, role and web-page calls go to a single login
 * channel chosen by the registry's default channel name. Payment goes to the first channel whose
 * name the registry lists. Activity and Application lifecycle events fan out to every channel and
 * monitor in list order. All these lists are read from SdkLoader on each access, so they hold
 * whatever SdkLoader.init, called from onApplicationAttachBaseContext, has loaded. The object's
 * shared state is one debounce timestamp for pay and login, plus the user, kick and exit callback
 * wrappers handed to the login channel.
 */
package com.calvero.client.inner

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics

import com.calvero.client.api.AbstractChannel
import com.calvero.client.api.CALVERO
import com.calvero.client.api.callback.AchievementActionCallback
import com.calvero.client.api.callback.AchievementLoadCallback
import com.calvero.client.api.callback.BdcServerBeanCallback
import com.calvero.client.api.callback.ChatActionCallback
import com.calvero.client.api.callback.ChatAudioRecordCallback
import com.calvero.client.api.callback.ExitCallBack
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.IAdsLoadCallback
import com.calvero.client.api.callback.IAdsShowRewardCallback
import com.calvero.client.api.callback.IScreenShotCallback
import com.calvero.client.api.callback.KickCallback
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.RealNameCallback
import com.calvero.client.api.callback.RequestChallengeCallback
import com.calvero.client.api.callback.RequestPermissionCallback
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.callback.ShowAchievementCallback
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.callback.UserCallBack
import com.calvero.client.api.config.ParamKey
import com.calvero.client.api.entity.LocalPushMessage
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.RecordInfo
import com.calvero.client.api.entity.RequestChallengeInfo
import com.calvero.client.api.entity.RoleInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.core.service.CommonService
import com.calvero.client.core.service.HotfixService
import com.calvero.client.inner.callback.ExitCallBackWrapper
import com.calvero.client.inner.callback.KickCallbackWrapper
import com.calvero.client.inner.callback.PayCallBackWrapper
import com.calvero.client.inner.callback.UserCallBackWrapper
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.SafeExecutor
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.ReportJsonHelper

import ui.textrepair.TextRepairManager

import sdk.loader.SdkLoader

import java.text.MessageFormat

import app.support.ChannelManager as ChannelRegistry
import app.support.ConfigProperties

import com.calvero.client.ui.share.ShareManager
import com.calvero.client.ui.uploadlog.UploadLogManager
import com.calvero.client.ui.uploadlog.UploadLogUtil

import org.json.JSONObject

/**
 * 渠道管理器
 */
object ChannelManager : AbstractChannel() {

    private const val TAG = "[ChannelManager]"

    /**
     * Minimum gap in milliseconds between accepted pay calls, and between login calls once login
     * throttling is on; with 2000, a second tap 1500 ms after the first is dropped.
     */
    private const val TIME_INTERVAL: Long = 2000

    /**
     * Timestamp of the last pay or login that passed the debounce check, shared by both methods. A
     * pay accepted at t=10000 therefore also blocks a login at t=11000 whenever
     * userCallbackWrapper.isLoginTimeCount is true. Starting at 0 lets the first pay through,
     * since currentTime minus 0 is far above the interval.
     */
    private var mLastClickTime: Long = 0

    /**
     * One wrapper for the life of the object. onApplicationCreate hands this same instance to the
     * login channel, and setUserCallBack only replaces the game's callback inside it, so the
     * game's callback reaches the channel whichever of the two runs first. Its isLoginTimeCount
     * flag also switches the login debounce on.
     */
    private val userCallbackWrapper = UserCallBackWrapper()

    /**
     * Same pattern as the user wrapper: registered with the login channel in onApplicationCreate,
     * and its inner callback is set through setKickCallback.
     */
    private val mKickCallbackWrapper = KickCallbackWrapper()

    /**
     * Registered with the login channel in onApplicationCreate; setExitCallback fills in the
     * game's callback afterwards without re-registering.
     */
    private val mExitCallbackWrapper = ExitCallBackWrapper()


    /**
     * Built on first use. Push permission, gift exchange, token checks, role upload and
     * goToAppSystemSetting all share this one instance.
     */
    private val mCommonService: CommonService by lazy {
        CommonService()
    }

    /**
     * Built on the first uploadLog call and reused for every later upload.
     */
    private val mUploadManager: UploadLogManager by lazy {
        UploadLogManager()
    }

    /**
     * A getter, not a cached copy, so every loop below sees SdkLoader's current list at the time
     * of the call.
     */
    private val channels get() = SdkLoader.channelList

    /**
     * Re-read from SdkLoader on each access, like channels; monitors receive events, consent and
     * role data but are never asked to log in or pay.
     */
    private val dataMonitors get() = SdkLoader.dataMonitors

    /**
     * The channel stored under "googlegame" in SdkLoader.funChannels, or null. The player,
     * achievement and Google Play Games event methods talk only to this channel.
     */
    private val googlePlayGamesChannel: SdkChannel?
        get() = SdkLoader.funChannels["googlegame"]

    // Only returned when the Google Play Games channel is not already part of the regular channel list
    private val googlePlayGamesLifecycleChannel: SdkChannel?
        get() {
            val channel = googlePlayGamesChannel
            // Compared by identity. If the very same object is already in channels, the channel
            // loops already deliver its lifecycle events, so null is returned to avoid sending
            // onCreate, onStart, onResume, onDestroy and onApplicationCreate to it twice.
            val isUseLifecycle = channels.any { it === channel }
            return if (isUseLifecycle) null else channel
        }

    /**
     * The first channel whose name equals the registry's default channel name. When nothing
     * matches, every loginChannel?. call below does nothing and reports nothing back to the
     * caller.
     */
    private val loginChannel: SdkChannel?
        get() = channels.find { ChannelRegistry.getDefaultChannel() == it.getChannelName() }

    /**
     * Channels whose names are in the registry's channel-name list, kept in channels order and
     * recomputed on each read. pay and querySkuDetails use only element 0, even when several
     * channels match.
     */
    internal val payChannels: List<SdkChannel>
        get() {
            return channels.filter { ChannelRegistry.getChannelNames().contains(it.getChannelName()) }
        }

    /**
     * Returns true when a running process has this process's pid and a name equal to the package
     * name, which means the code is in the app's main process. A secondary process named with a
     * ":" suffix after the package name fails the name check, so the Application hooks below skip
     * their work there.
     */
    private fun isForegroundProcess(context: Context): Boolean {
        var bRet = false
        SafeExecutor.runSafely(
            TAG, "isForegroundProcess"
        ) {
            val packName = context.packageName
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val myPid = android.os.Process.myPid()
            val appProcesses =
                activityManager.runningAppProcesses
            // The loop stops at the first entry that matches on pid and name; null entries in the
            // list are skipped by the first condition.
            for (appProcess in appProcesses) {
                if ((appProcess != null) && (appProcess.pid == myPid) && TextUtils.equals(
                        packName,
                        appProcess.processName
                    )
                ) {
                    bRet = true
                    break
                }
            }
            if (bRet) {
                NtsLogger.infoWithTag(
                    TAG,
                    "Current process is foreground process."
                )
            }
            // Non-local return: the lambda given to runSafely is inline, so this leaves
            // isForegroundProcess itself with the scan's result.
            return bRet
        }
        // Reached only when the block above does not finish normally; bRet then keeps whatever
        // value the scan had set before it stopped.
        return bRet
    }

    /**
     * Consent goes to every data monitor in list order; channels, chat and ads are not told here.
     */
    override fun grantConsent() {
        SafeExecutor.runSafely(TAG, "grantConsent") {
            for (monitor in dataMonitors) {
                monitor.grantConsent()
            }
        }
    }

    /**
     * The ad methods call SdkLoader.ads directly, without runSafely. When no ads service is
     * loaded, load, show and the EEA calls do nothing, and isRewardAdsReady reports false.
     */
    override fun loadRewardAds(activity: Activity, adId: String, callback: IAdsLoadCallback?) {
        val adService = SdkLoader.ads
        adService?.loadRewardAds(activity, adId, callback)
    }

    override fun isRewardAdsReady(activity: Activity, adId: String): Boolean {
        val adService = SdkLoader.ads
        return adService?.isRewardAdsReady(activity, adId) ?: false
    }

    override fun showRewardAds(activity: Activity, adId: String, callback: IAdsShowRewardCallback?) {
        val adService = SdkLoader.ads
        adService?.showRewardAds(activity, adId, callback)
    }

    override fun resetEEA() {
        val adService = SdkLoader.ads
        adService?.resetEEA()
    }

    override fun setEEATestDevice(
        activity: Activity,
        isUnderEEA: Boolean,
        testDeviceIds: String,
    ) {
        val adService = SdkLoader.ads
        adService?.setEEATestDevice(activity, isUnderEEA, testDeviceIds)
    }

    /**
     * Both overloads read ConfigProperties, which setConfigProperties fills from a JSON string;
     * this one lets the caller supply a fallback for a missing key.
     */
    override fun getConfigValue(key: String, defaultValue: String?): String {
        return ConfigProperties.getPropertyOrDefault(
            key,
            defaultValue
        )
    }

    override fun getConfigValue(key: String): String {
        return ConfigProperties.getProperty(key)
    }

    override fun shareViaChannel(
        activity: Activity,
        info: ShareInfo?,
        callback: ShareCallBack?
    ) {
        SafeExecutor.runSafely(TAG, "shareViaChannel") {
            // Channels are offered the share in order. The first one that returns true ends the
            // whole method, because the lambda is inline and this return leaves shareViaChannel.
            // If no channel returns true, every channel has been tried once.
            channels.forEach {
                if (it.share(activity, info, callback)) {
                    return
                }
            }
        }
    }

    /**
     * Video sharing and saving skip the channels and go to ShareManager. Permission results for
     * saving reach ShareManager again through onRequestPermissionsResult below.
     */
    override fun shareVideoToApps(activity: Activity, shareInfo: ShareInfo, callback: ShareCallBack?) {
        ShareManager.share(activity, shareInfo, callback)
    }

    override fun saveVideoToGallery(activity: Activity, videoPath: String) {
        ShareManager.checkPermissionAndSave(activity, videoPath)
    }

    /**
     * Asked only of the login channel; with none, the callback is never called from here.
     */
    override fun isVipUser(activity: Activity, callBack: GenericCallBack?) {
        SafeExecutor.runSafely("[CALVERO]", "") {
            val loginChannel = loginChannel
            loginChannel?.isVipUser(activity, callBack)
        }
    }

    /**
     * The Google Play Games calls all share this shape: the "googlegame" channel handles the
     * request, and the AbstractChannel implementation runs when the left side of ?: is null, which
     * includes the case where no such channel is loaded.
     */
    override fun getGooglePlayGamesPlayer(callback: GenericCallBack?) {
        SafeExecutor.runSafely(
            TAG,
            "getGooglePlayGamesPlayer"
        ) {
            val channel = googlePlayGamesChannel
            channel?.getGooglePlayGamesPlayer(callback) ?: super.getGooglePlayGamesPlayer(callback)
        }
    }

    override fun unlockAchievement(
        achievementId: String,
        callback: AchievementActionCallback?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "unlockAchievement"
        ) {
            val channel = googlePlayGamesChannel
            channel?.unlockAchievement(achievementId, callback)
                ?: super.unlockAchievement(achievementId, callback)
        }
    }

    /**
     * steps is forwarded unchanged; any range check on it is done, if at all, by the channel or
     * the base class.
     */
    override fun incrementAchievement(
        achievementId: String,
        steps: Int,
        callback: AchievementActionCallback?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "incrementAchievement"
        ) {
            val channel = googlePlayGamesChannel
            channel?.incrementAchievement(achievementId, steps, callback)
                ?: super.incrementAchievement(achievementId, steps, callback)
        }
    }

    override fun setAchievementSteps(
        achievementId: String,
        steps: Int,
        callback: AchievementActionCallback?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "setAchievementSteps"
        ) {
            val channel = googlePlayGamesChannel
            channel?.setAchievementSteps(achievementId, steps, callback)
                ?: super.setAchievementSteps(achievementId, steps, callback)
        }
    }

    override fun revealAchievement(
        achievementId: String,
        callback: AchievementActionCallback?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "revealAchievement"
        ) {
            val channel = googlePlayGamesChannel
            channel?.revealAchievement(achievementId, callback)
                ?: super.revealAchievement(achievementId, callback)
        }
    }

    /**
     * The paging token and forceReload flag pass through as given, so paging state lives with the
     * callee, not here.
     */
    override fun loadAchievements(
        callback: AchievementLoadCallback?,
        nextPageToken: String?,
        forceReload: Boolean
    ) {
        SafeExecutor.runSafely(
            TAG,
            "loadAchievements"
        ) {
            val channel = googlePlayGamesChannel
            channel?.loadAchievements(callback, nextPageToken, forceReload)
                ?: super.loadAchievements(callback, nextPageToken, forceReload)
        }
    }

    override fun showAchievements(callback: ShowAchievementCallback?) {
        SafeExecutor.runSafely(
            TAG,
            "showAchievements"
        ) {
            val channel = googlePlayGamesChannel
            channel?.showAchievements(callback) ?: super.showAchievements(callback)
        }
    }

    override fun reportGooglePlayGamesEvent(
        eventName: String,
        customParams: String?,
        callBack: GenericCallBack?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "reportGooglePlayGamesEvent"
        ) {
            val channel = googlePlayGamesChannel
            channel?.reportGooglePlayGamesEvent(eventName, customParams, callBack)
                ?: super.reportGooglePlayGamesEvent(eventName, customParams, callBack)
        }
    }

    /**
     * Only the first data monitor is asked. With no monitors, or a null answer, the result is the
     * empty string. getDeviceId follows the same rule.
     */
    override fun getHeroAdJson(): String {
        val dataMonitor = dataMonitors.firstOrNull()
        return dataMonitor?.getHeroAdJson() ?: ""
    }

    override fun getDeviceId(): String {
        val dataMonitor = dataMonitors.firstOrNull()
        return dataMonitor?.getDeviceId() ?: ""
    }

    /**
     * Real-name information comes only from the login channel and is logged before the request.
     */
    override fun getChannelRealNameInfo(callback: RealNameCallback?) {
        SafeExecutor.runSafely(
            TAG,
            "getChannelRealNameInfo"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to getSDKRealNameInfo"
            )
            loginChannel?.getChannelRealNameInfo(callback)
        }
    }

    /**
     * Exit is sent to every channel, not only the login channel; data monitors and chat are not
     * told.
     */
    override fun exit(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(TAG, "exit") {
            NtsLogger.infoWithTag(
                TAG,
                " begin to exit. activity=$activity, customParams=$customParams"
            )
            channels.forEach {
                it.exit(activity, customParams)
            }
        }
    }

    /**
     * The voice chat methods delegate to SdkLoader.chat and return its status code. With no chat
     * service loaded, each returns 0 and the setter methods do nothing, so 0 here cannot be told
     * apart from a 0 returned by the service.
     */
    override fun enterVoiceRoom(roomId: String): Int {
        val chatService = SdkLoader.chat
        return chatService?.enterVoiceRoom(roomId) ?: 0
    }

    override fun exitVoiceRoom(roomId: String): Int {
        val chatService = SdkLoader.chat
        return chatService?.exitVoiceRoom(roomId) ?: 0
    }

    override fun isRoomEntered(): Boolean {
        return SdkLoader.chat?.isRoomEntered() ?: false
    }

    override fun enableSpeaker(enable: Boolean): Int {
        val chatService = SdkLoader.chat
        return chatService?.enableSpeaker(enable) ?: 0
    }

    override fun enableMicrophone(enable: Boolean): Int {
        val chatService = SdkLoader.chat
        return chatService?.enableMicrophone(enable) ?: 0
    }

    override fun setVoiceMicrophoneVolume(micVolume: Int): Int {
        val chatService = SdkLoader.chat
        return chatService?.setVoiceMicrophoneVolume(micVolume) ?: 0
    }

    override fun getVoiceMicrophoneVolume(): Int {
        val chatService = SdkLoader.chat
        return chatService?.getVoiceMicrophoneVolume() ?: 0
    }

    override fun setVoiceSpeakerVolume(speakerVolume: Int): Int {
        val chatService = SdkLoader.chat
        return chatService?.setVoiceSpeakerVolume(speakerVolume) ?: 0
    }

    override fun getVoiceSpeakerVolume(): Int {
        val chatService = SdkLoader.chat
        return chatService?.getVoiceSpeakerVolume() ?: 0

    }

    override fun playRecordFile(filePath: String?): Int {
        val chatService = SdkLoader.chat
        return chatService?.playRecordFile(filePath) ?: 0
    }

    override fun stopPlayFile(): Int {
        val chatService = SdkLoader.chat
        return chatService?.stopPlayFile() ?: 0
    }

    override fun startRecordVoice(
        enableRecord: Boolean,
        currentInfo: String?,
        callback: ChatAudioRecordCallback?
    ): Int {
        val chatService = SdkLoader.chat
        return chatService?.startRecordVoice(enableRecord, currentInfo, callback) ?: 0
    }

    /**
     * This overload takes an Activity and extra custom info instead of the enableRecord flag; the
     * same 0 fallback applies.
     */
    override fun startRecordVoice(
        activity: Activity,
        currentInfo: String?,
        customInfo: String?,
        callback: ChatAudioRecordCallback?
    ): Int {
        val chatService = SdkLoader.chat
        return chatService?.startRecordVoice(
            activity,
            currentInfo,
            customInfo,
            callback
        ) ?: 0
    }

    override fun stopRecordVoice(info: RecordInfo?): Int {
        val chatService = SdkLoader.chat
        return chatService?.stopRecordVoice(info) ?: 0
    }

    override fun cancelRecording(): Int {
        val chatService = SdkLoader.chat
        return chatService?.cancelRecording() ?: 0
    }

    override fun addAudioBlackList(userId: String): Int {
        val chatService = SdkLoader.chat
        return chatService?.addAudioBlackList(userId) ?: 0
    }

    override fun removeAudioBlackList(userId: String): Int {
        val chatService = SdkLoader.chat
        return chatService?.removeAudioBlackList(userId) ?: 0
    }

    override fun setRequestPermissionCallback(callback: RequestPermissionCallback?) {
        val chatService = SdkLoader.chat
        chatService?.setRequestPermissionCallback(callback)
    }

    override fun setChatActionCallback(callback: ChatActionCallback?) {
        val chatService = SdkLoader.chat
        chatService?.setChatActionCallback(callback)
    }

    /**
     * Uses its own try/catch instead of runSafely. An exception from the first monitor is logged,
     * and the empty string is returned, as it is when there is no monitor or the monitor's answer
     * is null.
     */
    override fun getTEDistinctId(): String {
        var reportUid = ""
        try {
            val dataMonitor = dataMonitors.firstOrNull()
            dataMonitor?.getTEDistinctId()?.let {
                reportUid = it
            }
        } catch (ex: Exception) {
            NtsLogger.errorAll(
                TAG,
                "getTEDistinctId",
                ex.toString()
            )
        }
        return reportUid
    }

    /**
     * The device info string goes to every monitor, not only the first as with the ID getters.
     */
    override fun teEnableThirdPartySharing(deviceInfo: String?) {
        SafeExecutor.runSafely(
            TAG,
            "teEnableThirdPartySharing"
        ) {
            dataMonitors.forEach {
                it.teEnableThirdPartySharing(deviceInfo)
            }
        }
    }

    /**
     * Same result rules as getTEDistinctId, but the lambda writes into reportUid, which stays
     * empty if the first monitor is missing or returns null.
     */
    override fun getAppsflyerUid(): String {
        var reportUid = ""
        SafeExecutor.runSafely(
            TAG,
            "getAppsflyerUid"
        ) {
            val dataMonitor = dataMonitors.firstOrNull()
            dataMonitor?.getAppsflyerUid()?.let {
                reportUid = it
            }
        }
        return reportUid
    }

    /**
     * Local push calls go to SdkLoader.tpns only; with no push service loaded, clearing and
     * posting do nothing.
     */
    override fun clearLocalPush(context: Context) {
        val iTPnsServiceChannel: ITPNS? = SdkLoader.tpns
        iTPnsServiceChannel?.clearLocalPush(context)
    }

    override fun localPush(context: Context, message: LocalPushMessage?) {
        val iTPnsServiceChannel: ITPNS? = SdkLoader.tpns
        iTPnsServiceChannel?.localPush(context, message)
    }


    /**
     * Screenshot listening is set up only through the login channel; the call is logged even when
     * no channel exists.
     */
    override fun startScreenShotListener(
        activity: Activity,
        screenShotCallback: IScreenShotCallback?
    ) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to startScreenShotListener. activity=$activity"
        )
        loginChannel?.startScreenShotListener(activity, screenShotCallback)
    }

    /**
     * The run block executes at once and only copies CommonService.isSdkReady into the result, so
     * its answer is returned unchanged.
     */
    override fun userIsAllowPush(context: Context): Boolean {
        var isAllowPush = false
        run {
            isAllowPush = mCommonService.isSdkReady(context)
        }
        return isAllowPush
    }

    override fun isCanShowGiftExchange(context: Context, customParams: String?): Boolean {
        return mCommonService.isHeadSwitchEnabled(context, customParams)
    }

    /**
     * The app language is reapplied before the channels see the new configuration, so channel UI
     * rebuilt from the change uses the updated locale.
     */
    override fun onConfigurationChanged(
        activity: Activity,
        newConfig: Configuration
    ) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onConfigurationChanged. activity=" + activity + ", "
        )
        SafeExecutor.runSafely(
            TAG,
            "onConfigurationChanged"
        ) {
            LanguageUtil.changeAppLanguage(activity)
            channels.forEach {
                it.onConfigurationChanged(activity, newConfig)
            }
        }
    }

    override fun logout(activity: Activity, customParams: String?) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to logout. activity=$activity, customParams=$customParams"
        )
        SafeExecutor.runSafely(
            TAG,
            "logout"
        ) {
            // The chat service's unInit runs even when there is no login channel, because the two
            // calls are independent. switchAccount and logoutAnyway follow the same order.
            loginChannel?.logout(activity, customParams)
            SdkLoader.chat?.unInit()
        }
    }

    override fun switchAccount(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "switchAccount"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to switchAccount. activity=$activity, customParams=$customParams"
            )
            loginChannel?.switchAccount(activity, customParams)
            SdkLoader.chat?.unInit()
        }
    }

    /**
     * Unlike logout and switchAccount, deleting the account leaves the chat service initialised.
     */
    override fun deleteAccount(
        activity: Activity,
        customParams: String?,
        callBack: GenericCallBack?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "deleteAccount"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                "deleteAccount..."
            )
            loginChannel?.deleteAccount(activity, customParams, callBack)
        }
    }

    override fun logoutAnyway(activity: Activity, customParams: String?) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to logoutAnyway. activity=$activity, customParams=$customParams"
        )
        SafeExecutor.runSafely(
            TAG,
            "logoutAnyway"
        ) {
            loginChannel?.logoutAnyway(activity, customParams)
            SdkLoader.chat?.unInit()
        }
    }

    override fun pay(
        activity: Activity,
        payInfo: PayInfo,
        payCallBack: PayCallBack?
    ) {
        SafeExecutor.runSafely(TAG, "pay") {
            NtsLogger.infoWithTag(
                TAG,
                " begin to pay. iap=" + payInfo.productId
            )
            NtsLogger.debugWithTag(
                TAG,
                " begin to pay. activity=$activity, payInfo=$payInfo, payCallBack=$payCallBack"
            )
            val currentTime = System.currentTimeMillis()
            // Example: a pay accepted at t=10000 sets mLastClickTime to 10000; another at 11500
            // gives 1500 < 2000 and is dropped with only a warning, and the game's callback is not
            // called.
            if (currentTime - mLastClickTime < TIME_INTERVAL) {
                NtsLogger.warnWithTag(
                    TAG,
                    "pay: you click too fast."
                )
                return
            }
            // Stamped before the channel check, so a pay that fails for lack of a payment channel
            // still starts a new 2000 ms window.
            mLastClickTime = System.currentTimeMillis()
            // Empty when no loaded channel's name appears in the registry's list. An error is
            // logged, saying no payment channel implementation was found and the SDK must
            // initialise first, and the callback is not invoked.
            if (payChannels.isEmpty()) {
                val err = "未找到支付渠道的实现，请确保SDK成功初始化。"
                NtsLogger.error(err)
                return
            }
            // Each pay builds a fresh wrapper holding the game's callback and the monitor list as
            // it is now, and only the first payment channel receives it.
            val payCallbackWrapper = PayCallBackWrapper(payCallBack, dataMonitors)
            payChannels[0].pay(activity, payInfo, payCallbackWrapper)
        }
    }

    override fun bindAccount(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "bindAccount"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to bindAccount. activity=$activity, customParams=$customParams"
            )
            loginChannel?.bindAccount(activity, customParams)
        }
    }

    override fun login(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(TAG, "login") {
            NtsLogger.infoWithTag(
                TAG,
                " begin to login. activity=$activity, customParams=$customParams"
            )
            val currentTime = System.currentTimeMillis()
            // While isLoginTimeCount is false, the interval is ignored. Each dispatched login sets
            // the flag to true, so after that a second login within 2000 ms of the last pay or
            // login is dropped, unless the flag is reset elsewhere.
            if (userCallbackWrapper.isLoginTimeCount && currentTime - mLastClickTime < TIME_INTERVAL) {
                NtsLogger.warnWithTag(
                    TAG,
                    "login: you click too fast."
                )
                return
            }
            // Updated even when no login channel is found, so a failed attempt also starts a new
            // window.
            mLastClickTime = System.currentTimeMillis()
            val loginChannel = loginChannel
            if (loginChannel != null) {
                userCallbackWrapper.isLoginTimeCount = true
                loginChannel.login(activity, customParams)
            } else {
                val err =
                    "can not find  channel implement, please check if your main activity is inherited from SDKSDK activity or call SDKSDK application lifecyle interfaces(such as onCreate, onStart and etc.)"
                NtsLogger.errorWithTag(
                    TAG,
                    err
                )
            }
        }
    }

    override fun setUserCallBack(userCallBack: UserCallBack?) {
        SafeExecutor.runSafely(
            TAG,
            "setUserCallBack"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to setUserCallBack. userCallBack=$userCallBack"
            )
            // Only the inner callback of the shared wrapper changes; the wrapper registered with
            // the login channel stays the same object.
            userCallbackWrapper.setUserCallBack(userCallBack)
        }
    }

    override fun setKickCallback(kickCallback: KickCallback?) {
        SafeExecutor.runSafely(
            TAG,
            "setKickCallback"
        ) {
            mKickCallbackWrapper.setKickCallback(kickCallback)
        }
    }

    /**
     * True when any channel reports support. It is false with an empty channel list or when a
     * channel throws; the exception is logged, not rethrown.
     */
    override fun isMethodSupport(methodName: String): Boolean {
        NtsLogger.infoWithTag(
            TAG,
            " begin to isMethodSupport. methodName=$methodName"
        )
        var isSupported = false
        try {
            isSupported = channels.any { it.isMethodSupported(methodName) }
        } catch (e: Exception) {
            NtsLogger.errorAll(
                TAG,
                "isMethodSupport",
                e.toString()
            )
        }
        return isSupported
    }

    /**
     * Results go to channels first, then data monitors; chat, ads and ShareManager do not receive
     * activity results here.
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        NtsLogger.infoWithTag(
            TAG, " begin to on activity result. activity=$activity" +
                    ",requestCode=$requestCode" +
                    ",resultCode=$resultCode" +
                    ",data=$data"
        )
        SafeExecutor.runSafely(
            TAG,
            "onActivityResult"
        ) {
            channels.forEach {
                it.onActivityResult(activity, requestCode, resultCode, data)
            }
            dataMonitors.forEach {
                it.onActivityResult(activity, requestCode, resultCode, data)
            }
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        NtsLogger.infoWithTag(
            TAG,
            "begin to onCreate. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onCreate") {
            // Language is applied first, so every module's onCreate below runs with the chosen
            // locale.
            LanguageUtil.changeAppLanguage(activity)
            val display = activity.windowManager.defaultDisplay
            if (display != null) {
                val dm = DisplayMetrics()
                display.getMetrics(dm)
                // Recorded as width*height in pixels, for example "1080*2400" for a 1080-wide,
                // 2400-high display.
                PlatInfo.setScreenSize("" + dm.widthPixels + "*" + dm.heightPixels)
            }
            val packInfo =
                activity.packageManager.getPackageInfo(activity.packageName, 0)
            if (packInfo != null) {
                // A null versionName is stored as the empty string, and the version code is stored
                // as text.
                PlatInfo.setAppVersion(packInfo.versionName ?: "")
                PlatInfo.setAppVersionCode("" + packInfo.versionCode)
            }
            // Data monitors get onCreate before any channel, so they are set up before channel
            // code starts.
            for (monitor in dataMonitors) {
                monitor.onCreate(activity, savedInstanceState)
            }
            // With no channels, an error is logged asking to check that ChannelId is set in the
            // SDK config, and the steps after this branch still run.
            if (channels.isEmpty()) {
                NtsLogger.errorWithTag(
                    TAG,
                    "未发现任何渠道实现,请检查sdk配置文件中是否已经配置了ChannelId"
                )
            } else {
                channels.forEach {
                    // Each channel receives both onCreate overloads, the single-argument one
                    // first.
                    it.onCreate(activity)
                    it.onCreate(activity, savedInstanceState)
                }
            }
            // Skipped when the "googlegame" channel is already in channels, since the loop above
            // has covered it.
            googlePlayGamesLifecycleChannel?.onCreate(activity, savedInstanceState)

            SdkLoader.chat?.onCreate(activity, savedInstanceState)

            // Push is initialised only when PlatInfo.isCn is false.
            if (!PlatInfo.isCn) {
                SdkLoader.tpns?.initPush(activity)
            }

            // Ads are created last, after chat and push.
            SdkLoader.ads?.onCreate(activity, savedInstanceState)
        }
    }

    /**
     * The login channel gets the RoleInfo object, while each monitor gets it as a JSON string from
     * ReportJsonHelper, serialised again for every monitor. onEnterGame, onNewUserMission and
     * onRoleLevelUp use the same split.
     */
    override fun onCreateRole(roleInfo: RoleInfo?, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "onCreateRole"
        ) {
            NtsLogger.debugWithTag(
                TAG,
                "begin to onCreateRole. roleInfo=$roleInfo"
            )
            loginChannel?.onCreateRole(roleInfo, customParams)
            dataMonitors.forEach {
                it.onCreateRole(
                    ReportJsonHelper.toJson(roleInfo).toString(),
                    customParams
                )
            }
        }

    }

    /**
     * Teardown order: channels, then the separate "googlegame" lifecycle channel, monitors, chat
     * and ads.
     */
    override fun onDestroy(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            "begin to onDestroy. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onDestroy") {
            channels.forEach {
                it.onDestroy(activity)
            }
            googlePlayGamesLifecycleChannel?.onDestroy(activity)

            dataMonitors.forEach {
                it.onDestroy(activity)
            }

            SdkLoader.chat?.onDestroy(activity)

            SdkLoader.ads?.onDestroy(activity)
        }

    }

    override fun onEnterGame(roleInfo: RoleInfo?, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "onEnterGame"
        ) {
            NtsLogger.debugWithTag(
                TAG,
                "begin to onEnterGame. roleInfo=$roleInfo"
            )
            loginChannel?.onEnterGame(roleInfo, customParams)
            dataMonitors.forEach {
                it.onEnterGame(
                    ReportJsonHelper.toJson(roleInfo).toString(),
                    customParams
                )
            }
        }
    }

    /**
     * This overload reports to data monitors only; the login channel never sees events sent with a
     * RoleInfo and property object.
     */
    override fun onEvent(roleInfo: RoleInfo?, eventId: String, properties: JSONObject?) {
        SafeExecutor.runSafely(TAG, "onEvent") {
            NtsLogger.debugWithTag(
                TAG,
                " begin to onEvent. eventId=$eventId"
            )
            dataMonitors.forEach {
                it.onEvent(
                    ReportJsonHelper.toJson(roleInfo).toString(), eventId, properties
                )
            }
        }
    }

    /**
     * A raw JSON event goes to the login channel first and then to every monitor, in that order.
     */
    override fun onEvent(json: String, customParams: String?) {
        SafeExecutor.runSafely(TAG, "onEvent") {
            NtsLogger.debugAll(
                TAG,
                "onEvent json = ",
                json,
                "ext = ",
                customParams
            )
            loginChannel?.onEvent(json, customParams)
            for (monitor in dataMonitors) {
                monitor.onEvent(json, customParams)
            }
        }
    }

    /**
     * The list of wanted data channels is passed unchanged to the login channel and every monitor;
     * each receiver decides for itself whether the event is meant for it.
     */
    override fun onEventByNeedChannel(
        dataChannels: List<String>,
        json: String,
        customParams: String?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "onEventByNeedChannel"
        ) {
            NtsLogger.debugAll(
                TAG,
                "onEventByNeedChannel json = ",
                json,
                "ext = ",
                customParams
            )
            loginChannel?.onEventByNeedChannel(dataChannels, json, customParams)
            dataMonitors.forEach {
                it.onEventByNeedChannel(dataChannels, json, customParams)
            }
        }
    }

    /**
     * New intents reach channels, then monitors; the lifecycle-only "googlegame" channel is not
     * told.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        SafeExecutor.runSafely(
            TAG,
            "onNewIntent"
        ) {
            channels.forEach {
                it.onNewIntent(activity, intent)
            }
            dataMonitors.forEach {
                it.onNewIntent(activity, intent)
            }
        }
    }

    override fun onNewUserMission(roleInfo: RoleInfo?, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "onNewUserMission"
        ) {
            NtsLogger.debugWithTag(
                TAG,
                "begin to onNewUserMission. roleInfo=$roleInfo"
            )
            loginChannel?.onNewUserMission(roleInfo, customParams)
            dataMonitors.forEach {
                it.onNewUserMission(
                    ReportJsonHelper.toJson(roleInfo).toString(),
                    customParams
                )
            }
        }

    }

    /**
     * Unlike onResume, pause is not sent to the separate "googlegame" lifecycle channel or to ads.
     */
    override fun onPause(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onPause. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onPause") {
            channels.forEach {
                it.onPause(activity)
            }
            dataMonitors.forEach {
                it.onPause(activity)
            }

            SdkLoader.chat?.onPause(activity)
        }

    }

    /**
     * Permission results go to channels, then ShareManager, then chat; data monitors are not
     * included. The log prints the array objects, not their contents.
     */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        NtsLogger.infoWithTag(
            TAG, " begin to onRequestPermissionsResult. requestCode=" + requestCode +
                    ",permissions=" + permissions +
                    ",grantResults=" + grantResults
        )
        SafeExecutor.runSafely(
            TAG,
            "onRequestPermissionsResult"
        ) {
            channels.forEach {
                it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
            }
            ShareManager.onRequestPermissionsResult(
                activity,
                requestCode,
                permissions,
                grantResults
            )

            SdkLoader.chat?.onRequestPermissionsResult(
                activity,
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    /**
     * Restart reaches channels and monitors only.
     */
    override fun onRestart(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onRestart. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onRestart") {
            channels.forEach {
                it.onRestart(activity)
            }
            dataMonitors.forEach {
                it.onRestart(activity)
            }
        }

    }

    /**
     * Saved state is restored only on channels; monitors keep no instance state through this
     * object.
     */
    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onRestoreInstanceState. activity=$activity"
        )
        SafeExecutor.runSafely(
            TAG,
            "onRestoreInstanceState"
        ) {
            channels.forEach {
                it.onRestoreInstanceState(activity, savedInstanceState)
            }
        }
    }

    /**
     * Resume order: channels, the separate "googlegame" lifecycle channel, monitors, then chat.
     */
    override fun onResume(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onResume. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onResume") {
            channels.forEach {
                it.onResume(activity)
            }
            googlePlayGamesLifecycleChannel?.onResume(activity)
            dataMonitors.forEach {
                it.onResume(activity)
            }

            SdkLoader.chat?.onResume(activity)
        }

    }

    /**
     * The level-up goes to the login channel as a RoleInfo and to each monitor as JSON, like
     * onCreateRole.
     */
    override fun onRoleLevelUp(roleInfo: RoleInfo?, customParams: String?) {
        SafeExecutor.runSafely(TAG, "onRoleLevelUp") {
            NtsLogger.debugWithTag(
                TAG,
                "begin to onRoleLevelUp. roleInfo=$roleInfo"
            )
            loginChannel?.onRoleLevelUp(roleInfo, customParams)

            dataMonitors.forEach {
                it.onRoleLevelUp(
                    ReportJsonHelper.toJson(roleInfo).toString(),
                    customParams
                )
            }
        }
    }

    /**
     * Only channels are asked to write into outState.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onSaveInstanceState. activity=$activity"
        )
        SafeExecutor.runSafely(
            TAG,
            "onSaveInstanceState"
        ) {
            channels.forEach {
                it.onSaveInstanceState(activity, outState)
            }
        }
    }

    /**
     * Start order matches onResume, but chat and ads are not told.
     */
    override fun onStart(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onStart. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onStart") {
            channels.forEach {
                it.onStart(activity)
            }
            googlePlayGamesLifecycleChannel?.onStart(activity)
            dataMonitors.forEach {
                it.onStart(activity)
            }
        }

    }

    /**
     * Stop reaches channels and monitors; the "googlegame" lifecycle channel is not stopped here.
     */
    override fun onStop(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to onStop. activity=$activity"
        )
        SafeExecutor.runSafely(TAG, "onStop") {
            channels.forEach {
                it.onStop(activity)
            }
            dataMonitors.forEach {
                it.onStop(activity)
            }
        }

    }

    /**
     * Currency use is reported to data monitors only, with the role serialised once per monitor.
     */
    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo?,
        virtualCurrencyType: String,
        changeVolume: Int,
        itemName: String,
        itemType: String
    ) {
        SafeExecutor.runSafely(
            TAG,
            "onVirtualCurrencyConsume"
        ) {
            NtsLogger.debugWithTag(
                TAG,
                "begin to onVirtualCurrencyConsume. roleInfo=$roleInfo" +
                        ",virtualCurrencyType=" + virtualCurrencyType +
                        " ,virtualCurrencyTotal=" + changeVolume +
                        ",itemName=" + itemName
            )
            dataMonitors.forEach {
                it.onVirtualCurrencyConsume(
                    ReportJsonHelper.toJson(roleInfo).toString(),
                    virtualCurrencyType, changeVolume, itemName, itemType
                )
            }
        }
    }

    /**
     * The login-code UI is opened only through the login channel; with none, callBack is never
     * answered from here.
     */
    override fun openLoginCode(activity: Activity, callBack: GenericCallBack?, customInfo: String?) {
        SafeExecutor.runSafely(
            TAG,
            "openLoginCode"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                "login code .activity=$activity"
            )
            loginChannel?.openLoginCode(activity, callBack, customInfo)
        }
    }

    /**
     * The challenge request is delegated only to the login channel.
     */
    override fun requestChallenge(info: RequestChallengeInfo, callback: RequestChallengeCallback?) {
        SafeExecutor.runSafely(
            TAG,
            "openLoginCode"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to requestChallenge. RequestChallengeInfo=$info, callback=$callback"
            )
            loginChannel?.requestChallenge(info, callback)
        }
    }

    /**
     * The two-argument form asks the login channel with a null areaId inside runSafely.
     */
    override fun isCanShowLoginCode(
        context: Context,
        callBack: GenericCallBack?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "isCanShowLoginCode"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                "is can show login code.activity=$context"
            )
            loginChannel?.isCanShowLoginCode(context, null, callBack)
        }
    }

    /**
     * Unlike the two-argument form, this one is not wrapped by runSafely, so an exception from the
     * channel reaches the caller.
     */
    override fun isCanShowLoginCode(context: Context?, areaId: String?, callBack: GenericCallBack?) {
        NtsLogger.infoWithTag(
            TAG,
            MessageFormat.format("is can show login code.areaId={0}", areaId)
        )
        loginChannel?.isCanShowLoginCode(context, areaId, callBack)
    }

    /**
     * Back presses are forwarded to every channel; monitors are not told.
     */
    override fun onBackPressed(activity: Activity) {
        NtsLogger.infoWithTag(
            TAG,
            "begin to onBackPressed. activity=$activity"
        )
        SafeExecutor.runSafely(
            TAG,
            "onBackPressed"
        ) {
            channels.forEach {
                it.onBackPressed(activity)
            }
        }
    }

    /**
     * Delegated only to the login channel.
     */
    override fun showDoubleService(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "showDoubleService"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                "show double service.activity=$activity"
            )
            loginChannel?.showDoubleService(activity, customParams)
        }
    }

    override fun goToAppSystemSetting(context: Context) {
        mCommonService.initSdk(context)
    }

    /**
     * The URL and config string go unchanged to the login channel's own web page.
     */
    override fun openChannelWebActivity(
        activity: Activity,
        url: String,
        activityConfig: String?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "openChannelWebActivity"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to openWebActivity. activity=$activity, customParams=$activityConfig"
            )
            loginChannel?.openChannelWebActivity(activity, url, activityConfig)
        }
    }

    /**
     * The platform web page is started by a class name resolved at runtime, with the URL under
     * "hrefUrl" and the params under "customParams". When that class is absent,
     * ClassNotFoundException is caught and logged, and nothing starts; other exceptions from
     * startActivity are not caught here.
     */
    override fun openPlatWebActivity(context: Context, url: String, customParams: String?) {
        NtsLogger.infoWithTag(
            TAG,
            " begin to openPlatWebActivity. url=$url"
        )
        val intent = Intent()
        intent.putExtra("hrefUrl", url)
        intent.putExtra("customParams", customParams)
        try {
            intent.setClass(context, Class.forName("com.calvero.client.ui.web.PlatWebActivity"))
            context.startActivity(intent)
        } catch (e: ClassNotFoundException) {
            NtsLogger.errorWithTag(
                "com.calvero.client.ui.web.PlatWebActivity",
                " 未找到, 活动服务不可用"
            )
        }
    }

    /**
     * The platform share goes through the login channel, unlike shareViaChannel, which tries every
     * channel.
     */
    override fun openPlatSdkShare(activity: Activity, info: ShareInfo?, callback: ShareCallBack?) {
        SafeExecutor.runSafely(
            TAG,
            "openPlatSdkShare"
        ) {
            loginChannel?.openPlatSdkShare(activity, info, callback)
        }
    }

    /**
     * Delegated only to the login channel.
     */
    override fun openUserCenter(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "openUserCenter"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to openUserCenter. activity=$activity, customParams=$customParams"
            )
            loginChannel?.openUserCenter(activity, customParams)
        }
    }

    /**
     * Token validity is checked by CommonService, not by any channel.
     */
    override fun checkTokenValid(context: Context, callBack: GenericCallBack?) {
        SafeExecutor.runSafely(
            TAG,
            "checkTokenValid"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to checkTokenValid. context=$context"
            )
            mCommonService.checkTokenValid(context, callBack)
        }
    }

    /**
     * Every channel is asked to release its resources, with the same customParams.
     */
    override fun releaseResource(activity: Activity, customParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "releaseResource"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to releaseResource. activity=$activity"
            )
            channels.forEach {
                it.releaseResource(activity, customParams)
            }
        }
    }

    override fun openGiftChange(activity: Activity, callBack: GenericCallBack?, caller: String?) {
        SafeExecutor.runSafely(
            TAG,
            "openGiftChange"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                "Begin to start gift change.activity=$activity"
            )
            // CommonService receives the callback first. Then the gift activity is started by a
            // class name resolved at runtime, with caller stored under "customParams". Unlike
            // openPlatWebActivity, a missing class is not caught in this method.
            mCommonService.showActiveCode(callBack, caller)
            run {
                val intent = Intent()
                intent.putExtra("customParams", caller)
                intent.setClass(
                    activity,
                    Class.forName("com.calvero.client.ui.activecode.GiftChangeActivity")
                )
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Uploading is left entirely to the lazily created UploadLogManager.
     */
    override fun uploadLog(context: Context, uri: String?, callBack: GenericCallBack?) {
        SafeExecutor.runSafely(
            TAG,
            "uploadLog"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                "start uploadLog..."
            )
            mUploadManager.uploadLog(context, uri, callBack)
        }
    }

    /**
     * The prefix, size and day limits are passed to UploadLogUtil as given, with no checks here.
     */
    override fun setUploadParam(prefix: String, topSize: Int, daysBefore: Int) {
        SafeExecutor.runSafely(
            TAG,
            "setUploadParam"
        ) {
            UploadLogUtil.setUploadParam(prefix, topSize, daysBefore)
        }
    }

    /**
     * The JSON string is handed to ConfigProperties, which both getConfigValue overloads then
     * read.
     */
    override fun setConfigProperties(configParams: String?) {
        SafeExecutor.runSafely(
            TAG,
            "setConfigProperties"
        ) {
            ConfigProperties.setConfigFromJson(
                configParams
            )
        }
    }

    override fun setBdcServerBeanCallback(callback: BdcServerBeanCallback?) {
        // Looks up the "bdc" monitor in the registry rather than in SdkLoader's dataMonitors.
        // Without it, the callback is dropped, and no error is logged.
        val bdcMonitor = ChannelRegistry.getDataMonitor("bdc")
        if (bdcMonitor != null) {
            NtsLogger.infoWithTag(
                TAG,
                "setBdcServerBeanCallback:There has bdc data channel!"
            )
            bdcMonitor.setBdcServerBeanCallback(callback)
        }
    }

    /**
     * The role JSON goes first to chat, then to CommonService together with an action object built
     * from the same context and JSON, then to the push service for its token report.
     */
    override fun reportRoleInfo(activity: Context, chatRoleJson: String) {
        SafeExecutor.runSafely(
            TAG,
            "reportRoleInfo"
        ) {
            SdkLoader.chat?.reportRoleInfo(activity, chatRoleJson)
            mCommonService.uploadRoleInfo(
                activity,
                chatRoleJson,
                ChannelManagerReportRoleInfoAction(activity, chatRoleJson)
            )

            SdkLoader.tpns?.reportPushToken(activity, chatRoleJson)
        }
    }

    /**
     * Returns null for an empty name, for "setLoginType", and when no channel supports the method.
     * Otherwise it returns whatever the first supporting channel's handleOpenCall returns.
     */
    override fun callMethod(
        methodName: String,
        param: Any?,
        callBack: GenericCallBack?,
        customInfo: String?
    ): Any? {
        NtsLogger.debugWithTag(
            TAG,
            "call method start: " + methodName +
                    ", callback: " + callBack +
                    ", customInfo: " + customInfo
        )
        if (methodName.isEmpty()) {
            NtsLogger.error("method name must not be empty")
            return null
        }

        if ("setLoginType" == methodName) {
            // "setLoginType" is handled here and never reaches a channel. Kotlin's Any?.toString
            // turns a null param into the text "null", which is then stored in
            // PlatInfo.funChannels.
            PlatInfo.funChannels = param.toString()
            return null
        }

        // Only the first channel in list order that reports support gets the call, even if several
        // channels support it.
        val sdkChannel = channels.find {
            it.isMethodSupported(methodName)
        }
        return sdkChannel?.handleOpenCall(methodName, param, callBack, customInfo)
    }

    /**
     * Updates the shared exit wrapper, which onApplicationCreate registers with the login channel.
     */
    override fun setExitCallback(exitCallBack: ExitCallBack?) {
        SafeExecutor.runSafely(
            TAG,
            "setExitCallback"
        ) {
            mExitCallbackWrapper.setExitCallback(exitCallBack)
        }
    }

    /**
     * Uses the same first payment channel as pay, but without the click debounce, so repeated
     * queries all go through.
     */
    override fun querySkuDetails(
        activity: Activity,
        skuId: List<String>,
        skuType: String?,
        customParams: String?,
        callback: SkuDetailCallback?
    ) {
        SafeExecutor.runSafely(
            TAG,
            "querySkuDetails"
        ) {
            NtsLogger.infoWithTag(
                TAG,
                " begin to querySkuDetails. activity=$activity, skuDetailCallback=$callback"
            )
            if (payChannels.isEmpty()) {
                val err = "未找到支付渠道的实现，请确保SDK成功初始化。"
                NtsLogger.error(err)
                return
            }
            payChannels[0].querySkuDetails(activity, skuId, skuType, customParams, callback)
        }
    }

    /**
     * Resources are wrapped by TextRepairManager; if wrapping throws, the error is logged and null
     * is returned to the caller.
     */
    override fun getResources(resources: Resources): Resources? {
        return try {
            TextRepairManager.wrapResources(resources)
        } catch (ex: Exception) {
            NtsLogger.errorWithTag(
                TAG,
                "getResources err: " + ex.message
            )
            null
        }
    }

    /**
     * The name comes from the registry's default, the same value that selects the login channel.
     */
    override fun getChannelName(): String {
        val channelName = ChannelRegistry.getDefaultChannel()
        NtsLogger.infoWithTag(
            TAG,
            " end to getChannelName=$channelName"
        )
        return channelName
    }

    override fun onApplicationCreate(context: Context) {
        SafeExecutor.runSafely(
            TAG,
            "onApplicationCreate"
        ) {
            NtsLogger.infoAll(
                "base on",
                "env",
                PlatInfo.getValue(ParamKey.CONFIG_KEY_LOCAL_ENVIRONMENT),
                "" + CALVERO.instance.getEnv(),
                "V4.3.2",
                PlatInfo.appId,
                PlatInfo.planId,
                PlatInfo.channelId,
                DeviceUtils2.getAdId(context)
            )
            NtsLogger.infoWithTag(
                TAG,
                " begin to onApplicationCreate. context=$context"
            )
            NtsLogger.debugAll(
                TAG,
                " packageName is: ",
                context.packageName
            )
            // In any process other than the main one, nothing below runs, so monitors and channels
            // are not created there.
            if (!isForegroundProcess(context)) {
                NtsLogger.infoAll(
                    TAG,
                    " background packageName is: ",
                    context.packageName
                )
                return
            }

            // Monitors are created before the login channel, so they exist before any login events
            // are produced.
            for (monitor in dataMonitors) {
                monitor.onApplicationCreate(context)
            }

            // The callback wrappers are wired before the channel's own onApplicationCreate runs,
            // so callbacks fired during its startup already have somewhere to go. Only the login
            // channel, not every channel, receives this event.
            loginChannel?.let {
                it.setUserCallBackWrapper(userCallbackWrapper)
                it.setKickCallBack(mKickCallbackWrapper)
                it.setExitCallback(mExitCallbackWrapper)
                it.onApplicationCreate(context)
            }

            googlePlayGamesLifecycleChannel?.onApplicationCreate(context)

            // A new HotfixService is built on each call to fetch the patch path; this runs last,
            // after all channel setup.
            HotfixService().downloadHotPatchPath(context)
        }

    }

    override fun onApplicationAttachBaseContext(context: Context) {
        SafeExecutor.runSafely(
            TAG,
            "onApplicationCreate"
        ) {
            // Like onApplicationCreate, nothing runs outside the main process.
            if (!isForegroundProcess(context)) {
                return
            }
            // The session ID is reset and the log file opened before the first log line, so that
            // line is written under the new session.
            DeviceUtils2.resetSessionId()
            LogFileUtils.init(context)
            NtsLogger.info(
                "=====Start session id " + DeviceUtils2.getSessionId() + " ApplicationAttachBaseContext====="
            )
            // SdkLoader must be initialised before the loops below, because channels and
            // dataMonitors read their lists from it.
            SdkLoader.init(context)
            channels.forEach {
                it.onApplicationAttachBaseContext(context)
            }

            dataMonitors.forEach {
                it.onApplicationAttachBaseContext(context)
            }
        }
    }

    /**
     * Termination reaches channels only, and only in the main process; monitors, chat and ads are
     * not told.
     */
    override fun onApplicationTerminate(context: Context) {
        SafeExecutor.runSafely(
            TAG,
            "onApplicationTerminate"
        ) {
            if (!isForegroundProcess(context)) {
                return
            }
            NtsLogger.info("onApplicationTerminate")
            channels.forEach {
                it.onApplicationTerminate(context)
            }
        }

    }
}
