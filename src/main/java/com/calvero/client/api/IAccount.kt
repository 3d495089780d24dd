/*
 * Declares the account operations a client implementation provides, most of them taking the
 * calling Activity and a nullable extra string. Operations with a direct answer, such as
 * deleteAccount, checkTokenValid and isVipUser, deliver it through a nullable GenericCallBack
 * rather than a return value.
 */
package com.calvero.client.api

import android.app.Activity
import android.content.Context
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.KickCallback
import com.calvero.client.api.callback.RealNameCallback
import com.calvero.client.api.callback.UserCallBack

/**
 * setKickCallback is the only member with a default body, and that body is empty, so implementers
 * may leave it out.
 */
interface IAccount {
    fun setUserCallBack(callBack: UserCallBack?)
    fun login(activity: Activity, extra: String?)
    fun logout(activity: Activity, extra: String?)
    fun switchAccount(activity: Activity, extra: String?)
    fun logoutAnyway(activity: Activity, extra: String?)
    fun bindAccount(activity: Activity, extra: String?)
    fun deleteAccount(activity: Activity, extra: String?, callBack: GenericCallBack?)
    fun openUserCenter(activity: Activity, extra: String?)
    fun checkTokenValid(context: Context, callBack: GenericCallBack?)

    /**
     * 是否是VIP用户
     */
    fun isVipUser(activity: Activity, callback: GenericCallBack?)
    /**
     * 获取渠道实名认证信息
     */
    fun getChannelRealNameInfo(callback: RealNameCallback?)

    /**
     * 注册KICK监听器
     */
    fun setKickCallback(callback: KickCallback?) {}
}
