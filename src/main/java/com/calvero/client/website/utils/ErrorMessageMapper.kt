/*
 * Maps numeric server and client result codes to localized toast text, looked up by resource key
 * name through RUtil. Most codes resolve to a fixed message, a few add the code number to the
 * text, and one opens a login result screen instead of returning text.
 */
package com.calvero.client.website.utils

import android.app.Activity
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.user.LoginManager

/**
 * 错误码到本地化消息的映射
 */
object ErrorMessageMapper {

    /**
     * Resolves a string resource by its key name in the given activity. Every branch of
     * getErrorMessage goes through this.
     */
    fun getString(context: Activity, key: String?): String {
        return RUtil.getString(context, key)
    }

    /**
     * 根据错误码获取本地化错误消息
     */
    fun getErrorMessage(context: Activity, code: Int): String {
        // Codes -1, -2 and -3, and any unlisted code, append the raw number, so -2 yields the busy
        // text followed by "-2". Listed codes give the message alone.
        return when (code) {
            1033, -4 -> {
                getString(context, "string_token_error_login_agin_tips_toast")
            }
            -200 -> getString(context, "string_network_error_toast")
            1100 -> getString(context, "string_error_login_failed_tips_toast")
            1101 -> getString(context, "string_error_get_google_login_failed_toast")
            5000 -> getString(context, "string_google_auth_verify_error_tips_toast")
            -1 -> getString(context, "string_server_too_busy_tips_toast") + code
            -2 -> getString(context, "string_server_too_busy_tips_toast") + code
            -3 -> getString(context, "string_server_too_busy_tips_toast") + code
            4003 -> getString(context, "string_pay_plat_point_unenough_tips")
            1001 -> getString(context, "string_account_not_exist_tips_toast")
            1002 -> getString(context, "string_password_error_toast")
            1003 -> getString(context, "string_account_arealdy_band_toast")
            1005 -> getString(context, "string_user_black_list_toast")
            1006, 1007 -> {
                getString(context, "string_error_account_arealdy_register_tips_toast")
            }
            1008 -> getString(context, "string_register_limit_toast")
            1009 -> getString(context, "nt_string_inherit_code_invalid_toast")
            6004, 6008 -> getString(context, "string_find_password_yzm_isvalid_tips_toast")
            1029 -> getString(context, "string_email_format_error_toast")
            1022 -> getString(context, "string_had_upgrade_account_tip")
            1011 -> {
                // Code 1011 hands off to LoginManager with result type 4 and returns an empty
                // string, so callers get no text to show for it.
                LoginManager.showLoginResult(4, context)
                ""
            }
            2017, 2018 -> {
                getString(context, "string_pay_order_reach_per_max_tips")
            }
            -500 -> getString(context, "string_server_validation_failed")
            else -> getString(context, "string_unknown_error_toast") + code
        }
    }
}
