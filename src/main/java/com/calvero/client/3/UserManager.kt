/*
 * Drives Facebook login and social-info retrieval, keeping every callback, token and flag in
 * shared singleton fields. facebookLogin or getFacebookSocialInfo stores a callback, sets
 * FbManager.pendingAction, then getTokenOrRequestPermission either reuses the current token or
 * asks for login permission. The outcome of that permission request arrives through the handlers
 * registered in init, which must run first. With a token, getUserInfoByToken asks /me for the
 * configured fields and builds an SdkChannelInfo. getBMTokenByUserInfo then adds
 * token_for_business and finishes through notifyResult, which clears each callback after use.
 */
package com.calvero.client.`fun`.facebook.user

import android.app.Activity
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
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
import com.calvero.common.utils.Logger
import org.json.JSONException

object UserManager {
    private const val TAG = "[facebook][UserManager]"

    /**
     * Set by facebookLogin and cleared by notifyResult after one delivery, so a login result
     * reaches it at most once.
     */
    private var mChannelLoginCallback: ChannelLoginCallback? = null
    private var mSocialCallback: ISocialInfoCallback? = null
    private var mCallbackManager: CallbackManager? = null
    /**
     * When true and a LOGIN is pending, an empty /me response triggers one permission request
     * instead of failing; it is switched off before that retry, so a second empty response reports
     * 1100.
     */
    private var mLoginSilent: Boolean = true
    /**
     * Profile built from the latest /me response; reset to null at the start of each response and
     * given the business token before it is reported.
     */
    private var mLastUser: SdkChannelInfo? = null
    /**
     * Token used for Graph requests; refreshed from the SDK's current token in getFacebookToken,
     * replaced on login success and cleared on login error.
     */
    var mToken: AccessToken? = null
    private var mAccessTokenCallback: IAccessTokenCallback? = null

    /**
     * Requests token_for_business for mToken; on success stores it in mLastUser.thirdToken and
     * reports mLastUser with 200, while a response or JSON error reports null with 1100.
     */
    private fun getBMTokenByUserInfo() {
        val BMToken_request = Bundle()
        BMToken_request.putString("fields", "token_for_business")
        Logger.info("[facebook][UserManager]getBMTokenByUserInfo token_for_business")
        GraphRequest(mToken, "/me/", BMToken_request, HttpMethod.GET) { response ->
            Logger.debug("response = $response")
            if (response.error == null) {
                try {
                    Logger.info(TAG, "getBMTokenByUserInfo get token success.")
                    val jsonObject = response.jsonObject;
                    // org.json getString throws JSONException when the field is absent, which the
                    // catch below turns into 1100.
                    val businessToken: String = (jsonObject?.getString("token_for_business")).toString()
                    mLastUser?.thirdToken = businessToken
                    notifyResult(mLastUser, 200)
                } catch (e: JSONException) {
                    Logger.error(TAG, "getBMTokenByUserInfo e", e.toString())
                    e.printStackTrace();
                    notifyResult(null, 1100)
                }
            } else {
                Logger.error(TAG, "getBMTokenByUserInfo get token error!")
                notifyResult(null, 1100)
            }
        }.n()
    }

    private fun getFacebookToken(): AccessToken? {
        mToken = AccessToken.getCurrentAccessToken();
        return mToken
    }

    /**
     * Fails at once with 1100 when no token is held; otherwise the activity is kept for a possible
     * permission retry inside the response handler.
     */
    fun getUserInfoByToken(activity: Activity) {
        if (mToken == null) {
            Logger.error(TAG, "getUserInfoByToken null!")
            mLastUser = null
            notifyResult(null, 1100)
        } else {
            Logger.info(TAG, "getUserInfoByToken start get user info.")
            val parameters = Bundle()
            // The field list is "id,name" plus the configured social info, e.g. social info
            // "gender" gives "id,name,gender".
            parameters.putString("fields", Utils.getInfo(PlatInfo.getSocialInfo()))

            val facebookRequest =
                GraphRequest.newMeRequest(mToken) { jsonObject, response ->
                    Logger.info(TAG, "getUserInfoByToken request me ok")
                    mLastUser = null
                    if (jsonObject != null) {
                        Logger.debug("got user info:$jsonObject")
                        mLastUser = Utils.getChannelInfo(jsonObject)
                        // The login result is reported only when the business token request
                        // answers, while the token and social callbacks below are served right
                        // away.
                        getBMTokenByUserInfo()
                        mAccessTokenCallback?.onToken(mToken)
                        mSocialCallback?.onGetSocialInfoResult(200, mLastUser)
                        // Cleared so a later notifyResult does not also send it 1801.
                        mSocialCallback = null
                    } else {
                        // 静默登录时未取到用户信息，重新申请登录权限
                        if (mLoginSilent && FbManager.pendingAction === PendingAction.LOGIN) {
                            mLoginSilent = false
                            getLoginPermission(activity)
                        } else {
                            notifyResult(null, 1100)
                        }
                    }
                }
            facebookRequest.parameters = parameters
            facebookRequest.n()
        }
    }

