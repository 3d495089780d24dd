/*
 * Lists the calls a web page can make into the host app: reading custom, device and app info
 * strings, toasting, copying text, running network checks, uploading logs and closing the page.
 */
package com.calvero.client.ui.web

interface JsBridge {
    /**
     * 获取CP方自定义参数
     */
    fun getCpCustomParams(): String?

    /**
     * 获取设备相关信息
     */
    fun getDeviceInfo(): String

    /**
     * 获取应用相关信息
     */
    fun getPlatAppInfo(): String

    fun showToastForJS(content: String?)

    fun startCheckNet(answerId: String, msgId: String)

    fun toCopy(content: String)

    /**
     * 上传指定消息的日志
     */
    @Deprecated("")
    fun uploadLog(questionId: String, questionMessagesId: String, massageId: String?)

    /*
     * 指定时间点上传日志
     */
    fun uploadLog(questionId: String, questionMessagesId: String, macTime: String?, androidTime: String?)

    fun webClose()
}
