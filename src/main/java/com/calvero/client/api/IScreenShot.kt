/*
 * Declares start and stop for screenshot listening; both default to empty bodies, so
 * implementations opt in by overriding.
 */
package com.calvero.client.api

import android.app.Activity
import com.calvero.client.api.callback.IScreenShotCallback

interface IScreenShot {

    /**
     * 当游戏需要监听截屏时，调用方法。需要权限
     */
    fun startScreenShotListener(activity: Activity, callback: IScreenShotCallback?) {}

    /**
     * 取消监听截屏
     */
    fun stopScreenShotListener(activity: Activity) {}
}
