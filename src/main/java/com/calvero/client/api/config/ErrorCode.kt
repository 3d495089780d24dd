/*
 * Holds integer result codes and paired message strings, grouped by area: init, login, logout,
 * share, invite, pay, ads, permission and log. The codes are plain Int constants, so callers
 * compare them by value, and each MSG_ string sits beside the code it describes.
 */
package com.calvero.client.api.config

/**
 * 错误代码集合
 */
object ErrorCode {
    const val OTHER_ERROR = 9999
    const val SUCCESS = 200
    const val FAILED = 300

    //初始化错误码
    const val INIT_FAILED = 1000
    const val MSG_INIT_FAILED = "Init failed"

    //登录错误码
    const val LOGIN_FAILED = 1100
    const val MSG_LOGIN_FAILED = "Login failed"
    const val LOGIN_FAILED_BY_EXCEPTION = 1101
    /**
     * Message for LOGIN_FAILED_BY_EXCEPTION, which is a separate code from the plain LOGIN_FAILED
     * so a failure raised by an exception can be told apart.
     */
    const val MSG_LOGIN_FAILED_BY_EXCEPTION = "Login failed : Please check the network and Google framework versions."
    const val LOGIN_FAILED_SOCIAL: Int = 1801
    const val LOGIN_FAILED_FRIEND: Int = 1901
    const val MSG_LOGIN_FAILED_FRIEND = "Facebook login failed for get friend info";
    const val LOGIN_CANCELED = 1200
    const val MSG_SUCCESS = "Success."

    //登出
    const val LOGOUT_FAILED = 1300
    const val MSG_LOGOUT_FAILED = "Logout failed"
    /**
     * These three values describe a user's state rather than the result of an operation, and the
     * unknown state is the only negative one.
     */
    const val USRE_STATE_UNKNOWN = -1
    const val USER_STATE_LOGOUT = 3
    const val USER_STATE_BAND = 4

    //分享
    //1、客户端未取到权限
    const val SHARE_FAILED = 1600

    // 2、用户取消分享
    const val SHARE_CANCLE = 1601

    // 3、客户端没有安装对应渠道
    const val SHARE_APP_NOT_INSTALL = 1602

    //邀请
    const val INVITE_FAILED = 1700
    const val MSG_INVITE_FAILED = "Facebook invite failed"
    const val INVITE_CANCEL = 1701

    //支付错误码
    //1、渠道未返回回调
    const val PAY_FAILED = 2000
    const val MSG_PAY_FAILED = "Pay failed"

    //2、客户端未取到权限
    const val PAY_FAILED_CHANNEL_RESPONSE = 2060

    //3、token失效，请重新登录
    const val TOKEN_INVALID = 2110
    const val PAY_FAILED_CREATE_ORDER_FAILED = 2010
    const val MSG_PAY_FAILED_CREATE_ORDER_FAILED = "Pay failed : Create order failed"
    const val PAY_CANCELED = 2100
    const val MSG_PAY_CANCELED = "Pay canceled"
    /**
     * Unlike the other pay codes, this one lies outside the 2000 range, so a check for 20xx pay
     * codes would not match it.
     */
    const val PAY_FAILED_CHANNEL_NO_GOODS = 8010
    const val MSG_PAY_FAILED_CHANNEL_NO_GOODS = "Pay failed : Incoming goods are not supported in this channel."

    //4.重复下单
    const val PAY_FAILED_REPEAT = 2070
    const val MSG_PAY_FAILED_REPEAT = "Pay failed : order create too frequently"

    //5.支付结果pending
    const val PAY_FAILED_PENDING = 2020

    //广告错误
    const val ADS_NOT_READY = 5000
    const val MSG_ADS_NOT_READY = "reward ads not ready"

    //正在加载广告
    const val ADS_LOADING = 5010

    //权限请求
    const val REQUEST_PERMISSION_DONE = 4000
    const val REQUEST_PERMISSION_DOING = 4010
    const val REQUEST_PERMISSION_NOT_ASK_AGAIN_CANCEL = 4020

    //日志
    const val LOGGY_FILE_FAILED = 3003
    const val LOGGY_FILE_EMPTY = 3004
    const val LOG_FILE_INTERVAL = 3005
}
