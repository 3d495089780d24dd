package com.calvero.client.api.callback

/**
 * 用户账号接口回调
 */
interface UserCallBack {
    /**
     * 初始化成功
     * @param code
     * @param message
     * @param data
     */
    fun onInitSuccess(code: Int, message: String, data: String)

    /**
     * 初始化失败
     *
     * @param code
     * @param message
     */
    fun onInitFail(code: Int, message: String, data: String)

    /**
     * 登录成功
     */
    fun onLoginSuccess(code: Int, message: String)

    /**
     * 登录失败
     *
     * @param code
     * @param message
     */
    fun onLoginFail(code: Int, message: String, data: String)

    /**
     * 登录被取消
     */
    fun onLoginCancel(code: Int, message: String)

    /**
     * 切换账号操作执行完成
     */
    fun onLogoutFinish(code: Int, message: String)
}
