/*
 * Exposes one shared SDK facade that forwards app and activity lifecycle events, login, payment,
 * sharing, push, analytics, voice chat and Google Play Games calls to a channel implementation and
 * a network tool, both loaded through ProjectManager. The channel is loaded only when
 * onApplicationAttachBaseContext runs init(). Until then almost every call does nothing and
 * returns a neutral default such as false, 0, "" or null. The Google Play Games methods are the
 * exception: without a channel they still answer the caller's callback with code 300 and an
 * "SDK_NOT_INITIALIZED" payload, delivered on the main thread. Callers reach the single object
 * through CALVERO.instance, so the loaded channel, context and environment value are shared by
 * every caller.
 */
package com.calvero.client.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper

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
import com.calvero.client.api.entity.LocalPushMessage
import com.calvero.client.api.entity.NetMonitorInfo
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.RecordInfo
import com.calvero.client.api.entity.RequestChallengeInfo
import com.calvero.client.api.entity.RoleInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.LogUtil

import org.json.JSONObject

/**
 * The constructor is private, so the only CALVERO is the one built by CALVEROHolder and published
 * as instance.
 */
open class CALVERO private constructor() : INTSDK {

    /**
     * Stays null until init() runs. Every forwarding method below uses a safe call on it, so a
     * missing channel turns calls into no-ops or default results instead of exceptions.
     */
    private var abstractChannel: AbstractChannel? = null
    /**
     * Loaded together with the channel in init(). It is readable from outside but set only here,
     * and it backs setNetMonitorInfo and startNetTool.
     */
    var netToolManager: INetTool? = null
        private set
    /**
     * Declared lateinit, so reading it before onApplicationAttachBaseContext or
     * onApplicationCreate has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context
        private set
    /**
     * Holds whatever setEnv last stored, starting at 0. In this class it is only returned by
     * getEnv and is not passed to the channel.
     */
    private var envType: Int = 0

    /**
     * Both managers are replaced on each call, so calling init() again swaps in freshly loaded
     * instances and drops any state the previous channel held.
     */
    private fun init() {
        abstractChannel = ProjectManager.loadChannelManager()
        netToolManager = ProjectManager.loadNetManager()
    }

    override fun setEnv(envType: Int) {
        this.envType = envType
    }

    fun getEnv(): Int = envType

    /**
     * Prefers the application context but falls back to the given context when that is null or the
     * lookup throws. A failure is logged rather than rethrown, so the property is always assigned.
     */
    private fun initApplicationContext(context: Context) {
        applicationContext = try {
            context.applicationContext ?: context
        } catch (e: Exception) {
            LogUtil.e(TAG, "Failed to initialize applicationContext", e.localizedMessage)
            context
        }
    }

    /**
     * The steps must run in this order. The context is stored, then init() loads the channel, and
     * only then is the event forwarded. Forwarding before init() would hit a null channel and the
     * event would be lost.
     */
    override fun onApplicationAttachBaseContext(context: Context) {
        applicationContext = context.applicationContext ?: context
        init()
        abstractChannel?.onApplicationAttachBaseContext(context)
    }

    /**
     * Stores the given context as is, replacing the application-level context saved in
     * onApplicationAttachBaseContext. It does not load the channel, so if attachBaseContext was
     * never forwarded the channel stays null.
     */
    override fun onApplicationCreate(context: Context) {
        applicationContext = context
        abstractChannel?.onApplicationCreate(context)
    }

