/*
 * Drives Facebook login and profile lookup as a singleton whose fields hold the current token, the
 * waiting callbacks and the last fetched user. Both facebookLogin and getFacebookSocialInfo set
 * FbManager.pendingAction, store their callback and call getTokenOrRequestPermission, which either
 * reuses a valid current token or starts the Facebook login UI. Login results enter only through
 * the callback registered in init, so init must run before a login can finish. On success the /me
 * profile is fetched, then its token_for_business, and outcomes reach callers through
 * notifyResult.
 */
package com.calvero.client.`fun`.facebook.user

import android.app.Activity
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.`fun`.facebook.inner.FbManager
import com.calvero.client.`fun`.facebook.inner.ISocialInfoCallback
import com.calvero.client.`fun`.facebook.util.PendingAction
import com.calvero.client.`fun`.facebook.util.Utils
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.client.inner.callback.ChannelLoginCallback
import com.calvero.common.utils.NtsLogger

import com.facebook.CallbackManager
import com.facebook.FacebookCallback

import org.json.JSONException

/**
 * 本类管理Facebook的用户信息，包括登陆、登出、获取用户信息
 */
object UserManager {
    private const val TAG = "[facebook][UserManager]"
    /**
     * Set from the SDK's current token or from a login result, and cleared in this object only by
     * onError; getUserInfoByToken reads it.
     */
    var mToken: AccessToken? = null
    /**
     * When true, one empty /me response during a login falls back to the login UI. It is then set
     * to false, so a second empty response reports 1100 instead of looping.
     */
    private var mLoginSilent = true
    private var mCallbackManager: CallbackManager? = null

    private var mChannelLoginCallback: ChannelLoginCallback? = null
    private var mAccessTokenCallback: IAccessTokenCallback? = null
    private var mSocialCallback: ISocialInfoCallback? = null

    /**
     * Built from the last /me response and nulled when a new response arrives or there is no
     * token; getBMTokenByUserInfo fills in its thirdToken.
     */
    private var mLastUser: SdkChannelInfo? = null

    /**
     * 通过user info来获取business manager对应的用户token信息
     */
    private fun getBMTokenByUserInfo() {
        NtsLogger.info(TAG + "getBMTokenByUserInfo token_for_business")
        val parameters = Bundle()
        parameters.putString("fields", "token_for_business")
        val request = GraphRequest(
            mToken, "/me/", parameters,
            HttpMethod.GET, { response ->
                NtsLogger.debug("response = $response")
                if (response.error == null) {
                    try {
                        NtsLogger.infoWithTag(TAG, "getBMTokenByUserInfo get token success.")
                        val jsonObject = response.jsonObject
                        val token = jsonObject?.getString("token_for_business")
                        mLastUser?.thirdToken = token.toString()
                        // This is the only place that reports 200 to the login callback, and it
                        // runs after the business token has been stored.
                        notifyResult(mLastUser, 200)
                    } catch (e2: JSONException) {
                        NtsLogger.errorAll(TAG, "getBMTokenByUserInfo e", e2.toString())
                        e2.printStackTrace()
                    }
                } else {
                    NtsLogger.errorWithTag(TAG, "getBMTokenByUserInfo get token error!")
                    notifyResult(null, 1100)
                }
            }
        )
        request.executeAsync()
    }

    private fun getFacebookToken(): AccessToken? {
        // Each call replaces mToken with the SDK's current token, so an older value is
        // overwritten, or cleared if the SDK has none.
        mToken = AccessToken.getCurrentAccessToken()
        return mToken
    }

    /**
     * With no token it fails at once with 1100. Otherwise it requests /me asynchronously with the
     * fields built from PlatInfo.socialInfo, and the callback chooses between success, one retry
     * through the login UI, or failure.
     */
    internal fun getUserInfoByToken(activity: Activity) {
        if (null == mToken) {
            NtsLogger.errorWithTag(TAG, "getUserInfoByToken null!")
            mLastUser = null
            notifyResult(null, 1100)
        } else {
            NtsLogger.infoWithTag(TAG, "getUserInfoByToken start get user info.")
            val request = GraphRequest.newMeRequest(
                mToken
            ) { jsonObject, response ->
                NtsLogger.infoWithTag(TAG, "getUserInfoByToken request me ok")
                mLastUser = null
                if (jsonObject != null) {
                    NtsLogger.debug("got user info:$jsonObject")
                    mLastUser = Utils.getChannelInfo(jsonObject)
                    // The business-token request runs asynchronously. The token and social
                    // callbacks below fire right away, before the third token is set on mLastUser;
                    // the social callback is then done, so later results don't reach it.
                    getBMTokenByUserInfo()
                    mAccessTokenCallback?.onToken(mToken)
                    mSocialCallback?.onGetSocialInfoResult(200, mLastUser)
                    mSocialCallback = null
                } else {
                    // The retry applies only while pendingAction is LOGIN, so a social-info
                    // request with no profile always ends in notifyResult with 1100.
                    if (mLoginSilent && FbManager.pendingAction === PendingAction.LOGIN) {
                        mLoginSilent = false
                        // 会触发facebook登陆
                        getLoginPermission(activity)
                    } else {
                        notifyResult(null, 1100)
                    }
                }
            }
            val param = Bundle()
            param.putString("fields", Utils.getInfo(PlatInfo.socialInfo))
            request.parameters = param
            request.executeAsync()
        }
    }

