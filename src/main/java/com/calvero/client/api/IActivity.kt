/*
 * Declares entry points that a client implementation provides for web pages, login codes, gift
 * exchange and the double-service page.
 */
package com.calvero.client.api

import android.app.Activity
import android.content.Context
import com.calvero.client.api.callback.GenericCallBack

/**
 * isCanShowLoginCode is overloaded: one form takes a non-null Context and a callback, the other a
 * nullable Context, an extra string and a callback. Of the checks, only isCanShowGiftExchange
 * returns its answer directly as a Boolean.
 */
interface IActivity {
    fun openPlatWebActivity(context: Context, url: String, extra: String?)
    fun openChannelWebActivity(activity: Activity, url: String, extra: String?)

    //判断支持登录码
    fun isCanShowLoginCode(context: Context, callback: GenericCallBack?)

    //判断支持兑换礼包
    fun isCanShowGiftExchange(context: Context, extra: String?): Boolean

    //显示登录码
    fun openLoginCode(activity: Activity, callback: GenericCallBack?, extra: String?)

    //显示礼包兑换码
    fun openGiftChange(activity: Activity, callback: GenericCallBack?, extra: String?)

    //打开双服专用页面
    fun showDoubleService(activity: Activity, extra: String?)

    //判断是否支持登录码
    fun isCanShowLoginCode(context: Context?, extra: String?, callback: GenericCallBack?)
}
