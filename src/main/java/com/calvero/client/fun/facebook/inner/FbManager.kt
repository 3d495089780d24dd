/*
 * Holds the app-wide Facebook state behind the channel: one `CallbackManager`, the helpers for
 * login, sharing, friends and requests, and a pending action that survives activity recreation.
 * `init` hands the single callback manager to the user, share and request helpers.
 * `onActivityResult` feeds activity results into that manager, so each helper gets its result
 * back. The pending action is written to the saved-state bundle in `onSaveInstanceState` and read
 * back in `onCreate`.
 */
package com.calvero.client.`fun`.facebook.inner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.calvero.client.api.callback.RequestChallengeCallback
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.RequestChallengeInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.`fun`.facebook.social.FbFriendList
import com.calvero.client.`fun`.facebook.social.FbRequest
import com.calvero.client.`fun`.facebook.social.FbShare
import com.calvero.client.`fun`.facebook.user.UserManager
import com.calvero.client.`fun`.facebook.util.PendingAction
import com.calvero.client.inner.callback.ChannelLoginCallback
import com.calvero.common.utils.NtsLogger


object FbManager {
	private const val TAG = "[FbManager]"
	/**
	 * Bundle key under which the pending action's enum name is saved and restored.
	 */
	private const val PENDING_ACTION_BUNDLE_KEY = ("com.zaltaza.sdk" + ".third.fb.any:PendingAction")

	/**
	 * Publicly settable, so any code can change it. Only its `name` is persisted, so restoring it
	 * requires the same enum constants to exist.
	 */
	var pendingAction = PendingAction.NONE
	/**
	 * Created when this object is first accessed. The same instance is shared by every helper
	 * passed to `init` and by `onActivityResult`.
	 */
	private var mCallbackManager = CallbackManager.Factory.create()
	/**
	 * The helpers are built lazily on first use, so calling the friend list alone does not
	 * construct the share or request helpers.
	 */
	private val fbFriendList by lazy { FbFriendList() }
	private val mFbShare by lazy { FbShare() }
	private val mFbRequest by lazy { FbRequest() }

	fun gameRequest(activity: Activity, challengeInfo: RequestChallengeInfo,
	                callback: RequestChallengeCallback?) {
		NtsLogger.infoWithTag(TAG, "start gameRequest.")
		mFbRequest.gameRequest(activity, challengeInfo, callback)
	}

	fun getFriendInfo(activity: Activity, callback: IFriendInfoCallback?) {
		fbFriendList.getFacebookFriendList(activity, callback)
	}

	fun getSocialInfo(activity: Activity, callback: ISocialInfoCallback?) {
		NtsLogger.infoWithTag(TAG, "start getSocialInfo...")
		UserManager.getFacebookSocialInfo(activity, callback)
	}

	/**
	 * The SDK is initialized first, before the helpers register with the callback manager. Calling
	 * `init` again registers the helpers with the same manager again.
	 */
	fun init(activity: Activity) {
		NtsLogger.infoWithTag(TAG, " facebook init started.")
		FacebookSdk.sdkInitialize(activity)
		UserManager.init(mCallbackManager, activity)
		mFbShare.init(mCallbackManager, activity)
		mFbRequest.init(mCallbackManager, activity)
	}

	fun login(activity: Activity, isNeedGetInfo: Boolean,
	          callback: ChannelLoginCallback?) {
		UserManager.facebookLogin(activity, isNeedGetInfo, callback)
	}

	fun logout() {
		UserManager.logout()
	}

	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		NtsLogger.info("[FbManager]onActivityResult"
				+ requestCode + " resultCode:" + resultCode)
		// Without this forwarding, login, share and request results returning from Facebook
		// activities would never reach their callbacks.
		mCallbackManager.onActivityResult(requestCode, resultCode, data)
	}

	fun onCreate(saveInstanceState: Bundle?) { //初始化恢复Activity之前的信息
		if (saveInstanceState != null) {
			val name = saveInstanceState
					.getString(PENDING_ACTION_BUNDLE_KEY)
			if (name != null) {
				// `valueOf` throws `IllegalArgumentException` if the saved name matches no
				// constant. A missing key leaves the current value unchanged.
				pendingAction = PendingAction.valueOf(name)
			}
		}
	}

	fun onDestroy() {}
	fun onSaveInstanceState(outState: Bundle?) {
		// A null bundle is skipped, so nothing is saved in that case.
		outState?.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name)
	}

	fun setActivity(activity: Activity?) {}
	fun shareBitmap(activity: Activity, bitmap: Bitmap?,
	                shareInfo: ShareInfo?, back: ShareCallBack?) {
		NtsLogger.infoWithTag(TAG, " shareBitmap...")
		mFbShare.shareImage(activity, bitmap, shareInfo, back)
	}

	fun shareLink(activity: Activity, shareInfo: ShareInfo?,
	              back: ShareCallBack?) {
		NtsLogger.infoWithTag(TAG, "shareLink...")
		mFbShare.shareLink(activity, shareInfo, back)
	}

	fun shareVideo(activity: Activity, shareInfo: ShareInfo,
	               back: ShareCallBack?) {
		NtsLogger.infoWithTag(TAG, " shareVideo...")
		mFbShare.shareVideo(activity, shareInfo, back)
	}
}
