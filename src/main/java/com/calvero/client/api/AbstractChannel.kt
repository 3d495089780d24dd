package com.calvero.client.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.calvero.client.api.callback.AchievementActionCallback
import com.calvero.client.api.callback.AchievementLoadCallback
import com.calvero.client.api.callback.ExitCallBack
import com.calvero.client.`fun`.googlegame.inner.IGooglePlayGames
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.KickCallback
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.RealNameCallback
import com.calvero.client.api.callback.ShowAchievementCallback
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.callback.UserCallBack
import com.calvero.client.api.entity.PayInfo

/**
 * 渠道抽象类
 */
abstract class AbstractChannel : IApplicationLifeCycle, IActivityLifeCycle, IAccount, IPay, IDataMonitor, IActivity, IShare, ISocial, IChat, IPush, IScreenShot, IExtend, ILog, IExit, IAds, IGooglePlayGames {
    /**
     * 判断是否支持相应能力
     * @param function 相应能力
     * @return
     */
    abstract override fun isMethodSupport(function: String): Boolean

    /**
     * 直接调用某个接口
     * @param function 方法名
     * @param param 参数
     * @param callBack 结果回调
     * @param extra 附加参数JSON
     */
    abstract override fun callMethod(
        function: String,
        param: Any?,
        callBack: GenericCallBack?,
        extra: String?
    ): Any?

    /**
     * 获取渠道名
     */
    abstract fun getChannelName(): String

    /**
     * 检测token有效性
     * @param context
     */
    abstract override fun checkTokenValid(context: Context, callBack: GenericCallBack?)

    /**
     * 获取渠道实名信息
     * @param callback
     */
    abstract override fun getChannelRealNameInfo(callback: RealNameCallback?)

    /**
     * 判断是否是VIP用户
     */
    abstract override fun isVipUser(activity: Activity, callback: GenericCallBack?)

    /**
     * 删除账号
     */
    override fun deleteAccount(activity: Activity, agreement: String?, param: GenericCallBack?) {
        
    }
    /**
     * This overload takes no callback and does nothing by default. It is separate from the
     * three-argument override above, so a channel must override whichever one its callers use.
     */
    open fun deleteAccount(activity: Activity, agreement: String?){
    }

    /**
     * 打开帐号其他信息，比如：实名信息
     * @param activity
     */
    abstract override fun openUserCenter(activity: Activity, extra: String?)

    /**
     * 绑定账号
     */
    override fun bindAccount(activity: Activity, extra: String?) {
    }

    /**
     * 登出
     * @param activity 上下文
     * @param extra 附加信息
     */
    abstract override fun logout(activity: Activity, extra: String?)

    /**
     * 强制登出，默认走登出流程
     */
    override fun logoutAnyway(activity: Activity, extra: String?) {
        // A forced logout follows the normal logout flow unless a channel overrides this, so any
        // change to logout also changes forced logout.
        logout(activity, extra)
    }

    /**
     * 切换账号，默认走登出流程
     */
    override fun switchAccount(activity: Activity, extra: String?) {
        // Switching account also just logs out by default. A channel that needs a real switch flow
        // must override this.
        logout(activity, extra)
    }

    /**
     * 应用退出
     * @param activity 上下文
     * @param extra 附加信息
     */
    abstract override fun exit(activity: Activity, extra: String?)

    /**
     * 现有登录接口包装
     * @param activity 必传
     * @param extra 扩展字段 json
     */
    abstract override fun login(activity: Activity, extra: String?)

    /**
     * 支付
     * @param activity
     * @param payInfo
     * @param cb
     */
    abstract override fun pay(activity: Activity, payInfo: PayInfo, cb: PayCallBack?)

    /**
     * 获取谷歌支付商品信息
     *
     * @param activity  上下文
     * @param productIds 商品id列表集合
     * @param productType 商品类型 从参数中传引用内读取
     * @param account 用户uid 从参数中传引用内读取
     * @param result 结果回调
     */
    abstract override fun querySkuDetails(
        activity: Activity,
        productIds: List<String>,
        productType:String? ,
        account:String? ,
        result: SkuDetailCallback?)

    /**
     * 打开渠道网页
     * @param activity 上下文
     * @param method 地址
     * @param param 额外参数
     */
    abstract override fun openChannelWebActivity(activity: Activity, method: String, param: String?)

    /**
     * 日志上报
     */
    abstract override fun uploadLog(context: Context, param: String?, back: GenericCallBack?)

    /**
     * 渠道配置 非渠道业务盗用勿用
     *
     * @param key
     * @return
     */
    open fun getConfigValue(key: String): String {
        // This returns an empty string for every key, so callers cannot tell a missing key from a
        // key set to an empty value.
        return ""
    }

    /**
     * Properties may be null. Each channel decides how to handle that.
     */
    abstract fun setConfigProperties(properties: String?)

    /**
     * *******************   NTSDk标准接口适配*********************
     */

    /**
     * 设置用户中心回调
     *
     * @param callBack
     */
    abstract override fun setUserCallBack(callBack: UserCallBack?)

