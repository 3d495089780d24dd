/*
 * Connects the host SDK's channel interface to the Facebook SDK by forwarding login, sharing,
 * social queries and activity lifecycle events to the `FbManager` singleton, and reporting results
 * through the host's callbacks. `onCreate(activity, savedInstanceState)` stores the activity in
 * `mActivity` and initializes `FbManager`. The untyped entry points (`getFacebookFriendInfo`,
 * `fbImageShare`, `fbSocialInfo`) depend on that stored activity, while `fbVideoShare` takes its
 * activity from its parameters. Login outcomes are reported as numeric codes: 200 on success, 1200
 * on cancel, and 1100 when the returned profile info serializes to nothing.
 */
package com.calvero.client.`fun`.facebook.inner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.SdkChannel
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.client.inner.callback.ChannelLoginCallback
import com.calvero.common.utils.NetworkUtil2
import com.calvero.common.utils.NtsLogger

import com.calvero.common.ui.ToastUtils as ToastUtil

import java.io.File

class ChannelImpl : SdkChannel() {
	/**
	 * Set only by the two-argument `onCreate`. While it is null, the friend-info, image-share and
	 * social-info calls return without invoking their callback.
	 */
	private var mActivity: Activity? = null
	/**
	 * Returns true once a share has been handed to `FbManager`, not when the share completes; the
	 * final outcome arrives through `callBack`. Returns false only when `shareInfo` is null or the
	 * dispatch throws synchronously.
	 */
	override fun share(activity: Activity, shareInfo: ShareInfo?,
	                   callBack: ShareCallBack?): Boolean {
		if (shareInfo == null) {
			NtsLogger.errorWithTag(TAG, "share info can not be null")
			return false
		}
		try {
			val shareType = shareInfo.shareType
			NtsLogger.infoAll(TAG, "start facebook share,share type ", shareType)
			// The type is compared case-insensitively, so "ShareLink" also selects the link path.
			// Any other value falls through to the image or text branch.
			if (shareType.equals("shareLink", ignoreCase = true)) { //分享网页url
				FbManager.shareLink(activity, shareInfo, callBack)
			} else {
				val path = shareInfo.sharePicturePath
				if (path != null && !path.isEmpty()) {//分享图片本地路径
					val processedPath = File(path).path
					// `BitmapFactory.decodeFile` returns null when the file cannot be decoded, so
					// a bad path still produces a share with a null bitmap.
					val bitmap = BitmapFactory.decodeFile(processedPath)
					FbManager.shareBitmap(activity, bitmap, shareInfo,
							callBack)
				} else { //分享文字
					FbManager.shareBitmap(activity, null, shareInfo, callBack)
				}
			}
		} catch (e: Exception) {
			NtsLogger.errorAll(TAG, "share e:", e.toString())
			e.printStackTrace()
			return false
		}
		return true
	}

	override fun onCreate(activity: Activity?) {
		super.onCreate(activity)
		FbManager.setActivity(activity)
	}

	override fun onDestroy(activity: Activity) {
		super.onDestroy(activity)
		FbManager.onDestroy()
	}

	override fun getChannelName(): String {
		return ChannelName
	}

	/**
	 * Returns true for exactly these three names. `getFacebookFriendInfo` is not among them.
	 */
	override fun isMethodSupported(methodName: String): Boolean {
		return ("fbImageShare" == methodName || "fbSocialInfo" == methodName || "fbVideoShare" == methodName)
	}

