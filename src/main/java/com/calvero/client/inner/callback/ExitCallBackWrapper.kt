/*
 * Forwards each exit event to a game callback that is set later through setExitCallback, logging
 * before doExit and onNoChannelExiter.
 */
package com.calvero.client.inner.callback

import com.calvero.client.api.callback.ExitCallBack
import com.calvero.common.utils.NtLog

class ExitCallBackWrapper : ExitCallBack {

    /**
     * Null until set, and it may be reset to null; while null, every forwarded event is silently
     * dropped.
     */
    private var gameExitCallback: ExitCallBack? = null

    override fun doExit() {
        NtLog.info("begin to call game doExit")
        gameExitCallback?.doExit()
    }

    override fun onExitFailed() {
        gameExitCallback?.onExitFailed()
    }

    override fun onNoChannelExiter() {
        NtLog.info("begin to call game noChannelExter")
        gameExitCallback?.onNoChannelExiter()
    }

    fun setExitCallback(callback: ExitCallBack?) {
        this.gameExitCallback = callback
    }
}
