/*
 * Holds one login method: its type code, its name and its icon name.
 */
package login

data class LoginMethodInfo(
    var loginType: Int = 0,
    var loginMethodName: String = "",
    var iconName: String = ""
)
