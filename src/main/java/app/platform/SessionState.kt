/*
 * Shared mutable strings for the session's user, token, ids and extra data, all starting empty.
 */
package app.platform

object SessionState {
    var userName = ""
    var token = ""
    var openId = ""
    var extraData = ""
}
