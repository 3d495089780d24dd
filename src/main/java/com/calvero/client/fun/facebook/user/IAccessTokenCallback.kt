/*
 * Receives the token after /me succeeds, or null when login is cancelled or fails.
 */
package com.calvero.client.`fun`.facebook.user

import com.facebook.AccessToken

interface IAccessTokenCallback {

    fun onToken(token: AccessToken?)
}
