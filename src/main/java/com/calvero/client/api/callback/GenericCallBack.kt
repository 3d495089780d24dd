/*
 * As a fun interface, it accepts a lambda of code, message and data.
 */
package com.calvero.client.api.callback

/**
 * 通用回调接口，用于渠道插件侧异步操作返回后通知游戏侧
 */
fun interface GenericCallBack {

    fun onGenericCallBack(code: Int, message: String?, data: Any?)
}
