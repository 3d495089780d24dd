/*
 * Fetches the current user's friends through the Graph API and reports them to an
 * IFriendInfoCallback. getFacebookFriendList stores the callback, registers a token listener with
 * UserManager on the main dispatcher, then calls getToken. getToken either requests friends at
 * once with a valid token that holds the needed permissions, or hands off to UserManager's login.
 * Results arrive as onGetFriendInfoResult calls: 200 with the converted list, or 1901 on a JSON
 * error or a null token.
 */
package com.calvero.client.`fun`.facebook.social

import android.app.Activity
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.calvero.client.`fun`.facebook.inner.IFriendInfoCallback
import com.calvero.client.`fun`.facebook.user.IAccessTokenCallback
import com.calvero.client.`fun`.facebook.user.UserManager
import com.calvero.client.`fun`.facebook.util.Utils
import com.calvero.common.utils.NtsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

internal class FbFriendList {
    /**
     * Shared state, replaced by each getFacebookFriendList call, so replies to earlier requests go
     * to the newest callback.
     */
    private var mFriendInfoCallback: IFriendInfoCallback? = null

    /**
     * Runs asynchronously, and the result is delivered through the GraphJSONArrayCallback rather
     * than returned.
     */
    private fun getFriendsListByToken(accessToken: AccessToken?) {
        NtsLogger.info("${TAG}getFriendsListByToken start.")
        val friendsInfoList: ArrayList<Any?> = ArrayList()
        val request: GraphRequest = GraphRequest.newMyFriendsRequest(
            accessToken,
            GraphRequest.GraphJSONArrayCallback { jsonarray, response ->
                NtsLogger.info("${TAG}get friends info completed.")
                try {
                    // A null array skips the loop, so the caller still gets 200 with an empty
                    // list.
                    if (jsonarray != null) {
                        for (i in 0 until jsonarray.length()) {
                            val jsonobject: JSONObject = jsonarray.getJSONObject(i)
                            friendsInfoList.add(Utils.getChannelInfo(jsonobject))
                        }
                    }
                    mFriendInfoCallback?.onGetFriendInfoResult(
                        200,
                        friendsInfoList
                    )
                } catch (e: JSONException) {
                    // Entries converted before the failing one are dropped, and the caller gets
                    // 1901 with a null payload.
                    mFriendInfoCallback?.onGetFriendInfoResult(
                        1901,
                        null
                    )
                }
            })
        val parameters: Bundle = Bundle()
        // Asks for up to 5000 friends in one request, and no later pages are fetched here.
        parameters.putString("limit", "5000")
        parameters.putString("fields", Utils.facebookInformationConfig)
        request.parameters = parameters
        request.executeAsync()
    }

    private fun getToken(activity: Activity) {
        val accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
        val isLoggedIn: Boolean = (accessToken != null && !accessToken.isExpired)
        // Use the cached token only when it already carries the needed permissions; otherwise ask for login.
        if (isLoggedIn && UserManager.hasPublishPermission() && hasFriendPermission()) {
            getFriendsListByToken(accessToken)
        } else {
            UserManager.getLoginPermission(activity)
        }
    }

    private fun hasFriendPermission(): Boolean {
        val accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
        return accessToken != null && accessToken.permissions.contains("user_friends")
    }

    fun getFacebookFriendList(activity: Activity, friendInfoCallback: IFriendInfoCallback?) {
        mFriendInfoCallback = friendInfoCallback
        CoroutineScope(Dispatchers.Main).launch {
            // Registered before getToken so the listener is in place before any login flow that
            // getToken starts.
            UserManager.setGetTokenCallback(object : IAccessTokenCallback {
                override fun onToken(token: AccessToken?) {
                    if (token != null) {
                        getFriendsListByToken(token)
                    } else {
                        // Uses the same 1901 code as a JSON failure, but the payload here is a
                        // message string instead of null.
                        mFriendInfoCallback?.onGetFriendInfoResult(
                            1901,
                            "Facebook login failed for get friend info"
                        )
                    }
                }
            })
            getToken(activity)
        }
    }

    companion object {
        private const val TAG: String = "[FbFriendList]"
    }
}