    override fun onApplicationTerminate(context: Context) {
        abstractChannel?.onApplicationTerminate(context)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
        // Events for an activity that is already finishing are dropped here. The same guard
        // appears on most lifecycle forwards, but onPause, onStop and onDestroy have none, so
        // teardown always reaches the channel.
        if (activity.isFinishing) return
        abstractChannel?.onSaveInstanceState(activity, outState)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.isFinishing) return
        abstractChannel?.onCreate(activity, savedInstanceState)
    }

    override fun onStart(activity: Activity) {
        if (activity.isFinishing) return
        abstractChannel?.onStart(activity)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (activity.isFinishing) return
        abstractChannel?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (activity.isFinishing) return
        abstractChannel?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        if (activity.isFinishing) return
        abstractChannel?.onConfigurationChanged(activity, newConfig)
    }

    override fun onRestart(activity: Activity) {
        if (activity.isFinishing) return
        abstractChannel?.onRestart(activity)
    }

    override fun onRestoreInstanceState(activity: Activity, outState: Bundle?) {
        if (activity.isFinishing) return
        abstractChannel?.onRestoreInstanceState(activity, outState)
    }

    override fun onResume(activity: Activity) {
        if (activity.isFinishing) return
        abstractChannel?.onResume(activity)
    }

    override fun onBackPressed(activity: Activity) {
        if (activity.isFinishing) return
        abstractChannel?.onBackPressed(activity)
    }

    override fun onPause(activity: Activity) {
        // Not guarded by isFinishing, so a finishing activity still reports its pause to the
        // channel.
        abstractChannel?.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        abstractChannel?.onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        // Forwarded even while the activity is finishing, so the channel can release what it holds
        // for that activity.
        abstractChannel?.onDestroy(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        if (activity.isFinishing) return
        abstractChannel?.onNewIntent(activity, intent)
    }

    override fun isMethodSupport(methodName: String): Boolean {
        // Reports false when no channel is loaded, the same answer as a channel that lacks the
        // method.
        return abstractChannel?.isMethodSupport(methodName) ?: false
    }

    override fun callMethod(
        methodName: String,
        arg: Any?,
        callback: GenericCallBack?,
        jsonParams: String?
    ): Any? {
        // An empty name returns null before any channel lookup and is logged. Since a missing
        // channel also yields null, a null result alone does not tell the caller which case
        // occurred.
        if (methodName.isEmpty()) {
            LogUtil.e(TAG, "Method name cannot be empty")
            return null
        }
        return abstractChannel?.callMethod(methodName, arg, callback, jsonParams)
    }

    override fun getResources(resources: Resources): Resources? {
        // Returns null without a channel. The caller must then keep using the resources it passed
        // in.
        return abstractChannel?.getResources(resources)
    }

    override fun loadRewardAds(activity: Activity, adId: String, loadListener: IAdsLoadCallback?) {
        abstractChannel?.loadRewardAds(activity, adId, loadListener)
    }

    override fun isRewardAdsReady(activity: Activity, adId: String): Boolean {
        return abstractChannel?.isRewardAdsReady(activity, adId) ?: false
    }

    override fun showRewardAds(activity: Activity, adId: String, showCallback: IAdsShowRewardCallback?) {
        abstractChannel?.showRewardAds(activity, adId, showCallback)
    }

    override fun setUserCallBack(userCallBack: UserCallBack?) {
        abstractChannel?.setUserCallBack(userCallBack)
    }

    override fun isCanShowLoginCode(base: Context?, areaId: String?, callBack: GenericCallBack?) {
        abstractChannel?.isCanShowLoginCode(base, areaId, callBack)
    }

    override fun isCanShowGiftExchange(context: Context, areaId: String?): Boolean {
        return abstractChannel?.isCanShowGiftExchange(context, areaId) ?: false
    }

    /**
     * Kept only to delegate. New callers should use the overload that also takes an areaId.
     */
    @Deprecated("Replace with isCanShowLoginCode(context: Context?, areaId: String?, callBack: GenericCallBack?)")
    override fun isCanShowLoginCode(context: Context, callBack: GenericCallBack?) {
        abstractChannel?.isCanShowLoginCode(context, callBack)
    }

    /**
     * 开放指定平台独立兑换页面
     * @param activity Activity对象
     * @param callBack 回调
     */
    override fun openGiftChange(activity: Activity, callBack: GenericCallBack?, holeScreenType: String?) {
        abstractChannel?.openGiftChange(activity, callBack, holeScreenType)
    }

    /**
     * 获取指定平台渠道配置key-value
     * @param key 要获取的key
     * @param channel 获取不到时返回的默认值
     */
    fun getConfigValue(key: String, channel: String?): String {
        // The second argument doubles as the default. For key "" and channel "cn" the result is
        // "cn"; for channel null it is "". With a loaded channel that returns null, the ?: chain
        // again falls back to the argument and then to "".
        if (key.isEmpty()) {
            return channel ?: ""
        }
        return abstractChannel?.getConfigValue(key, channel) ?: channel ?: ""
    }

    /**
     * 获取指定平台渠道配置json字符串
     *@param configKey key
     */
    override fun getConfigValue(configKey: String): String {
        // An empty key skips the channel and returns "", and a missing channel gives "" too, so
        // callers never receive null here.
        if (configKey.isEmpty()) return ""
        return abstractChannel?.getConfigValue(configKey) ?: ""
    }

    /**
     * 检查token有效性
     * @param context 上下文
     * @param callback 回调
     */
    override fun checkTokenValid(context: Context, callback: GenericCallBack?) {
        abstractChannel?.checkTokenValid(context, callback)
    }


    /**
     * 开放指定平台独立登录码页面
     * @param activity Activity对象
     * @param callback 回调
     */
    override fun openLoginCode(activity: Activity, callback: GenericCallBack?, holeScreenType: String?) {
        abstractChannel?.openLoginCode(activity, callback, holeScreenType)
    }

    override fun getChannelName(): String {
        // Logs on every call, so frequent callers add a log line each time.
        LogUtil.i("begin to getChannelName.")
        return abstractChannel?.getChannelName() ?: ""
    }

    /**
     * "" stands in for both a missing channel and an empty id.
     */
    override fun getDeviceId(): String = abstractChannel?.getDeviceId() ?: ""

    override fun setUploadParam(prefix: String, maxFileCount: Int, maxSizeKb: Int) {
        abstractChannel?.setUploadParam(prefix, maxFileCount, maxSizeKb)
    }

    /**
     * 上传日志
     * @param context 上下文
     * @param callBack 回调
     */
    override fun uploadLog(context: Context, info: String?, callBack: GenericCallBack?) {
        abstractChannel?.uploadLog(context, info, callBack)
    }

    /**
     * 释放资源
     * @param activity Activity对象
     */
    override fun releaseResource(activity: Activity, extra: String?) {
        abstractChannel?.releaseResource(activity, extra)
    }

    override fun showDoubleService(activity: Activity, extra: String?) {
        abstractChannel?.showDoubleService(activity, extra)
    }

    override fun reportRoleInfo(activity: Context, chatRoleJson: String) {
        abstractChannel?.reportRoleInfo(activity, chatRoleJson)
    }

    override fun setChatActionCallback(callback: ChatActionCallback?) {
        abstractChannel?.setChatActionCallback(callback)
    }

    /**
     * This and the other voice-chat methods return 0 when no channel is loaded, so a 0 result does
     * not by itself show that the call reached a channel.
     */
    override fun enterVoiceRoom(roomId: String): Int = abstractChannel?.enterVoiceRoom(roomId) ?: 0

    override fun exitVoiceRoom(roomId: String): Int = abstractChannel?.exitVoiceRoom(roomId) ?: 0

    /**
     * Reports false without a channel, i.e. no room is considered entered.
     */
    override fun isRoomEntered(): Boolean = abstractChannel?.isRoomEntered() ?: false

    override fun addAudioBlackList(userId: String): Int = abstractChannel?.addAudioBlackList(userId) ?: 0

    override fun removeAudioBlackList(userId: String): Int = abstractChannel?.removeAudioBlackList(userId) ?: 0

    override fun enableMicrophone(enable: Boolean): Int = abstractChannel?.enableMicrophone(enable) ?: 0

    override fun setVoiceMicrophoneVolume(volume: Int): Int = abstractChannel?.setVoiceMicrophoneVolume(volume) ?: 0

    override fun getVoiceMicrophoneVolume(): Int = abstractChannel?.getVoiceMicrophoneVolume() ?: 0

    override fun enableSpeaker(enable: Boolean): Int = abstractChannel?.enableSpeaker(enable) ?: 0

    override fun setVoiceSpeakerVolume(volume: Int): Int = abstractChannel?.setVoiceSpeakerVolume(volume) ?: 0

    override fun getVoiceSpeakerVolume(): Int = abstractChannel?.getVoiceSpeakerVolume() ?: 0

    /**
     * This overload takes an activity and target file path, while the next one takes an auto-stop
     * flag. Both return 0 without a channel.
     */
    override fun startRecordVoice(activity: Activity, filePath: String?, speech: String?, chatAudioRecordCallback: ChatAudioRecordCallback?): Int = abstractChannel?.startRecordVoice(activity, filePath, speech, chatAudioRecordCallback) ?: 0

    override fun startRecordVoice(autoStop: Boolean, speech: String?, chatAudioRecordCallback: ChatAudioRecordCallback?): Int = abstractChannel?.startRecordVoice(autoStop, speech, chatAudioRecordCallback) ?: 0

    override fun stopRecordVoice(recordInfo: RecordInfo?): Int = abstractChannel?.stopRecordVoice(recordInfo) ?: 0

    override fun cancelRecording(): Int = abstractChannel?.cancelRecording() ?: 0

    override fun playRecordFile(path: String?): Int = abstractChannel?.playRecordFile(path) ?: 0

    override fun stopPlayFile(): Int = abstractChannel?.stopPlayFile() ?: 0

    /**
     * 获取TE distinct id
     */
    override fun getTEDistinctId(): String {
        return abstractChannel?.getTEDistinctId() ?: ""
    }

    /**
     * 获取HeroAd配置json字符串
     */
    override fun getHeroAdJson(): String? {
        // The return type allows null, but the ?: "" means this method always gives a non-null
        // string.
        return abstractChannel?.getHeroAdJson() ?: ""
    }

    // #region 推送

    /**
     * clearLocalPush 清除通知内容
     * @param context 上下文
     */
    override fun clearLocalPush(context: Context) {
        abstractChannel?.clearLocalPush(context)
    }

    /**
     * 设置本地推送
     * @param context 上下文
     * @param pushMessage 推送内容
     */
    override fun localPush(context: Context, pushMessage: LocalPushMessage?) {
        abstractChannel?.localPush(context, pushMessage)
    }

    override fun userIsAllowPush(context: Context): Boolean {
        // Without a channel this answers false, so callers treat push as not allowed.
        return abstractChannel?.userIsAllowPush(context) ?: false
    }

    override fun goToAppSystemSetting(context: Context) {
        abstractChannel?.goToAppSystemSetting(context)
    }

    // #endregion 推送

    // #region 数据上报 TE

    /**
     * 第三方/设备标识打通
     **/
    override fun teEnableThirdPartySharing(eventJson: String?) {
        abstractChannel?.teEnableThirdPartySharing(eventJson)
    }

    /**
     *数据入库
     * @param json 事件json字符串
     * @param extraJson 扩展json字符串
     *
     **/
    override fun onEvent(json: String, extraJson: String?) {
        // Events sent before onApplicationAttachBaseContext has loaded the channel are discarded,
        // not queued.
        abstractChannel?.onEvent(json, extraJson)
    }

    /**
     * 数据入库，可指定渠道
     *
     * @param dataChannels List<String> 需要发送的渠道列表
     * @param json String 事件数据，Json格式
     * @param extraJson String? 扩展参数，Json格式
     */
    override fun onEventByNeedChannel(dataChannels: List<String>, json: String, extraJson: String?) {
        // The list of target channels is handed over unchanged. Any filtering by name happens in
        // the channel.
        abstractChannel?.onEventByNeedChannel(dataChannels, json, extraJson)
    }

    // #endregion 数据上报 TE

    // #region 数据上报 VIA

    /**
     * 创建角色信息上报
     *
     * @param roleJson RoleInfo? 角色对象定义
     * @param extraJson String? 扩展字段json字符串
     */
    override fun onCreateRole(roleJson: RoleInfo?, extraJson: String?) {
        abstractChannel?.onCreateRole(roleJson, extraJson)
    }

    /**
     * 进入游戏时角色信息上报
     *
     * @param roleJson RoleInfo? 角色对象定义
     * @param extraJson String? 扩展字段json字符串
     */
    override fun onEnterGame(roleJson: RoleInfo?, extraJson: String?) {
        abstractChannel?.onEnterGame(roleJson, extraJson)
    }


    /**
     * 新手引导信息上报
     *
     * @param roleJson RoleInfo? 角色对象定义
     * @param extraJson String?  扩展字段json字符串
     */
    override fun onNewUserMission(roleJson: RoleInfo?, extraJson: String?) {
        abstractChannel?.onNewUserMission(roleJson, extraJson)
    }


    /**
     * 角色升级信息上报
     *
     * @param roleJson RoleInfo? 角色对象定义
     * @param extraJson String?  扩展字段json字符串
     */
    override fun onRoleLevelUp(roleJson: RoleInfo?, extraJson: String?) {
        abstractChannel?.onRoleLevelUp(roleJson, extraJson)
    }

    /**
     * 虚拟货币消耗信息上报
     *
     * @param roleJson RoleInfo? 角色对象定义
     * @param virtualCurrencyType String 货币名称
     * @param currencyAmount Int 货币数量
     * @param itemName String 购买名称
     * @param itemType String 购买类型
     */
    override fun onVirtualCurrencyConsume(
        roleJson: RoleInfo?,
        virtualCurrencyType: String,
        currencyAmount: Int,
        itemName: String,
        itemType: String
    ) {
        // Arguments are passed in the same order they were received, with nothing checked here; an
        // empty currency type or a negative amount reaches the channel as is.
        abstractChannel?.onVirtualCurrencyConsume(
            roleJson,
            virtualCurrencyType,
            currencyAmount,
            itemName,
            itemType
        )
    }

    /**
     * 操作抽象层事件，可以自定义额外的事件实现
     *
     * @param roleJson RoleInfo? 角色对象定义
     * @param eventId String 事件名
     * @param extraJson JSONObject? 扩展字段json对象
     */
    override fun onEvent(roleJson: RoleInfo?, eventId: String, extraJson: JSONObject?) {
        // Overloads onEvent(json, extraJson) on parameter types: this one takes a RoleInfo, an
        // event id and a JSONObject rather than JSON strings.
        abstractChannel?.onEvent(roleJson, eventId, extraJson)
    }
    // #endregion 数据上报 VIA

    // #region own

    override fun login(activity: Activity, params: String?) {
        // Login results are not returned here. They come back through the callback registered with
        // setUserCallBack.
        abstractChannel?.login(activity, params)
    }

    override fun logout(activity: Activity, params: String?) {
        abstractChannel?.logout(activity, params)
    }

    override fun logoutAnyway(activity: Activity, params: String?) {
        abstractChannel?.logoutAnyway(activity, params)
    }

    override fun switchAccount(activity: Activity, params: String?) {
        abstractChannel?.switchAccount(activity, params)
    }

    override fun exit(activity: Activity, params: String?) {
        abstractChannel?.exit(activity, params)
    }

    override fun setExitCallback(exitCallback: ExitCallBack?) {
        // The callback is stored by the channel. Setting it before the channel loads has no
        // effect, so register it after onApplicationAttachBaseContext.
        abstractChannel?.setExitCallback(exitCallback)
    }

    override fun isVipUser(activity: Activity, callback: GenericCallBack?) {
        abstractChannel?.isVipUser(activity, callback)
    }

    override fun checkNetSdkAuto(context: Context) {
        // Goes to INTSDK's own default implementation rather than the channel, as do
        // checkNetSdkManual, grantConsent, uploadNextTime, unInit and stopScreenShotListener
        // below.
        super<INTSDK>.checkNetSdkAuto(context)
    }

    override fun checkNetSdkManual(context: Context, apiKey: String, secretKey: String) {
        super<INTSDK>.checkNetSdkManual(context, apiKey, secretKey)
    }

    /**
     * 同意隐私
     */
    override fun grantConsent() {
        super<INTSDK>.grantConsent()
    }

    /**
     * 上传下次开启
     */
    override fun uploadNextTime(context: Context) {
        super<INTSDK>.uploadNextTime(context)
    }

    /**
     * 释放资源
     */
    override fun unInit() {
        super<INTSDK>.unInit()
    }

    /**
     * 开始截屏监听
     */
    override fun startScreenShotListener(activity: Activity, iScreenShotCallback: IScreenShotCallback?) {
        // Starting is forwarded to the channel, but stopScreenShotListener goes to the INTSDK
        // default, so start and stop do not take the same route.
        abstractChannel?.startScreenShotListener(activity, iScreenShotCallback)
    }

    override fun setEEATestDevice(activity: Activity, enable: Boolean, testDeviceIds: String) {
        abstractChannel?.setEEATestDevice(activity, enable, testDeviceIds)
    }

    /**
     * 重置EEA
     */
    override fun resetEEA() {
        abstractChannel?.resetEEA()
    }

    /**
     * 去除显示截屏监听
     */
    override fun stopScreenShotListener(activity: Activity) {
        // Unlike startScreenShotListener, this does not call the channel.
        super<INTSDK>.stopScreenShotListener(activity)
    }

    /**
     * 设置配置属性
     */
    override fun setConfigProperties(config: String?) {
        abstractChannel?.setConfigProperties(config)
    }

    override fun setBdcServerBeanCallback(bdcServerBeanCallback: BdcServerBeanCallback?) {
        abstractChannel?.setBdcServerBeanCallback(bdcServerBeanCallback)
    }

    override fun bindAccount(activity: Activity, paramsJson: String?) {
        abstractChannel?.bindAccount(activity, paramsJson)
    }

    override fun deleteAccount(activity: Activity, paramsJson: String?, callback: GenericCallBack?) {
        abstractChannel?.deleteAccount(activity, paramsJson, callback)
    }

    override fun openUserCenter(activity: Activity, callbackFunc: String?) {
        abstractChannel?.openUserCenter(activity, callbackFunc)
    }

    override fun openChannelWebActivity(activity: Activity, url: String, paramsJson: String?) {
        abstractChannel?.openChannelWebActivity(activity, url, paramsJson)
    }

    override fun openPlatWebActivity(context: Context, url: String, paramsJson: String?) {
        abstractChannel?.openPlatWebActivity(context, url, paramsJson)
    }

    override fun openPlatSdkShare(activity: Activity, shareInfo: ShareInfo?, shareCallBack: ShareCallBack?) {
        abstractChannel?.openPlatSdkShare(activity, shareInfo, shareCallBack)
    }

    override fun shareViaChannel(activity: Activity, shareInfo: ShareInfo?, shareCallBack: ShareCallBack?) {
        abstractChannel?.shareViaChannel(activity, shareInfo, shareCallBack)
    }

    /**
     * 分享视频到应用
     */
    override fun shareVideoToApps(activity: Activity, shareInfo: ShareInfo, shareCallBack: ShareCallBack?) {
        abstractChannel?.shareVideoToApps(activity, shareInfo, shareCallBack)
    }

    override fun saveVideoToGallery(activity: Activity, videoPath: String) {
        abstractChannel?.saveVideoToGallery(activity, videoPath)
    }


    /**
     * 获取商品详情
     */
    override fun querySkuDetails(
        activity: Activity,
        skuId: List<String>,
        productType: String?,
        billingConfig: String?,
        skuDetailCallback: SkuDetailCallback?
    ) {
        abstractChannel?.querySkuDetails(activity, skuId, productType, billingConfig, skuDetailCallback)
    }

    /**
     * 计费调用支付
     */
    override fun pay(activity: Activity, payInfo: PayInfo, payCallBack: PayCallBack?) {
        // payInfo is non-null by type and is handed on unchanged. The outcome arrives through
        // payCallBack, which is never invoked here when no channel is loaded.
        abstractChannel?.pay(activity, payInfo, payCallBack)
    }

    /**
     * 设置被踢回调
     */
    override fun setKickCallback(kickCallback: KickCallback?) {
        abstractChannel?.setKickCallback(kickCallback)
    }

    /**
     * 设置权限回调
     */
    override fun setRequestPermissionCallback(requestPermissionCallback: RequestPermissionCallback?) {
        abstractChannel?.setRequestPermissionCallback(requestPermissionCallback)
    }

    /**
     * 设置网络监测信息
     */
    override fun setNetMonitorInfo(netMonitorInfo: NetMonitorInfo?) {
        // Goes to netToolManager, not the channel, so it works whenever init() has loaded the
        // network tool, independent of what the channel does.
        netToolManager?.setNetMonitorInfo(netMonitorInfo)
    }

    /**
     * 启动网络工具
     */
    override fun startNetTool(context: Context, netMonitorInfo: NetMonitorInfo?) {
        netToolManager?.startNetTool(context, netMonitorInfo)
    }

    /**
     * 获取渠道实名信息
     */
    override fun getChannelRealNameInfo(realNameCallback: RealNameCallback?) {
        abstractChannel?.getChannelRealNameInfo(realNameCallback)
    }

    override fun requestChallenge(info: RequestChallengeInfo, request: RequestChallengeCallback?) {
        abstractChannel?.requestChallenge(info, request)
    }

    override fun getAppsflyerUid(): String? {
        // Unlike the other string getters this has no "" fallback and returns null when no channel
        // is loaded.
        return abstractChannel?.getAppsflyerUid()
    }

    // #endregion own

    // #region google play games

    override fun showAchievements(callback: ShowAchievementCallback?) {
        // Checks the channel explicitly so the callback still hears back when nothing is loaded.
        // It gets code 300, the reason "SDK_NOT_INITIALIZED" and the JSON payload, on the main
        // thread.
        if (abstractChannel == null) {
            notifyGooglePlayGamesUnavailable {
                callback?.onShowAchievementResult(
                    300,
                    "SDK_NOT_INITIALIZED",
                    GOOGLE_PLAY_GAMES_NOT_INITIALIZED_RESULT
                )
            }
            return
        }
        abstractChannel?.showAchievements(callback)
    }

    override fun loadAchievements(callback: AchievementLoadCallback?, arg: String?) {
        // The two-argument overload goes to INTSDK's default implementation. Only the
        // three-argument overload below talks to the channel.
        super<INTSDK>.loadAchievements(callback, arg)
    }

    override fun loadAchievements(callback: AchievementLoadCallback?, arg: String?, forceReload: Boolean) {
        // When abstractChannel is null the safe call yields null, so the run block fires. It
        // reports 300 with a null achievement list on the main thread.
        abstractChannel?.loadAchievements(callback, arg, forceReload) ?: run {
            notifyGooglePlayGamesUnavailable {
                callback?.onAchievementsLoaded(300, "SDK_NOT_INITIALIZED", null)
            }
        }
    }

    override fun unlockAchievement(achievementId: String, callback: AchievementActionCallback?) {
        // The same ?: fallback as loadAchievements. Without a channel the callback gets 300,
        // "SDK_NOT_INITIALIZED" and null through notifyAchievementActionNotInitialized;
        // revealAchievement, incrementAchievement and setAchievementSteps follow this pattern.
        abstractChannel?.unlockAchievement(achievementId, callback) ?: notifyAchievementActionNotInitialized(callback)
    }

    override fun revealAchievement(achievementId: String, callback: AchievementActionCallback?) {
        abstractChannel?.revealAchievement(achievementId, callback) ?: notifyAchievementActionNotInitialized(callback)
    }

    override fun incrementAchievement(achievementId: String, amount: Int, callback: AchievementActionCallback?) {
        // amount is passed through unchecked, so zero or negative values reach the channel as
        // given.
        abstractChannel?.incrementAchievement(achievementId, amount, callback) ?: notifyAchievementActionNotInitialized(callback)
    }

    override fun setAchievementSteps(achievementId: String, steps: Int, callback: AchievementActionCallback?) {
        abstractChannel?.setAchievementSteps(achievementId, steps, callback) ?: notifyAchievementActionNotInitialized(callback)
    }

    /**
     * Sends code 300 with a null message and the JSON payload as the result, to match the
     * GenericCallBack signature. It calls the callback directly on the current thread.
     */
    private fun notifyGooglePlayGamesUnavailable(callback: GenericCallBack?) {
        callback?.onGenericCallBack(
            300,
            null,
            GOOGLE_PLAY_GAMES_NOT_INITIALIZED_RESULT
        )
    }

    /**
     * 在主线程执行通知，回调异常只记录日志
     */
    private fun notifyGooglePlayGamesUnavailable(function: () -> Unit) {
        // Wraps the callback so that an exception it throws is logged and swallowed. A faulty game
        // callback therefore cannot crash the main thread or the SDK caller.
        val notifyAction = {
            try {
                function()
            } catch (e: Exception) {
                LogUtil.e("$TAG Google Play Games callback failed", e)
            }
        }
        // On the main thread the callback runs synchronously, before this method returns. On any
        // other thread it is posted and runs later, after the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyAction()
        } else {
            // A new Handler bound to the main looper is made per call, and the post places
            // notifyAction at the end of the main message queue.
            Handler(Looper.getMainLooper()).post { notifyAction() }
        }
    }

    override fun getGooglePlayGamesPlayer(callback: GenericCallBack?) {
        abstractChannel?.getGooglePlayGamesPlayer(callback) ?: run {
            // The outer call is the lambda overload, which moves the work to the main thread and
            // catches exceptions. Inside it, callback is a GenericCallBack?, so the inner call
            // resolves to the GenericCallBack overload that sends 300 and the payload.
            notifyGooglePlayGamesUnavailable { notifyGooglePlayGamesUnavailable(callback) }
        }
    }

    override fun reportGooglePlayGamesEvent(eventName: String, eventData: String?, callback: GenericCallBack?) {
        abstractChannel?.reportGooglePlayGamesEvent(eventName, eventData, callback) ?: run {
            // Same fallback as getGooglePlayGamesPlayer. The event is not reported anywhere when
            // no channel is loaded; only the callback is told.
            notifyGooglePlayGamesUnavailable { notifyGooglePlayGamesUnavailable(callback) }
        }
    }

    /**
     * Shared by the four achievement action methods, so all of them give the same 300 /
     * "SDK_NOT_INITIALIZED" / null answer and the same main-thread delivery.
     */
    private fun notifyAchievementActionNotInitialized(callback: AchievementActionCallback?) {
        notifyGooglePlayGamesUnavailable {
            callback?.onAchievementActionResult(300, "SDK_NOT_INITIALIZED", null)
        }
    }

    // #endregion google play games

    /**
     * 静态对象类。
     */
    private object CALVEROHolder {
        /**
         * The single CALVERO created through the private constructor. The companion's instance
         * points at it, so all callers share its channel and context.
         */
        val sdk = CALVERO()
    }

    companion object {
        const val TAG: String = "[CALVERO]"
        /**
         * JSON handed to Google Play Games callbacks when no channel is loaded. Its state and
         * reason fields match the "SDK_NOT_INITIALIZED" text passed alongside code 300.
         */
        private const val GOOGLE_PLAY_GAMES_NOT_INITIALIZED_RESULT =
            "{\"state\":\"unavailable\",\"reason\":\"SDK_NOT_INITIALIZED\"}"

        @JvmStatic
        val instance: CALVERO = CALVEROHolder.sdk
    }
}
