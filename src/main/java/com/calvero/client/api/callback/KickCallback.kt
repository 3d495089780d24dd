package com.calvero.client.api.callback

/**
 * Each outcome carries only an Int code and a nullable message, with no payload.
 */
interface KickCallback {
    /**
     * 踢人之后扩展项执行成功时的回调
     *
     * @param code 扩展项步骤执行成功时的精细化的返回code码
     * @param message 扩展项步骤执行成功时的返回提示
     */
    fun onSuccess(code: Int, message: String?)

    /**
     * 踢人之后扩展项执行失败时的回调，可能重试
     *
     * @param code 扩展项步骤执行失败时的精细化的返回code码
     * @param message 扩展项步骤执行失败时的返回提示
     */
    fun onFailed(code: Int, message: String?)
}