	/**
	 * `FbManager.onCreate` restores the pending action from the bundle before `init` registers the
	 * Facebook helpers with the shared callback manager.
	 */
	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		super.onCreate(activity)
		mActivity = activity
		FbManager.onCreate(savedInstanceState)
		FbManager.setActivity(activity)
		FbManager.init(activity)
	}

	override fun onActivityResult(activity: Activity, requestCode: Int,
	                              resultCode: Int, data: Intent?) {
		super.onActivityResult(activity, requestCode, resultCode, data)
		FbManager.onActivityResult(requestCode, resultCode, data)
	}

	override fun pay(activity: Activity, param: PayInfo, back: PayCallBack?) {}
	override fun login(activity: Activity, params: String?) {
		if (!NetworkUtil2.isNetworkAvailable(activity)) {
			ToastUtil.showToast(activity,
					RUtil.getString(activity, "string_network_error_toast"))
			return
		}
		// `params` is read as a boolean. "true" in any letter case gives true; null or any other
		// text gives false. The result tells `FbManager` whether profile info should be fetched
		// during login.
		val login = params?.toBoolean() ?: false
		FbManager.login(activity, login,
				object : ChannelLoginCallback {
					// Success requires both code 200 and non-null info; a 200 with null info is
					// reported as a failure with code 200.
					override fun onLoginResult(info: SdkChannelInfo?, code: Int) {
						if (code == 200 && info != null) {
							getFbInfoSuccess(info)
						} else {
							if (code == 1200) { //取消登录
								val wrapper = mUserCallBack
								wrapper?.onLoginCancel(code, "Login failed")
							} else {
								val wrapper = mUserCallBack
								wrapper?.onLoginFail(code, "Login failed", getChannelName())
							}
						}
					}
				})
	}

	override fun logout(activity: Activity, params: String?) {
		FbManager.logout()
	}

	override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
		super.onSaveInstanceState(activity, outState)
		FbManager.onSaveInstanceState(outState)
	}

	/**
	 * An empty JSON string from `buildJson` is treated as a failed login with code 1100, even
	 * though the channel reported success.
	 */
	private fun getFbInfoSuccess(info: SdkChannelInfo) {
		val json = SdkChannelInfo.buildJson(info)
		if (json.isNotEmpty()) {
			val wrapper = mUserCallBack
			wrapper?.onLoginChannelInfo(200, json)
		} else {
			val wrapper = mUserCallBack
			wrapper?.onLoginFail(1100, "Login failed",
					getChannelName())
		}
	}

	/*
	 * function:要求好友
	 */
	fun getFacebookFriendInfo(params: String?, back: GenericCallBack?,
	                                  customInfo: String?) {
		NtsLogger.debug("[FB Plugin] getFacebookFriendInfo...")
		val activity = mActivity
		if (activity != null) {
			FbManager.getFriendInfo(activity,
					object : IFriendInfoCallback {
						override fun onGetFriendInfoResult(code: Int, data: Any?) {
							back?.onGenericCallBack(code, customInfo, data)
						}
					})
		}
	}

	/*
	 * function:仅限图片分享
	 */
	fun fbImageShare(params: Array<Any?>?, back: GenericCallBack?,
	                         customInfo: String?) {
		if (params == null) {
			NtsLogger.errorWithTag(TAG, "start fbImageShare.")
			return
		}
		val activity = mActivity
		if (activity != null) {
			// `params` is expected to hold a `Bitmap` or null at index 0 and a `ShareInfo` or null
			// at index 1.
			FbManager.shareBitmap(activity, params[0] as Bitmap?,
					params[1] as ShareInfo?,
					object : ShareCallBack {
						override fun onShareSuccess(data: Any?) {
							back?.onGenericCallBack(200, customInfo, "")
						}

						override fun onShareFail(errorCode: Int,
						                         errorMsg: String) {
							// The SDK's `errorCode` and message are dropped; callers only ever see
							// 1600 on failure or 200 on success, each with empty data.
							back?.onGenericCallBack(1600, customInfo, "")
						}
					})
		}
	}

	/*
	 * function:获取社交信息
	 */
	fun fbSocialInfo(params: String?, back: GenericCallBack?,
	                 customInfo: String?) {
		NtsLogger.infoWithTag(TAG, "fbSocialInfo...")
		val activity = mActivity
		if (activity != null) {
			FbManager.getSocialInfo(activity,
					object : ISocialInfoCallback {
						override fun onGetSocialInfoResult(code: Int, data: Any?) {
							back?.onGenericCallBack(code, customInfo, data)
						}
					})
		}
	}

	/*
	 * function:视频分享
	 */
	fun fbVideoShare(params: Array<Any?>?, back: GenericCallBack?,
	                         customInfo: String?) {
		// Unlike the image share, every rejected input here still reports 1600 to the callback.
		if (params == null || params.size < 2 || params[0] == null
				|| params[1] == null) {
			NtsLogger.errorWithTag(TAG, "fbVideoShare params is null.")
			back?.onGenericCallBack(1600, customInfo, "")
			return
		}
		// Index 0 must be an `Activity` and index 1 a `ShareInfo`; any other types throw
		// `ClassCastException` here.
		FbManager.shareVideo(params[0] as Activity, params[1] as ShareInfo,
				object : ShareCallBack {
					override fun onShareSuccess(data: Any?) {
						back?.onGenericCallBack(200, customInfo, "")
					}

					override fun onShareFail(errorCode: Int, errorMsg: String) {
						back?.onGenericCallBack(1600, customInfo, "")
					}
				})
	}

	companion object {
		private const val TAG = "[ChannelImpl]" + "[fb]" //$NON-NLS-1$
		private const val ChannelName = "facebook" //$NON-NLS-1$
	}
}
