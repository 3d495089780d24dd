package com.calvero.client.core.entity

/**
 * The account a channel login (function/login/enter) gives back, as AuthService parses it.
 * The getters after the fields give the same values under the names the login screens read.
 */
class AuthUser {
    var appId: Int = 0
    var createTime: Long = 0
    var deviceId: String? = null
    var expireTime: Long = 0
    /** The access token (JSON "id"). */
    var token: String? = null
    var newUser: Boolean = false
    var cpUid: Long = 0
    var showName: String? = null
    var registerChannelId: String? = null
    var loginBan: Boolean = false
    var uid: Long = 0
    var refreshCode: String? = null
    var whetherUpgrade: Boolean = false

    val id: String? get() = token
    val isNewUser: Boolean get() = newUser
    val isUpdate: Boolean get() = whetherUpgrade
    val isLoginBan: Boolean get() = loginBan
    val userId: String? get() = showName
    val phoneNumber: Long get() = cpUid
    val nickname: String? get() = registerChannelId
}
