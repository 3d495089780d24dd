/*
 * Checks account, password and email input and returns a localized error message for the first
 * rule that fails. It returns null when all checks pass, except validateEmail, which signals
 * success with an empty string. Every password path ends in the shared length check, and both
 * email paths share one pattern. It also builds the last-login line and a fallback display name
 * for a session.
 */
package com.calvero.client.website.utils

import android.app.Activity
import android.content.Context
import com.calvero.client.api.utils.RUtil
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.LanguageUtil
import kotlin.jvm.JvmField
import login.LoginSession
import java.util.regex.Pattern

object InputValidator {

    private const val TAG = "[HwUtil]"

    private const val MIN_PASSWORD_LENGTH = 6

    /**
     * Public and mutable, so other code can change the upper bound. checkPasswordLength reads it
     * on each call, so a new value applies to later checks.
     */
    @JvmField
    var MAX_PASSWORD_LENGTH = 18;

    private val EMAIL_PATTERN: Pattern = Pattern.compile("^[a-zA-Z0-9]+([_|\\-|\\.][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([_|\\-|\\.][a-zA-Z0-9]+)*\\.[a-zA-Z]{2,3}$");

    fun validateAccountAndPassword(context: Activity, account: String, pwd: String): String? {
        if (0 == account.length) {
            return RUtil.getString(context, "string_username_empty_toast");
        }
        return validatePassword(context, pwd);
    }

    private fun validatePassword(activity: Context, pwd: String?): String? {
        return checkPasswordLength(activity, pwd, MIN_PASSWORD_LENGTH);
    }

    private fun checkPasswordLength(activity: Context, pwd: String?, minLength: Int): String? {
        // Checks run in the order empty, short, long. With the minimum of 6 and the default
        // maximum of 18, a 5-character password gets the too-short text and a 19-character one
        // gets the too-long text.
        if (null == pwd || 0 == pwd.length) {
            return RUtil.getString(activity, "string_password_empty_toast");
        }
        if (pwd.length < minLength) {
            return RUtil.getString(activity, "string_password_too_short_toast");
        }
        if (pwd.length > MAX_PASSWORD_LENGTH) {
            return RUtil.getString(activity, "string_password_too_long_toast");
        }
        return null;
    }

    fun validateResetPassword(context: Activity, pwd: String?, confirmPwd: String?): String? {
        if (null == pwd || 0 == pwd.length) {
            return RUtil.getString(context, "string_reset_password_empty_toast");
        }
        if (null == confirmPwd || 0 == confirmPwd.length) {
            return RUtil.getString(context, "string_reset_password_empty_toast");
        }
        // Both fields are checked for emptiness before they are compared, and only a matching pair
        // reaches the length rules.
        if (pwd != confirmPwd) {
            return RUtil.getString(context, "string_reset_password_not_same_toast");
        }
        return validatePassword(context, pwd);
    }

    fun validateEmail(context: Activity, email: String?): String {
        if (null == email || 0 == email.length) {
            return RUtil.getString(context, "string_username_empty_tips_toast");
        }
        if (!EMAIL_PATTERN.matcher(email).matches()) {
            return RUtil.getString(context, "string_email_format_error_toast")
        }
        return "";
    }

    fun formatLastLoginTime(context: Context, timestamp: Long): String {
        var pattern: String = "MMM d | yyyy";
        val language = LanguageUtil.getLanguage(context)
        // Simplified and traditional Chinese locales get a year-month-day pattern. All other
        // languages use the month-name form, with month, day, then year.
        if ("zh-CN".contentEquals(language) || "zh-HK".contentEquals(language) || "zh-TW".contentEquals(language)) {
            pattern = "yyyy年MM月dd日";
        }
        // The localized nt_last_login_time text serves as the format string, and the formatted
        // timestamp fills its placeholder.
        return String.format(RUtil.getString(context, "nt_last_login_time"), DateTimeUtils.formatTime(timestamp, pattern));
    }

    fun validateEmailAndPassword(context: Activity, name: String?, pwd: String?): String? {
        if (null == name || 0 == name.length) {
            return RUtil.getString(context, "string_username_empty_tips_toast")
        }
        if (!EMAIL_PATTERN.matcher(name).matches()) {
            return RUtil.getString(context, "string_email_format_error_toast")
        }
        return validatePassword(context, pwd)
    }

    fun buildDisplayName(context: Context, userInfo: LoginSession?): String {
        var nickName: String? = userInfo?.userId;
        // A stored non-empty userId is returned as is. Otherwise a name is built from the login
        // type and phoneNumber, with a null phoneNumber treated as empty.
        if (null == nickName || 0 == nickName.length) {
            val loginType: Int? = userInfo?.status;
            var loginName: String? = userInfo?.phoneNumber;
            if (null == loginName) {
                loginName = "";
            }
            // Login types: 3/4 Google, 7 Facebook, 13 Twitter; anything else is shown as a guest
            val t : String = when {
                4 == loginType || 3 == loginType -> {
                    "Google" + loginName;
                }
                13 == loginType -> {
                    "Twitter" + loginName;
                }
                7 == loginType -> {
                    "Facebook" + loginName;
                }
                else -> {
                    RUtil.getString(context, "string_guest_user_show_name_text") + loginName;
                }
            }
            nickName =  t;
            // Writing the built name back into the session means the next call returns it directly
            // without rebuilding.
            userInfo?.userId = nickName
        }
        return nickName
    }
}
