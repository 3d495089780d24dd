package com.calvero.client.website.user

import login.LoginSession

/**
 * Result of a platform login step: 200 logged in, 3 logged out, 4 account bound, 1200 cancelled,
 * anything else failed.
 */
interface LoginListener {
    fun onLoginResult(code: Int, result: LoginSession?)
}
