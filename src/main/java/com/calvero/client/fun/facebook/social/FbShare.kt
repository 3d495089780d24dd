/*
 * Shares an image, a link or a video to Facebook through the SDK's ShareDialog and reports each
 * outcome to a ShareCallBack. init must run first: it creates the dialog and routes its results to
 * the current feed callback. Each public share method stores its inputs in fields and sets
 * FbManager.pendingAction. On the UI thread it then registers a token callback with UserManager
 * and calls getToken, which shares at once when the current token is usable or otherwise starts a
 * login whose callback later reads the same fields and pending action. Result codes are 200 for
 * success, 1601 for cancel, 1602 when the Facebook app cannot be launched and 1600 for other
 * failures.
 */
package com.calvero.client.`fun`.facebook.social

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.`fun`.facebook.inner.FbManager
import com.calvero.client.`fun`.facebook.user.IAccessTokenCallback
import com.calvero.client.`fun`.facebook.user.UserManager
import com.calvero.client.`fun`.facebook.util.PendingAction
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils as ToastUtil
import java.io.File
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer

/**
 * Holds the state of one share at a time, so a new share call replaces the data and callback of
 * any share still waiting for login.
 */
class FbShare {
    /**
     * Set by each share method and read later by getToken or a token callback, possibly after a
     * login round trip.
     */
    private var mShareInfo: ShareInfo? = null
    private var mBitmap: Bitmap? = null
    private var mFeedCallback: ShareCallBack? = null
    private var shareDialog: ShareDialog? = null

    /**
     * Until this runs, shareDialog is null and every show call below does nothing.
     */
    fun init(callbackManager: CallbackManager, activity: Activity) {
        shareDialog = ShareDialog(activity)
        shareDialog?.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                val msg = "[facebook][FbShare]Success!"
                NtsLogger.info(msg + result.postId)
                if (mFeedCallback != null) {
                    // Success is always reported as 200, with the post id only logged.
                    mFeedCallback?.onShareSuccess(200)
                }
            }

            override fun onCancel() {
                NtsLogger.warn("[facebook][FbShare] share Canceled.")
                if (mFeedCallback != null) {
                    // A user cancel is reported as 1601, apart from real errors.
                    mFeedCallback?.onShareFail(1601, "Share canceled!")
                }
            }

