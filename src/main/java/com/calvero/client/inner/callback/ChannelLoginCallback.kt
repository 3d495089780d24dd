/*
 * Callback that receives a channel's login result: nullable channel info and an integer result
 * code.
 */
package com.calvero.client.inner.callback

import com.calvero.client.inner.SdkChannelInfo

/**
 * 渠道登录回调
 */
interface ChannelLoginCallback {
    fun onLoginResult(sdkChannelInfo: SdkChannelInfo?, resultCode: Int)
}
