// Stand-in for the TapTap login SDK's AccessToken (tap-login, not served): a MAC-type token (kid,
// mac_key, mac_algorithm) with its scopes.
package com.taptap.sdk

class AccessToken(
    val kid: String,
    val accessToken: String,
    val tokenType: String,
    val macKey: String,
    val macAlgorithm: String,
    val scopes: Set<String>
)
