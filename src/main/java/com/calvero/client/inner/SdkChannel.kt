/*
 * Provides a default channel in which nearly every override does nothing or returns a neutral
 * value such as false, 0, null or an empty string, so a channel-specific subclass overrides only
 * what it supports. Three wrapper callbacks (user, exit, kick) are held in public fields and set
 * through plain setters. Of these fields, only logout reads mUserCallBack. getChannelRealNameInfo
 * reports a fixed not-verified result. handleOpenCall dispatches a method name by reflection to a
 * method declared on the runtime class.
 */
package com.calvero.client.inner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.calvero.client.api.AbstractChannel
import com.calvero.client.api.callback.ChatActionCallback
import com.calvero.client.api.callback.ChatAudioRecordCallback
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.IAdsLoadCallback
import com.calvero.client.api.callback.IAdsShowRewardCallback
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.RealNameCallback
import com.calvero.client.api.callback.RequestChallengeCallback
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.callback.UserCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.RecordInfo
import com.calvero.client.api.entity.RequestChallengeInfo
import com.calvero.client.api.entity.RoleInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.inner.callback.ExitCallBackWrapper
import com.calvero.client.inner.callback.KickCallbackWrapper
import com.calvero.client.inner.callback.UserCallBackWrapper
import com.calvero.common.utils.NtsLogger

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import org.json.JSONObject

/**
 * Open, so a subclass replaces the defaults; the callback setters, getUserCallBack and
 * handleOpenCall further down are not open and cannot be overridden.
 */
open class SdkChannel : AbstractChannel() {
    /**
     * 退出的回调
     */
    var mExitCallback: ExitCallBackWrapper? = null
    /**
     * 账户登出的回调
     */
    var mKickCallback: KickCallbackWrapper? = null

    /**
     * 用户结果的回调
     */
    var mUserCallBack: UserCallBackWrapper? = null

    /**
     * 渠道扩展接口，默认不处理
     * @param methodName 方法名称
     * @return 默认返回 null
     */
    override fun callMethod(methodName: String, p1: Any?, p2: GenericCallBack?, p3: String?):Any? {
        // Returns null for any name, so a caller cannot tell an unsupported name from a method
        // that produced no value.
        return null;
    }

    /**
     * 是不是支持该方法
     */
    override fun isMethodSupport(methodName: String):Boolean {
        // False for every name, as is the separate open isMethodSupported further down, which does
        // not override anything.
        return false
    }

    /**
     * Ignores its argument. The overloads taking UserCallBackWrapper are what store mUserCallBack,
     * so a call made through a UserCallBack-typed reference resolves here and leaves the field
     * unchanged.
     */
    override fun setUserCallBack(userCallBack: UserCallBack?) {
    }

    override fun userIsAllowPush(context: Context):Boolean {
        return false
    }

    /**
     * 渠道名称，默认为空
     */
    override fun getChannelName(): String {
        // The empty string is the default name until a subclass supplies one.
        return ""
    }

    /**
     * An open method of this class rather than an override; it reports false and, like
     * shareViaChannel, never invokes the ShareCallBack.
     */
    open fun share(activity: Activity, shareInfo: ShareInfo?, shareCallBack: ShareCallBack?):Boolean {
        return false
    }

    override fun shareViaChannel(activity: Activity, shareInfo: ShareInfo?, shareCallBack: ShareCallBack?) {

    }

    override fun setUploadParam(prefix: String, duration: Int, retryNum: Int) {

    }

    override fun shareVideoToApps(activity: Activity, shareInfo: ShareInfo, shareCallBack: ShareCallBack?) {
    }

