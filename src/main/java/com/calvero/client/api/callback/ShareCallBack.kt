package com.calvero.client.api.callback

/**
 * 分享回调
 */
interface ShareCallBack {
    /**
     * 分享成功
     */
    fun onShareSuccess(channel: Any?)

    /**
     * 分享失败
     * @param code 错误码
     * @param info 错误信息
     */
    fun onShareFail(code: Int, info: String)

    /**
     * 分享渠道回调
     * @param channel 渠道信息
     */
    fun onShareChannel(channel: String) {}
}
