/*
 * Wraps the AndroidX Credential Manager to run Sign in with Google and report the outcome as a
 * numeric code with optional SdkChannelInfo. init must run first, because it builds the sign-in
 * option from the configured server client id. startLogin then builds a request from that option
 * and awaits the credential in a main-thread coroutine. A Google ID token credential is unpacked
 * into token, id and display name and reported with code 200. A user cancel gives 1200, other
 * request failures or a missing option give 1100, and an unexpected or unparsable credential gives
 * 1901.
 */
package com.calvero.client.`fun`.google.inner

import android.content.Context
import android.text.TextUtils

import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.common.utils.NtsLogger as Logger

import app.platform.PlatUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object GpCredential {
    const val TAG = "[GpCredential]"
    /**
     * This is null until init succeeds; an init with an empty client id leaves it unchanged.
     */
    private var mGoogleIdOption: GetSignInWithGoogleOption? = null

    /**
     * 初始化
     *
     */
    fun init() {
        val googleClientId = PlatUtil.getGoogleServerClientId()
        if (TextUtils.isEmpty(googleClientId)) {
            Logger.error(TAG, "Google Client Id is Empty! Please check the config properties!")
            return
        }
        mGoogleIdOption = GetSignInWithGoogleOption.Builder(googleClientId).build()
    }

    /**
     * 开始登录
     *
     * @param activityContext activity
     */
    fun startLogin(activityContext: Context, callback: (Int, SdkChannelInfo?) -> Unit) {
        Logger.info(TAG, "Start SignIn Intent google login.")
        // Instantiate a Google sign-in request
        val option = mGoogleIdOption
        // The field is copied to a local so the null check smart-casts. Without an option the
        // callback runs at once with 1100, and no coroutine starts.
        if (option == null) {
            Logger.error(TAG, "Google sign-in option is not initialized.")
            callback(1100, null)
            return
        }
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        val credentialManager = CredentialManager.create(activityContext)
        // getCredential suspends while the system picker is shown, so it runs in a coroutine on
        // the main dispatcher, and every callback from this point is made on that thread.
        MainScope().launch {
            try {
                // Launch Credential Manager UI
                val result = credentialManager.getCredential(
                    context = activityContext,
                    request = request
                )
                handleSignIn(result, callback)
            } catch (e: GetCredentialException) {
                Logger.warn(TAG, "handleFailure.", e.message)
                handleFailure(e, callback)
            }
        }
    }


    /**
     * 处理loginreturn失败
     *
     * @param e e
     */
    private fun handleFailure(e: GetCredentialException, function:(Int, SdkChannelInfo?) -> Unit) {
        Logger.warn(TAG, "handleFailure.", e.type, e.toString(), e.message)
        // 用户取消登录返回 1200, 其他失败返回 1100
        if (e.type == "android.credentials.GetCredentialException.TYPE_USER_CANCELED"){
            function(1200, null)
        }else{
            function(1100, null)
        }
    }


    /**
     * 处理登录结果
     *
     * @param result 结果
     */
    private fun handleSignIn(result: GetCredentialResponse, function:(Int, SdkChannelInfo?) -> Unit) {
        val credential = result.credential
        // Sign in with Google returns its token inside a CustomCredential, so any other credential
        // class or type ends in 1901.
        if (credential is CustomCredential) {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL){
                try {
                    // Parsing the data bundle can throw, and that is reported as 1901 rather than
                    // 1100.
                    val response = GoogleIdTokenCredential.createFrom(credential.data)
                    val info = SdkChannelInfo()
                    info.thirdToken = response.idToken
                    info.thirdUserId = response.id
                    info.thirdName = response.displayName
                    Logger.debug(TAG, "id:", info.thirdUserId, " thirdName:", info.thirdName)
                    function(200, info)
                } catch (e: GoogleIdTokenParsingException) {
                    Logger.severe(TAG, "Received an invalid google id token response", e.message)
                    function(1901, null)
                }
            }else{
                Logger.error(TAG, "Unexpected type of credential")
                function(1901, null)
            }
        } else {
            // Catch any unrecognized credential type here.
            Logger.error(TAG, "Unexpected type of credential")
            function(1901, null)
        }
    }

}