    /**
     * 退出游戏回调
     */
    override fun setExitCallback(back: ExitCallBack?) {
        
    }

    /**
     * Resource release takes an Activity here, not a plain Context.
     */
    abstract override fun releaseResource(context: Activity,  param: String?)

    /**
     * 设置踢号通知回调函数
     */
    override fun setKickCallback(callBack: KickCallback?) {
        
    }

    /**
     * 设置上传日志参数
     */
    abstract override fun setUploadParam(param1: String, param2: Int, param3: Int)

    /**
     * 渠道配置，未配置时返回默认值
     */
    open fun getConfigValue(key: String, defaultValue: String?): String {
        // A null default becomes an empty string, so the result is never null.
        return defaultValue ?: ""
    }

    /**
     * appsflyer获取全局唯一appuid
     * @return
     */
    override fun getAppsflyerUid(): String? {
        // This returns an empty string, not null, even though the type allows null.
        return ""
    }

    /**
     * 获取设备唯一id
     * @return
     */
    override fun getDeviceId(): String? {
        // This is an empty string by default. Callers that only test for null will treat it as a
        // real id.
        return ""
    }

    /**
     * 脱敏广告参数
     * @return
     */
    override fun getHeroAdJson(): String? {
        // This is an empty string by default, matching the other identifier getters.
        return ""
    }

    /**
     * 获取渠道的玩家信息
     * @param back 返回信息
     */
    override fun getGooglePlayGamesPlayer(back: GenericCallBack?) {
        // By default the callback gets code 300 with the unavailable JSON.
        notifyGooglePlayGamesUnavailable(back)
    }

    /**
     * 发送渠道事件
     * @param eventName
     * @param param
     * @param back
     */
    override fun reportGooglePlayGamesEvent(eventName: String, param: String?, back: GenericCallBack?) {
        // The event is dropped and the callback is told the feature is unavailable, with code 300.
        notifyGooglePlayGamesUnavailable(back)
    }

    /**
     * 拉起成就列表
     * @param back
     */
    override fun showAchievements(back: ShowAchievementCallback?) {
        // Unlike the other defaults, this passes both the reason string and the unavailable JSON.
        dispatchGooglePlayGamesCallback {
            back?.onShowAchievementResult(300, "GOOGLE_PLAY_GAMES_UNAVAILABLE", "{\"state\":\"unavailable\",\"reason\":\"GOOGLE_PLAY_GAMES_UNAVAILABLE\"}")
        }
    }

    /**
     * The count is ignored and the caller gets the unavailable result.
     */
    override fun incrementAchievement(achievementId: String, count: Int, back: AchievementActionCallback?) {
        notifyAchievementActionUnavailable(back)
    }

    /**
     * 拉起达成的成就
     * @param achievementId 达成的成就
     * @param back
     */
    override fun revealAchievement(achievementId: String, back: AchievementActionCallback?) {
        notifyAchievementActionUnavailable(back)
    }

    /**
     * 设置步数成就完成度
     * @param achievementId 步数成就id
     * @param step
     * @param back
     */
    override fun setAchievementSteps(achievementId: String, step: Int, back: AchievementActionCallback?) {
        notifyAchievementActionUnavailable(back)
    }

    /**
     * 完成成就
     * @param achievementId 完成的成就
     * @param back
     */
    override fun unlockAchievement(achievementId: String, back: AchievementActionCallback?) {
        notifyAchievementActionUnavailable(back)
    }

    /**
     * 加载成就列表，可以强刷
     * @param back
     * @param param
     * @param isMarkReload 是否强刷
     */
    override fun loadAchievements(back: AchievementLoadCallback?, param: String?, isMarkReload: Boolean) {
        // The param and the reload flag are ignored, and the callback gets code 300 with a null
        // list.
        dispatchGooglePlayGamesCallback {
            back?.onAchievementsLoaded(300, "GOOGLE_PLAY_GAMES_UNAVAILABLE", null)
        }
    }

    /**
     * This reports code 300 with a null message and a JSON body whose state is unavailable and
     * whose reason is the same constant. A null callback is still dispatched but does nothing.
     */
    private fun notifyGooglePlayGamesUnavailable(back: GenericCallBack?) {
        dispatchGooglePlayGamesCallback {
            back?.onGenericCallBack(300, null, "{\"state\":\"unavailable\",\"reason\":\"GOOGLE_PLAY_GAMES_UNAVAILABLE\"}")
        }
    }

    /**
     * Achievement actions get code 300, the reason string and null data.
     */
    private fun notifyAchievementActionUnavailable(back: AchievementActionCallback?) {
        dispatchGooglePlayGamesCallback {
            back?.onAchievementActionResult(300, "GOOGLE_PLAY_GAMES_UNAVAILABLE", null)
        }
    }

    /**
     * Callbacks always run on the main thread. When already on it, the block runs at once, before
     * the calling method returns. Otherwise it is posted and runs later, after the caller has
     * returned.
     */
    private fun dispatchGooglePlayGamesCallback(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
