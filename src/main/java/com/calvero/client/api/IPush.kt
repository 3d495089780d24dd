/*
 * Declares push hooks: the permission check and opening system settings must be implemented, while
 * posting and clearing local pushes default to doing nothing.
 */
package com.calvero.client.api

import android.content.Context
import com.calvero.client.api.entity.LocalPushMessage

interface IPush {
    fun clearLocalPush(context: Context) {}

    fun localPush(context: Context, message: LocalPushMessage?) {}

    /**
     * 检查用户是否允许推送
     */
    fun userIsAllowPush(context: Context): Boolean

    /**
     * 跳转到系统界面
     */
    fun goToAppSystemSetting(context: Context)

    /**
     * Action type codes 1 to 4 name the target a push opens: activity, browser, intent or package
     * app.
     */
    companion object {
        const val ACTION_TYPE_ACTIVITY: Int = 1
        const val ACTION_TYPE_BROWSER: Int = 2
        const val ACTION_TYPE_INTENT: Int = 3
        const val ACTION_TYPE_PKG_APP: Int = 4
    }
}