            override fun onError(error: FacebookException) {
                val msg = String.format("Error: %s", error.toString())
                NtsLogger.errorWithTag(TAG, msg)
                // The raw exception text is shown to the user and also passed to the callback as
                // 1600.
                ToastUtil.showToast(activity, error.toString())
                if (mFeedCallback != null) {
                    mFeedCallback?.onShareFail(1600, error.toString())
                }
            }
        })
    }

    /**
     * A null bitmap is allowed: shareImageToFacebook then takes a screenshot of the activity
     * instead.
     */
    fun shareImage(activity: Activity, bitmap: Bitmap?, shareInfo: ShareInfo?, feedCallback: ShareCallBack?) {
        mBitmap = bitmap
        mShareInfo = shareInfo
        FbManager.pendingAction = PendingAction.SHARE_IMAGE
        mFeedCallback = feedCallback
        NtsLogger.infoWithTag(TAG, "start facebook shareImage.")
        if (activity.isFinishing) {
            NtsLogger.errorWithTag(TAG, "facebook image share can not be null!")
            return
        }
        // Checks for a launchable activity in the Facebook app package; if there is none, 1602 is
        // reported with an empty message and no token step runs.
        if (!ApkUtils.hasLaunchableActivity(activity, "com.facebook.katana")) {
            mFeedCallback?.onShareFail(1602, "")
            return
        }
        // The token callback is registered before getToken, so a login started there reports back
        // to this share.
        activity.runOnUiThread {
            UserManager.setGetTokenCallback(linkOrImageTokenCallback(activity))
            getToken(activity)
        }
    }

    /**
     * Goes straight to the token step with no activity or app checks.
     */
    fun shareLink(activity: Activity, shareInfo: ShareInfo?, feedCallback: ShareCallBack?) {
        NtsLogger.infoWithTag(TAG, "start facebook shareLink.")
        mFeedCallback = feedCallback
        mShareInfo = shareInfo
        FbManager.pendingAction = PendingAction.SHARE_LINK
        activity.runOnUiThread {
            UserManager.setGetTokenCallback(linkOrImageTokenCallback(activity))
            getToken(activity)
        }
    }

    /** Runs after a login for shareLink and shareImage, and shares what is pending then. */
    private fun linkOrImageTokenCallback(activity: Activity) = object : IAccessTokenCallback {
        // A null token means the login did not yield a token and is reported as 1600. Otherwise
        // the stored pending action chooses link or image, and any other action is ignored.
        override fun onToken(token: AccessToken?) {
            if (token != null) {
                if (FbManager.pendingAction === PendingAction.SHARE_LINK)
                    shareLinkToFacebook(activity, mShareInfo)
                else if (FbManager.pendingAction === PendingAction.SHARE_IMAGE)
                    shareImageToFacebook(activity, mBitmap, mShareInfo, mFeedCallback)
            } else {
                mFeedCallback?.onShareFail(1600, "")
            }
        }
    }

    /**
     * Uses its own token callback, which reacts only to SHARE_VIDEO.
     */
    fun shareVideo(activity: Activity, shareInfo: ShareInfo, feedCallback: ShareCallBack?) {
        mShareInfo = shareInfo
        FbManager.pendingAction = PendingAction.SHARE_VIDEO
        mFeedCallback = feedCallback
        if (!ApkUtils.hasLaunchableActivity(activity, "com.facebook.katana")) {
            mFeedCallback?.onShareFail(1602, "Facebook not install!")
            return
        }
        activity.runOnUiThread {
            UserManager.setGetTokenCallback(object : IAccessTokenCallback {
                override fun onToken(token: AccessToken?) {
                    if (token != null) {
                        // If another share changed pendingAction while login was pending, this
                        // token is ignored and no callback fires.
                        if (FbManager.pendingAction === PendingAction.SHARE_VIDEO) shareVideoToFB(activity, mShareInfo)
                    } else {
                        mFeedCallback?.onShareFail(1600, "Facebook login failed!")
                    }
                }
            })
            getToken(activity)
        }
    }

    // Runs the pending share when a usable token with publish permission exists, otherwise asks for login.
    private fun getToken(activity: Activity) {
        val token = AccessToken.getCurrentAccessToken()
        // All four checks must pass. For example, a valid token without publish permission goes to
        // the login branch instead of sharing.
        if (token != null && !token.isExpired && UserManager.hasPublishPermission() && !token.isDataAccessExpired) {
            if (FbManager.pendingAction === PendingAction.SHARE_LINK)
                shareLinkToFacebook(activity, mShareInfo)
            else if (FbManager.pendingAction === PendingAction.SHARE_IMAGE)
                shareImageToFacebook(activity, mBitmap, mShareInfo, mFeedCallback)
            else if (FbManager.pendingAction === PendingAction.SHARE_VIDEO)
                shareVideoToFB(activity, mShareInfo)
        } else {
            // The result of this login comes back through the token callback that the calling
            // share method registered just before.
            UserManager.getLoginPermission(activity)
        }
    }

    /**
     * The mBitmap parameter shadows the field of the same name, so only the passed value is used
     * here.
     */
    private fun shareImageToFacebook(activity: Activity, mBitmap: Bitmap?, shareInfo: ShareInfo?, callback: ShareCallBack?) {
        var bitmap = mBitmap
        if (bitmap == null) {
            val sceenShotLog = "start sceenShot..."
            NtsLogger.infoWithTag(TAG, sceenShotLog)
            // If the screenshot also fails, the share stops with 1600 and no dialog is shown.
            bitmap = ApkUtils.screenshot(activity)
            if (bitmap == null) {
                callback?.onShareFail(1600, "")
                return
            }
        }
        NtsLogger.info("[facebook][FbShare]start show share image dialog.")
        val sharePhoto = SharePhoto.Builder()
                .setBitmap(bitmap)
                .build()
        //Show Facebook ShareDialog
        NtsLogger.infoWithTag(TAG, "Share dialog can be show.")
        try {
            // A null shareContent gives the hashtag builder a null tag.
            val shareContent = SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .setShareHashtag(ShareHashtag.Builder()
                            .setHashtag(shareInfo?.shareContent)
                            .build())
                    .build()
            // This runs on the UI thread because every caller reaches it from a runOnUiThread
            // block or a token callback.
            shareDialog?.show(shareContent)
        } catch (ex: Exception) {
            // Exceptions are logged and reported to the callback as 1600.
            NtsLogger.errorAll("[CALVERO]", "Error ex  : ", ex.toString())
            callback?.onShareFail(1600, ex.toString())
            ex.printStackTrace()
        }
    }

    private fun shareVideoToFB(activity: Activity, shareInfo: ShareInfo?) {
        try {
            // A null path makes the File constructor throw, which the catch below reports as 1600.
            val path: String? = shareInfo?.getShareVideoPath()
            val uriPath = Uri.fromFile(File(path))
            if (uriPath == null) {
                NtsLogger.errorWithTag(TAG, "shareVideoToFB uri is null!")
                return
            }
            NtsLogger.infoWithTag(TAG, "start facebook shareVideo.")
            val videoContent = ShareVideo.Builder()
                    .setLocalUrl(uriPath)
                    .build()

            val fbShareVideo = ShareVideoContent.Builder()
                    .setVideo(videoContent)
                    .build()

            // When the dialog cannot show video content, nothing is shown and the callback is not
            // called.
            if (ShareDialog.canShow(ShareVideoContent::class.java)) {
                activity.runOnUiThread {
                    shareDialog?.show(fbShareVideo)
                }
            }
        } catch (e: Exception) {
            // Any exception on the video path is logged and reported to the callback as 1600.
            NtsLogger.errorAll(TAG, "shareVideoToFB e", e.toString())
            mFeedCallback?.onShareFail(1600, e.toString())
        }
    }

    private fun shareLinkToFacebook(activity: Activity, shareInfo: ShareInfo?) {
        val canShow: Boolean = ShareDialog.canShow(ShareLinkContent::class.java)
        // A missing shareInfo or a dialog that cannot show link content is reported as 1600 with
        // an empty message.
        if (shareInfo == null || !canShow) {
            NtsLogger.errorWithTag(TAG, "feed info is NULL Or share dialog can NOT show!")
            if (mFeedCallback != null) {
                mFeedCallback?.onShareFail(1600, "")
            }
        } else {
            NtsLogger.infoWithTag(TAG, "feed can show now")
            // The builder is built only inside the UI-thread runnable, just before the dialog is
            // shown.
            val linkBuiler = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareInfo.shareLinkUrl))
                    .setShareHashtag(ShareHashtag.Builder()
                            .setHashtag(shareInfo.shareContent)
                            .build())
            NtsLogger.info("[facebook][FbShare] Url=" + shareInfo.shareLinkUrl)
            activity.runOnUiThread { shareDialog?.show(linkBuiler.build()) }
        }
    }

    companion object {
        /**
         * Prefix used for every tagged log line from this class.
         */
        private const val TAG = "[facebook][FbShare]"
    }
}
