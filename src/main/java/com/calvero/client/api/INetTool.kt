/*
 * Declares network diagnostic hooks: startNetTool and setNetMonitorInfo must be implemented.
 */
package com.calvero.client.api

import android.content.Context
import com.calvero.client.api.entity.NetMonitorInfo

interface INetTool {

    /**
     * 开启大博查网下载
     */
    fun startNetTool(context: Context, info: NetMonitorInfo?)

    /**
     * 设置大博查网的参数
     */
    fun setNetMonitorInfo(info: NetMonitorInfo?)

    /**
     * 工单排查失败自动再次促网检测，默认不会自动检测
     */
    fun uploadNextTime(context: Context) {}
    /**
     * The retry, automatic-check and manual-trigger methods default to empty bodies, so they do
     * nothing unless an implementation overrides them.
     */
    fun checkNetSdkAuto(context: Context) {}

    /**
     * 特殊工单主动唤起大博插件（登陆逻辑不需要）
     */
    fun checkNetSdkManual(
        context: Context,
        questionId: String,
        questionMessagesId: String
    ) {
    }

}
