package com.calvero.client.`fun`.facebook.inner

/**
 * Result of the Facebook social info: 200 with the user's SdkChannelInfo, 1801 on failure.
 */
interface ISocialInfoCallback {
    fun onGetSocialInfoResult(code: Int, data: Any?)
}