    /**
     * An overload taking a nullable Activity, separate from the lifecycle override below that also
     * takes a saved-state Bundle.
     */
    open fun onCreate(activity: Activity?) {
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * The activity and application lifecycle hooks from onCreate through onApplicationTerminate do
     * nothing here; a subclass overrides only the ones its channel needs.
     */
    override fun onResume(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onStart(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onBackPressed(activity: Activity) {
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
    }

    override fun onApplicationCreate(context: Context) {
    }

    override fun onApplicationAttachBaseContext(context: Context) {
    }

    override fun onApplicationTerminate(context: Context) {
    }

    open fun isMethodSupported(methodName: String):Boolean {
        return false
    }

    override fun uploadLog(context: Context, logpath: String?, callBack: GenericCallBack?) {
    }

    override fun goToAppSystemSetting(context: Context) {
    }

    /**
     * 是否可以展示登录码
     */
    override fun isCanShowLoginCode(context: Context, callBack: GenericCallBack?) {
    }

    /**
     * 是否可以展示登录码
     */
    override fun isCanShowLoginCode(activity: Context?,  param: String?, callBack: GenericCallBack?) {

    }

    override fun isCanShowGiftExchange(context: Context, param: String?): Boolean {
        return false
    }

    override fun checkTokenValid(context: Context, callBack: GenericCallBack?) {

    }

    /**
     * Reports no ad ready; loadRewardAds and showRewardAds below never invoke their callbacks, so
     * a caller waiting on them receives nothing.
     */
    override fun isRewardAdsReady(activity: Activity, adId: String): Boolean {
        return false;
    }

    override fun loadRewardAds(activity: Activity, adId: String, callBack: IAdsLoadCallback?) {
    }

    override fun showRewardAds(activity: Activity, adId: String, adsShowCallBack: IAdsShowRewardCallback?) {
    }

    /**
     * 用户相关接口
     */
    override fun login(activity: Activity, param: String?) {}

    override fun logout(activity: Activity, param: String?) {
        if (this.mUserCallBack != null) {
            // Reports logout as finished with code 200 and an empty message, but only after
            // setUserCallBackWrapper or the wrapper overload of setUserCallBack has stored a
            // callback; otherwise logout has no effect.
            this.mUserCallBack!!.onLogoutFinish(200, "")
        }

    }

    /**
     * Does not read mExitCallback, so a registered exit callback is not notified by this default.
     */
    override fun exit(activity: Activity, param: String?) {
    }

    override fun showDoubleService(activity: Activity, param: String?) {}

    override fun onEvent(info: RoleInfo?, eventId: String, eventData: JSONObject?) {}

    override fun onEventByNeedChannel(dataChannels: List<String>, json: String, eventData: String?) {}

    override fun onNewUserMission(roleInfo: RoleInfo?, eventData: String?) {}

    override fun onRoleLevelUp(roleInfo: RoleInfo?, eventData: String?) {}

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo?, virtualCurrencyType: String, itemCount: Int,
        itemName: String, itemType: String
    ) {}

    override fun setConfigProperties(gameSdkBaseProperties: String?) {}

    /**
     * The PayCallBack is never invoked.
     */
    override fun pay(activity: Activity, payInfo: PayInfo, payCallBack: PayCallBack?) {}

    override fun openPlatSdkShare(activity: Activity, info: ShareInfo?, callback: ShareCallBack?) {}

    override fun getChannelRealNameInfo(callBack: RealNameCallback?) {
        // Always builds code -1, isRealName false and age 0. The catch covers JSONException from
        // put and also anything thrown by onResult, which is logged rather than rethrown. A null
        // callback means the result is built and dropped.
        var obj = JSONObject();
        try {
            obj.put("code",-1);
            obj.put("isRealName",false);
            obj.put("age", 0);
            callBack?.onResult(obj.toString())
        } catch (e: Exception) {
            NtsLogger.errorWithThrowable("getChannelRealNameInfo--->", e);
        }
    }

    override fun isVipUser(activity: Activity, callBack: GenericCallBack?) {
    }

    override fun openUserCenter(activity: Activity, param: String?) {}

    override fun openPlatWebActivity(context: Context, url: String, param1: String?) {}

    override fun openChannelWebActivity(activity: Activity, url: String, param1: String?) {}

    override fun openGiftChange(activity: Activity, callBack: GenericCallBack?, param: String?) {}

    override fun openLoginCode(activity: Activity, callBack: GenericCallBack?, param: String?) {}

    /**
     * 上报角色信息
     */
    override fun reportRoleInfo(activity: Context, chatRoleJson: String) {
    }




    /************************下面方法一般不需要重写*****************************/
    /**
     * 设置用户回调
     */
    fun setUserCallBackWrapper(userCallBack: UserCallBackWrapper?) {
        // Stores the same field as the overload of setUserCallBack below.
        this.mUserCallBack = userCallBack
    }

    /**
     * 设置用户回调
     */
    fun setUserCallBack(userCallBack: UserCallBackWrapper?) {
        // Takes the wrapper type, so a call with a UserCallBackWrapper argument selects this
        // overload over the no-op override above.
        this.mUserCallBack = userCallBack
    }

    fun getUserCallBack():UserCallBack? {
        // Returns the stored wrapper as a UserCallBack, or null before any setter has run.
        return this.mUserCallBack
    }

    /**
     * 设置退出时回调
     */
    fun setExitCallback(exitCallbackWrapper: ExitCallBackWrapper?) {
        this.mExitCallback = exitCallbackWrapper
    }

    /**
     * 接收账户登出回调。渠道账户回调
     */
    fun setKickCallBack(kickCallBack: KickCallbackWrapper?) {
        this.mKickCallback = kickCallBack
    }

    /**
     * 通过反射调用本类中声明的同名方法
     * @param methodName 方法名称
     * @return 被调用方法的返回值
     */
    fun handleOpenCall(methodName: String, p1: Any?, p2: GenericCallBack?, p3: String?): Any? {
        // Compares methodName with the method name in element 1 of the current thread's stack
        // trace; on a match it logs and returns null without any reflective call.
        if (Thread.currentThread().stackTrace[1].methodName == methodName) {
            NtsLogger.error("handleOpenCall:Are U OK?")
            return null
        }
        var res: Any? = null
        // declaredMethods lists only methods declared on the runtime class itself, not inherited
        // ones, and every same-named overload found there is tried.
        val methods:Array<Method>  = this.javaClass.declaredMethods
        for (m in methods) {
            if (m.name == methodName) {
                // Only parameter counts 0, 1 and 3 are dispatched; a match with 2, or more than 3,
                // parameters is skipped.
                val length = m.parameterTypes.size
                try {
                    // Zero- and one-argument matches return at once, but a three-argument match
                    // only stores its result and the loop continues. For example, if foo(a, b, c)
                    // comes before foo() in the array, the stored result is discarded when foo()
                    // returns.
                    if (length == 0) {
                        //无参方法
                        return m.invoke(this)
                    } else if (1 == length) {
                        //支持一个参数的方法
                        return m.invoke(this, p1)
                    } else if (3 == length) {
                        //支持多个参数的方法
                        res = m.invoke(this, p1, p2, p3)
                    }
                } catch (e: IllegalAccessException) {
                    // Each failure is logged and the loop moves on to the next same-named method.
                    // A p1 that does not fit the parameter type, including a null p1 for a
                    // primitive parameter, raises IllegalArgumentException; an exception thrown
                    // inside the target arrives wrapped as InvocationTargetException.
                    NtsLogger.errorWithThrowable("open call error:$methodName", e)
                } catch (e: IllegalArgumentException) {
                    NtsLogger.errorWithThrowable("open call error:$methodName", e)
                } catch (e: InvocationTargetException) {
                    NtsLogger.errorWithThrowable("open call error:$methodName", e)
                }
            }
        }
        // Null when nothing matched, every call failed, or the last three-argument target returned
        // null or was a void/Unit method.
        return res;
    }

    /**************************语音部分接口***********************************/
    override fun enterVoiceRoom(roomId: String):Int {
        // Every voice method here returns 0 without acting, and isRoomEntered stays false even
        // after enterVoiceRoom has returned 0.
        return 0
    }

    override fun exitVoiceRoom(roomId: String): Int {
        return 0
    }

    override fun isRoomEntered():Boolean {
        return false
    }

    override fun startRecordVoice(
        activity: Activity,
        localDir: String?,
        roomId: String?,
        recordCallback: ChatAudioRecordCallback?
    ): Int {
        return 0
    }

    override fun startRecordVoice(
        maxSeconds: Boolean,
        roomId: String?,
        recordCallback: ChatAudioRecordCallback?
    ): Int {
        return 0
    }

    override fun stopRecordVoice(recordInfo: RecordInfo?): Int {
        return 0
    }

    override fun cancelRecording(): Int {
        return 0
    }

    override fun playRecordFile(path: String?): Int {
        return 0
    }

    override fun addAudioBlackList(userId: String): Int {
        return 0
    }

    override fun removeAudioBlackList(userId: String): Int {
        return 0
    }

    override fun stopPlayFile(): Int {
        return 0
    }

    override fun getVoiceMicrophoneVolume():Int {
        return 0
    }

    override fun setVoiceMicrophoneVolume(volume: Int): Int {
        return 0
    }

    override fun getVoiceSpeakerVolume():Int {
        return 0
    }

    override fun enableSpeaker(isEnabled: Boolean): Int {
        return 0
    }

    override fun enableMicrophone(on: Boolean): Int {
        return 0
    }

    override fun setVoiceSpeakerVolume(volume: Int): Int {
        return 0
    }

    override fun setChatActionCallback(recordCallback: ChatActionCallback?) {
    }

    /**
     * The SkuDetailCallback is never invoked, so a query made through this default gets no answer;
     * requestChallenge below behaves the same way.
     */
    override fun querySkuDetails(
        activity: Activity,
        skuId: List<String>,
        type: String?,
        serviceType: String?,
        callback: SkuDetailCallback?
    ) {

    }

    override fun requestChallenge(info: RequestChallengeInfo, callBack: RequestChallengeCallback?) {

    }

    override fun saveVideoToGallery(activity: Activity, videoPath: String) {

    }

    /**
     * Nothing is held by this default, so there is nothing to release.
     */
    override fun releaseResource(activity: Activity, param: String?) {

    }
}
