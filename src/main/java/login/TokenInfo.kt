/*
 * Holds a token record: its times, ids, refresh code and login flags, with code starting at -1000.
 */
package login

data class TokenInfo(
    var createTime: Long = 0L,
    var deviceId: String = "",
    var expireTime: Long = 0L,
    var id: String = "",
    var uid: String = "",
    var refreshCode: String = "",
    var isUpdate: Boolean = false,
    var authType: Int = 0,
    var isInherit: Int = 0,
    var isLoginBan: Boolean = false,
    var code: Int = -1000,
    var isNewUser: Boolean = false
) {

    /**
     * Returns a copy that keeps the device, the refresh code and the flags but clears both ids and
     * both times.
     */
    public fun createEmpty(): TokenInfo {
        return copy(id = "",
                    uid = "",
                    createTime = 0L,
                    expireTime = 0L)
    }

}
