/*
 * Gathers every SDK feature interface into one entry type, so a single implementation covers
 * initialization, lifecycle, account, payment, social, push, network tools, screenshots, logging,
 * exit and ads.
 */
package com.calvero.client.api

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import com.calvero.client.api.callback.AchievementLoadCallback
import com.calvero.client.api.callback.BdcServerBeanCallback
import com.calvero.client.api.callback.ExitCallBack
import com.calvero.client.`fun`.googlegame.inner.IGooglePlayGames
import com.calvero.client.api.callback.IScreenShotCallback
import com.calvero.client.api.callback.KickCallback
import com.calvero.client.api.callback.RequestPermissionCallback
import com.calvero.client.api.entity.LocalPushMessage
import com.calvero.client.api.entity.RoleInfo

/**
 * SDK总入口，提供统一的SDK初始化，方法扩展入口。
 */
interface INTSDK : IInitConfig,
    IApplicationLifeCycle,
    IAccount,
    IPay,
    IDataMonitor,
    IActivity,
    IShare,
    ISocial,
    IGooglePlayGames,
    IChat,
    IPush,
    INetTool,
    IScreenShot,
    IExtend, ILog, IExit, IAds {

    companion object {
        /**
         * Environment type codes: 0 means production and 1 means sandbox.
         */
        const val ENV_TYPE_PRODUCT = 0
        const val ENV_TYPE_SANDBOX = 1
        /**
         * A const val is inlined into callers at compile time, so code built against an older
         * value keeps that value until it is rebuilt.
         */
        const val SDK_VERSION = "4.3.2"
    }
}
