/*
 * Signs a user in with Google through the Jetpack Credential Manager and reports the outcome to a
 * caller-supplied callback as an integer code plus optional SdkChannelInfo. init must run first,
 * because it builds the shared sign-in option from the configured server client id, and startLogin
 * reads that option. startLogin fetches a credential in a main-thread coroutine, then passes the
 * response to handleSignIn or the exception to handleFailure. Success gives 200 with token, id and
 * name; user cancel gives 1200, other fetch errors 1100, and an unexpected or unparseable
 * credential 1901.
 */
package com.calvero.client.`2fun`.google.inner

import android.content.Context
import android.text.TextUtils

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.common.utils.NtsLogger

import sdk.config.PlatUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object GpCredential {

    /**
     * Null until init succeeds, and stays null when the configured client id is empty.
     */
    private var mGoogleIdOption: GetSignInWithGoogleOption? = null

    fun init() {
        val googleClientId = PlatUtil.instance.googleServerClientId
        // An empty or null id returns early and leaves the option unset.
        if (TextUtils.isEmpty(googleClientId)) {
            NtsLogger.errorWithTag(TAG, "Google Client Id is Empty! Please check the config properties!")
            return
        }
        mGoogleIdOption = GetSignInWithGoogleOption.Builder(googleClientId)
            .build()
    }

    fun startLogin(activityContext: Context, callback: (Int, SdkChannelInfo?) -> Unit) {
        NtsLogger.infoWithTag(TAG, "Start SignIn Intent google login.")
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(mGoogleIdOption!!)
            .build()
        val credentialManager = CredentialManager.create(activityContext)
        // getCredential suspends, so it runs in a coroutine launched on a new main-dispatcher
        // scope created for each call.
        val mainScope = MainScope()
        mainScope.launch {
            try {
                val result =
                    credentialManager.getCredential(context = activityContext, request = request)
                handleSignIn(result, callback)
            } catch (e: GetCredentialException) {
                NtsLogger.infoAll(TAG, "handleFailure.", e.message)
                handleFailure(e, callback)
            }
        }
    }

    /**
     * 退出所有账号
     */
    suspend fun handleSignOut(context: Context) {
        // Errors are logged and swallowed, so the caller gets no signal of whether clearing
        // succeeded.
        val credentialManager = CredentialManager.create(context)
        val clearRequest = ClearCredentialStateRequest()
        try {
            credentialManager.clearCredentialState(clearRequest)
            NtsLogger.debugWithTag(TAG, "handleSignOut.")
        } catch (e: java.lang.Exception) {
            NtsLogger.errorAll(TAG, "handleSignOut.", e.message)
        }
    }

    private fun handleFailure(e: GetCredentialException, function: (Int, SdkChannelInfo?) -> Unit) {
        NtsLogger.infoAll(TAG, "handleFailure.", e.type, e.toString(), e.message)
        // Matches the exception's type string: user cancellation maps to 1200, and every other
        // type maps to 1100.
        if (e.type == "android.credentials.GetCredentialException.TYPE_USER_CANCELED") {
            function.invoke(1200, null)
        } else {
            function.invoke(1100, null)
        }
    }

    private fun handleSignIn(response: GetCredentialResponse, function: (Int, SdkChannelInfo?) -> Unit) {
        // Only a CustomCredential whose type is the Google ID token type is accepted; any other
        // class or type reports 1901.
        when (val credential = response.credential) {
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // Parses the credential's data bundle; malformed data throws
                        // GoogleIdTokenParsingException, which is reported as 1901.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)
                        val channelInfo = SdkChannelInfo()
                        channelInfo.thirdToken = googleIdTokenCredential.idToken
                        channelInfo.thirdUserId = googleIdTokenCredential.id
                        channelInfo.thirdName = googleIdTokenCredential.displayName
                        NtsLogger.debugAll(TAG, "id:", channelInfo.thirdUserId, " thirdName:", channelInfo.thirdName)
                        function.invoke(200, channelInfo)
                    } catch (e: GoogleIdTokenParsingException) {
                        NtsLogger.errorAll(TAG, "Received an invalid google id token response", e.message)
                        function.invoke(1901, null)
                    }
                } else {
                    NtsLogger.errorWithTag(TAG, "Unexpected type of credential")
                    function.invoke(1901, null)
                }
            }

            else -> {
                NtsLogger.errorWithTag(TAG, "Unexpected type of credential")
                function.invoke(1901, null)
            }
        }
    }

    internal const val TAG = "[GpCredential]"
}