    /**
     * 返回登录结果
     */
    internal fun notifyResult(info: SdkChannelInfo?, code: Int) {
        Logger.info(TAG, "channel cb$code")
        // Codes passed here are 200 for success, 1100 for failures and 1200 from onCancel.
        mChannelLoginCallback?.onLoginResult(info, code)
        mChannelLoginCallback = null
        // Any pending social request fails with 1801 whenever a login result is reported, unless
        // getUserInfoByToken already answered and cleared it.
        mSocialCallback?.onGetSocialInfoResult(1801, null)
        mSocialCallback = null
    }

    /**
     * facebook login
     */
    fun facebookLogin(
        activity: Activity,
        loginSilent: Boolean,
        channelLoginCallback: ChannelLoginCallback?
    ) {
        mLoginSilent = loginSilent
        FbManager.pendingAction = PendingAction.LOGIN
        mChannelLoginCallback = channelLoginCallback
        // The callback and pending action must be stored before this call, because notifyResult
        // and the /me handler read them.
        getTokenOrRequestPermission(activity)
    }

    /**
     * get social info
     */
    fun getFacebookSocialInfo(
        activity: Activity,
        socialCallback: ISocialInfoCallback?
    ) {
        // mLoginSilent is left as is, but with GET_SOCIAL pending an empty /me response goes
        // straight to 1100.
        FbManager.pendingAction = PendingAction.GET_SOCIAL
        mSocialCallback = socialCallback
        getTokenOrRequestPermission(activity)
    }


    fun getLoginPermission(activity: Activity) {
        Logger.info(TAG, "start getLoginPermission...")
        activity.runOnUiThread {
            // Builds one comma-joined string, e.g. both flags set gives
            // "public_profile,user_gender,user_friends", passed as a single-element list.
            var permissions = "public_profile"
            if (Utils.isNeedRequest) {
                permissions =
                    "public_profile" + ",user_gender"
            }
            if (Utils.isNeedFacebookFriendsInfo) {
                permissions += ",user_friends"
            }

            LoginManager.getInstance()
                .Z(activity, listOf(permissions))
        }
    }

    fun getTokenOrRequestPermission(activity: Activity) {
        val token = getFacebookToken()
        // Asks for login when there is no current token, when its x() check is true, or when
        // public_profile is not granted; otherwise reuses the token.
        if (token == null || token.x() || !hasPublishPermission()) {
            getLoginPermission(activity)
        } else {
            Logger.info(TAG, "has token cached,")
            getUserInfoByToken(activity)
        }
    }

    /**
     * 判断用户是否已登录，并授予 public_profile 权限
     */
    fun hasPublishPermission(): Boolean {
        val token = AccessToken.getCurrentAccessToken()
        // False when there is no current token.
        return token?.p()?.contains("public_profile") ?: false
    }

    /**
     * Must run before facebookLogin or getFacebookSocialInfo so login outcomes reach these
     * handlers; the activity is captured for the follow-up /me request.
     */
    fun init(callbackManager: CallbackManager, activity: Activity) {
        mCallbackManager = callbackManager;
        LoginManager.getInstance()
            .registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    Logger.warn(TAG, "Login onCancel")
                    notifyResult(null, 1200)
                    mAccessTokenCallback?.onToken(null)
                }

                override fun onError(exception: FacebookException) {
                    Logger.error(TAG, "onError:" + exception.localizedMessage)
                    // Unlike onCancel, an error also drops the held token.
                    mToken = null
                    notifyResult(null, 1100)
                    mAccessTokenCallback?.onToken(null)
                }

                override fun onSuccess(result: LoginResult) {
                    mToken = result.accessToken
                    Logger.info(TAG, "Facebook Login Success!")
                    Logger.debug(TAG, "onSuccess token:$mToken")

                    // Continues on the same /me path used for a cached token.
                    getUserInfoByToken(activity)
                }
            })

    }

    fun logout() {
        LoginManager.getInstance().f0()
    }

    /**
     * Stays set until replaced; unlike the login and social callbacks it is not cleared after use.
     */
    fun setGetTokenCallback(callback: IAccessTokenCallback?) {
        mAccessTokenCallback = callback
    }
}