    /**
     * Every call also sends 1801 with no info to a social callback still waiting for its result,
     * whatever errorCode is.
     */
    internal fun notifyResult(info: SdkChannelInfo?, errorCode: Int) {
        NtsLogger.infoWithTag(TAG, "channel cb$errorCode")
        // mChannelLoginCallback is not cleared here, so it keeps receiving results until
        // facebookLogin replaces it.
        mChannelLoginCallback?.onLoginResult(info, errorCode)
        mSocialCallback?.onGetSocialInfoResult(1801, null)
    }

    fun facebookLogin(
        activity: Activity,
        isSilentLogin: Boolean,
        loginCallback: ChannelLoginCallback?
    ) {
        // Set before the token check so that a later empty /me response knows whether one login-UI
        // retry is allowed.
        this.mLoginSilent = isSilentLogin
        FbManager.pendingAction = PendingAction.LOGIN
        mChannelLoginCallback = loginCallback
        getTokenOrRequestPermission(activity)
    }

    fun getFacebookSocialInfo(
        activity: Activity,
        callback: ISocialInfoCallback?
    ) {
        FbManager.pendingAction = PendingAction.GET_SOCIAL
        // Replaces any earlier social callback without sending it a result.
        mSocialCallback = callback
        getTokenOrRequestPermission(activity)
    }

    /**
     * 请求Facebook登录权限
     */
    fun getLoginPermission(activity: Activity) {
        NtsLogger.infoWithTag(TAG, "start getLoginPermission...")
        // The permission string is built and the login started inside runOnUiThread, so callers on
        // other threads can start the flow.
        activity.runOnUiThread {
            // With both flags set, the string becomes "public_profile,user_gender,user_friends".
            var permission = "public_profile"
            if (Utils.isNeedRequest) {
                permission += ",user_gender";
            }
            if (Utils.isNeedFacebookFriendsInfo) {
                //需要Facebook好友信息,需向Facebook申请"user_friends"权限
                permission += ",user_friends";
            }

            val permissions: List<String> = listOf(permission)
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        }
    }

    fun getTokenOrRequestPermission(activity: Activity) {
        val token = getFacebookToken()
        // The login UI is skipped only when all three hold: a token exists, it has not expired,
        // and it includes public_profile.
        if (null != token && !token.isExpired && hasPublishPermission()) {
            NtsLogger.infoWithTag(TAG, "has token cached,")
            getUserInfoByToken(activity)
        } else {
            getLoginPermission(activity)
        }
    }

    fun hasPublishPermission(): Boolean {
        val accessToken = AccessToken.getCurrentAccessToken()
        // Reads the SDK's current token directly rather than mToken, and checks only for
        // public_profile.
        return accessToken != null && accessToken.permissions.contains("public_profile")
    }

    fun init(callbackManager: CallbackManager, activity: Activity) {
        mCallbackManager = callbackManager
        // The activity is captured so that onSuccess can start the profile request with it.
        LoginManager.getInstance().registerCallback(
            mCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    NtsLogger.warnWithTag(TAG, "Login onCancel")
                    // Cancel reports 1200 and leaves mToken unchanged, unlike onError, which
                    // clears it.
                    notifyResult(null, 1200)
                    mAccessTokenCallback?.onToken(null)
                }

                override fun onError(error: FacebookException) {
                    NtsLogger.errorWithTag(TAG, "onError:" + error.localizedMessage)
                    mToken = null
                    notifyResult(null, 1100)
                    mAccessTokenCallback?.onToken(null)
                }

                override fun onSuccess(loginResult: LoginResult) {
                    mToken = loginResult.accessToken
                    NtsLogger.infoWithTag(TAG, "Facebook Login Success!")
                    NtsLogger.debugWithTag(TAG, "onSuccess token:$mToken")
                    // Success is not reported here; a result is sent only after the profile and
                    // business-token requests come back.
                    getUserInfoByToken(activity)
                }
            })
    }

    fun logout() {
        // Only the SDK login is cleared, while mToken, mLastUser and the stored callbacks keep
        // their values.
        LoginManager.getInstance().logOut()
    }

    fun setGetTokenCallback(tokenCallback: IAccessTokenCallback?) {
        // Passing null stops token notifications. The callback receives the token after a profile
        // fetch, or null on cancel or error.
        mAccessTokenCallback = tokenCallback
    }
}
