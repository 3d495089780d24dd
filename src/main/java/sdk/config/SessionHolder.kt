/*
 * Holds four process-wide session strings that any caller can read or reassign.
 */
package sdk.config

object SessionHolder {
    var sessionToken: String = ""
    var sessionUserId: String = ""
    var sessionDeviceId: String = ""
    var sessionChannel: String = ""
}
