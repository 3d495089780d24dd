/*
 * Declares one listener contract that joins activity and application lifecycle callbacks with
 * game-SDK hooks for init, login, role, mission, charge, payment, logout and custom analytics
 * events. Most members have empty default bodies or return empty strings, so an implementation
 * overrides only what it uses. Eight members have no body and must be written by every
 * implementation: onCreateRole, onEnterGame, onRoleLevelUp, onNewUserMission,
 * onVirtualCurrencyConsume, onPayFinish(orderId), onEvent(ename, evalue) and onEventByNeedChannel.
 */
package com.calvero.client.inner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.calvero.client.api.IActivityLifeCycle
import com.calvero.client.api.IApplicationLifeCycle
import com.calvero.client.api.callback.BdcServerBeanCallback
import com.calvero.client.api.entity.PayInfo

import org.json.JSONObject

interface DataMonitor : IActivityLifeCycle, IApplicationLifeCycle {

    /**
     * 用户同意SDK隐私协议与用户协议
     */
    open fun onAgree() {
    }

    /**
     * Empty by default and kept apart from onAgree, so overriding one does not cover the other.
     */
    open fun grantConsent() {
    }

    /**
     * 初始化成功
     */
    open fun onInitSuccess(channelId: Int, channelToken: String?, data: String?) {
    }

    /**
     * 初始化失败
     */
    open fun onInitFail(channelId: Int, channelToken: String?, failMsg: String?) {
    }


    /**
     * 登录成功
     */
    open fun onLoginSuccess(channelId: Int, channelToken: String?) {
    }

    /**
     *  启动登录
     */
    open fun onLoginByMethod(channelToken: String?) {
    }

    /**
     * 登录 取消
     */
    open fun onLoginCancel(channelId: Int, token: String?) {
    }

    /**
     * 登录 错误
     */
    open fun onLoginFail(channelId: Int, channelToken: String?, failMsg: String?) {
    }

    /**
     * 注册完成
     */
    open fun onRegisterComplete(cid: String?, token: String?) {
    }

    /**
     * 创建角色回调
     */
    fun onCreateRole(roleId: String?, roleName: String?)

    /**
     * 选择角色,进入游戏开始游戏
     */
    fun onEnterGame(roleId: String?, roleName: String?)

    /**
     * 角色升级回调
     */
    fun onRoleLevelUp(roleId: String?, roleName: String?)

    /**
     * Has no default, unlike the onMission hooks below, so every implementation must supply it.
     */
    fun onNewUserMission(type: String?, extra: String?)

    open fun onMissionBegin(missionId: String?, missionName: String?, missionType: String?, extra: String?) {
    }

    open fun onMissionFail(missionId: String?, missionName: String?, missionType: String?, extra: String?) {
    }

    open fun onMissionSuccess(missionId: String?, missionName: String?, missionType: String?, extra: String?) {
    }

    /**
     * Required member; amount is a non-null Int while the text fields may be null.
     */
    fun onVirtualCurrencyConsume(itemId: String?, itemName: String?, amount: Int, currencyType: String?, reason: String?)

    /**
     * 进入充值页面发起充值
     */
    open fun onChargeRequest(
        payInfo: PayInfo?
    ) {
    }

    /**
     * Overload that takes the charge fields one by one instead of a PayInfo. Neither default
     * forwards to the other, so an implementation must override whichever overload its callers
     * use.
     */
    open fun onChargeRequest(
        orderId: String?,
        amount: String?,
        currencyAmount: Double,
        cashType: String?,
        productId: Double,
        productName: String?
    ) {
    }

    /**
     * 充值完成
     */
    open fun onPayFinish(payInfo: PayInfo?) {
    }

    /**
     * 充值完成回调
     */
    fun onPayFinish(orderId: String?)


    /**
     * Of the three onPayFinish overloads, only the orderId-only one is required. This one takes a
     * non-null errMsg and does nothing unless overridden.
     */
    open fun onPayFinish(orderId: String?, errMsg: String) {
    }

    /**
     * 退出结束
     */
    open fun onLogoutFinish(channelId: Int, channelToken: String?) {
    }

    /**
     * 应用 attachBaseContext
     */
    override fun onApplicationAttachBaseContext(context: Context) {
    }

    /**
     * 应用初始化
     */
    override fun onApplicationCreate(context: Context) {
    }

    /**
     * 应用结束
     */
    override fun onApplicationTerminate(context: Context) {
    }

    /**
     * Every lifecycle override below is an empty no-op, so only the events an implementation
     * overrides have any effect.
     */
    override fun onSaveInstanceState(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onStart(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onBackPressed(activity: Activity) {}

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    /**
     * The default returns an empty string rather than null, even though the return type allows
     * null.
     */
    fun getDeviceId(): String? = ""

    fun getTEDistinctId(): String = ""

    /**
     * The default drops the callback, so nothing keeps it unless an implementation overrides this.
     */
    open fun setBdcServerBeanCallback(callback: BdcServerBeanCallback?){}

    fun getHeroAdJson(): String? {
        return ""
    }

    /**
     * This JSONObject overload has an empty default, while the two-string overload below is
     * required.
     */
    fun onEvent(ename: String?, label: String?, map: JSONObject?){

    }

    fun onEvent(ename: String?, evalue: String?)

    /**
     * Both the list and its elements may be null, so an implementation must handle each case.
     */
    fun onEventByNeedChannel(channels: List<String?>?, ename: String?, label: String?)

    /**
     * Does nothing unless overridden.
     */
    fun teEnableThirdPartySharing(data: String?) {

    }

    /**
     * Like the other identifier getters here, the default returns an empty string.
     */
    fun getAppsflyerUid(): String = ""
}
