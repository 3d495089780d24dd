/*
 * Sends game requests through GameRequestDialog and reports the outcome to a
 * RequestChallengeCallback. init must run first, because it creates the dialog and registers its
 * result handler with the given CallbackManager. Without it, requestDialog stays null and show is
 * skipped. gameRequest stores the callback and challenge info, registers a token listener with
 * UserManager, then asks UserManager for a token or permission. A token opens the dialog with the
 * challenge message. The codes are 200 with the recipient count, 1701 on cancel, and 1700 on error
 * or a missing token.
 */
package com.calvero.client.`fun`.facebook.social

import android.app.Activity
import com.facebook.share.widget.GameRequestDialog
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.share.model.GameRequestContent
import com.calvero.client.api.callback.RequestChallengeCallback
import com.calvero.client.api.entity.RequestChallengeInfo
import com.calvero.client.`fun`.facebook.user.IAccessTokenCallback
import com.calvero.client.`fun`.facebook.user.UserManager
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils as ToastUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FbRequest {
    private var mRequestCallback: RequestChallengeCallback? = null
    /**
     * Null until init runs.
     */
    private var requestDialog: GameRequestDialog? = null
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Read only when the token arrives, so a second gameRequest before then changes the message
     * that is sent.
     */
    private var mChallengeInfo: RequestChallengeInfo? = null

    fun gameRequest(
        activity: Activity,
        challengeInfo: RequestChallengeInfo?,
        callback: RequestChallengeCallback?
    ) {
        NtsLogger.infoWithTag(TAG, "start gameRequest.")
        mRequestCallback = callback
        mChallengeInfo = challengeInfo
        scope.launch {
            UserManager.setGetTokenCallback(object : IAccessTokenCallback {
                override fun onToken(token: AccessToken?) {
                    if (token != null) {
                        val job = CoroutineScope(Dispatchers.Main).launch {
                            val content = GameRequestContent.Builder()
                                .setMessage(mChallengeInfo?.message)
                                .build()

                            requestDialog?.show(content)
                        }
                        // launch returns a Job, so this check passes, and the 1700 report below is
                        // reached only when the token is null.
                        if (job != null) {
                            return
                        }
                    }
                    mRequestCallback?.onRequestChallengeResult(
                        1700, "Facebook invite failed", null
                    )
                }
            })
            UserManager.getTokenOrRequestPermission(activity)
        }
    }

    fun init(callbackManager: CallbackManager, activity: Activity) {
        // The dialog is bound to this activity, and calling init again replaces it with a fresh
        // handler.
        requestDialog = GameRequestDialog(activity)
        requestDialog?.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) {
                // The recipient count goes to the callback as a string, so 3 recipients gives
                // message "3" with an empty third argument.
                val cnt: Int = result.requestRecipients.size
                NtsLogger.infoWithTag(TAG, "req result ok $cnt")
                val code: Int = 200
                mRequestCallback?.onRequestChallengeResult(code, cnt.toString(), "")
            }

            override fun onCancel() {
                NtsLogger.warnWithTag(TAG, "invite onCancel")
                mRequestCallback?.onRequestChallengeResult(1701, "", "")
            }

            override fun onError(exception: FacebookException) {
                NtsLogger.errorWithTag(TAG, "invite onError:")
                // Unlike cancel and success, an error also shows the user a toast with the
                // exception text.
                ToastUtil.show(activity, "Request error:$exception")
                mRequestCallback?.onRequestChallengeResult(
                    1700,
                    "Facebook invite failed",
                    null
                )
            }
        })
    }

    companion object {
        private const val TAG: String = "[FbRequest]"
    }
}
