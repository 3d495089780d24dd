package com.calvero.client.api.callback

/**
 * Exit notifications to the game: the channel's exit went ahead, failed, or no channel has its
 * own exit screen.
 */
interface ExitCallBack {
    fun doExit()

    fun onExitFailed()

    fun onNoChannelExiter()
}
