package com.calvero.client.`fun`.facebook.inner

/**
 * Result of the Facebook friend list: 200 with the list of SdkChannelInfo, 1901 on failure.
 */
interface IFriendInfoCallback {
    fun onGetFriendInfoResult(code: Int, data: Any?)
}
