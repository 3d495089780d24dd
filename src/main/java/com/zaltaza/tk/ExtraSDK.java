/*
 * Provides static entry points, called from the Unity side, that forward to the CALVERO singleton
 * and pass UnityPlayer.currentActivity where an activity is needed. Results go back to Unity
 * through UnitySendMessage to the "SDKManager" object, using a method name chosen for each call.
 * Most features go through the generic callMethod(name, args, callback, tag) dispatch rather than
 * typed APIs. Inputs arrive as strings: JSON for Share, and a ";"-separated list for
 * QuerySkuDetails.
 */
package com.zaltaza.tk;

import android.text.TextUtils;
import android.util.Log;

import com.calvero.client.api.CALVERO;
import com.calvero.client.api.callback.SkuDetailCallback;
import com.calvero.client.api.entity.ShareInfo;
import com.calvero.client.api.entity.SkuDetailsInfo;
import com.calvero.client.api.utils.JSONUtils;
import com.calvero.client.api.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraSDK {
	private static String LogTag = "DL2SDK";
	
	public static void BindAccount(String param){
		com.calvero.client.api.CALVERO.getInstance().bindAccount(UnityPlayer.currentActivity, param);
	}
	
	
	public static void OpenUserCenter(String param) {
		Log.i(LogTag, "OpenUserCenter: ");
		com.calvero.client.api.CALVERO.getInstance().openUserCenter(UnityPlayer.currentActivity, param);
	}

	public static void CallMethod(String methodName,String params,final String tag){
		CALVERO.getInstance().callMethod(methodName, params, new com.calvero.client.api.callback.GenericCallBack() {
			@Override
			public void onGenericCallBack(int i, String s, Object o) {
				// The Unity method name is derived from the call. For example,
				// CallMethod("getInfo", ...) replies to SDKManager.OngetInfo with the result
				// object's string form.
				UnityPlayer.UnitySendMessage("SDKManager", "On" + methodName, o.toString());
			}
		}, tag);
	}
	
	public static void Share(String infoStr){
		try {
			ShareInfo shareInfo = new ShareInfo();
			JSONObject joInfo = new JSONObject(infoStr);
			// Reads the JSON keys the Unity side must send: shareType, shareContent, shareLinkUrl
			// and sharePictureUrl.
			String channel = JSONUtils.getString(joInfo,"shareType");
			String content = JSONUtils.getString(joInfo,"shareContent");
			String link = JSONUtils.getString(joInfo,"shareLinkUrl");
			String picUrl = JSONUtils.getString(joInfo,"sharePictureUrl");
			shareInfo.setShareChannel(channel);
			shareInfo.setShareContent(content);
			shareInfo.setShareLinkUrl(link);

			//判断是否需要分享图片
			String name = "shareLinkToApps";
			// A non-empty picture URL switches the call to "shareImageToApps" and attaches the
			// URL; otherwise a link-only share is made.
			if(!TextUtils.isEmpty(picUrl)){
				name = "shareImageToApps";
				shareInfo.setSharePictureUrl(picUrl);
			}
			CALVERO.getInstance().callMethod(name, shareInfo, new com.calvero.client.api.callback.GenericCallBack() {
				@Override
				public void onGenericCallBack(int i, String s, Object o) {
					UnityPlayer.UnitySendMessage("SDKManager", "OnShareCallBack", o.toString());
				}
			}, "test");

		} catch (JSONException e) {
			// If infoStr is not valid JSON, only a stack trace is printed, and Unity receives no
			// callback.
			e.printStackTrace();
		}
	}
	
	public static void OpenService(String param){
		Log.i(LogTag, "OpenService: ");
		// The callback is null, so Unity gets no result from this call; param is passed as the
		// tag.
		CALVERO.getInstance().callMethod("openFAQWeb", new Object[]{UnityPlayer.currentActivity}, null, param);
	}

	public static void OpenServiceSubmit(String param){
		CALVERO.getInstance().callMethod("openFAQWebSubmit", new Object[]{UnityPlayer.currentActivity}, null, param);
	}

	public static void OnEvent(String param){
		CALVERO.getInstance().onEvent(param, null);
	}

	public static void OpenStoreScore(){
		String serverId = GameRoleInfo.getInstance().getServerId();
		// Runs the score-task check for the current server first, without a callback, and only
		// then opens the store-score page.
		CALVERO.getInstance().callMethod("isCanShowScoreTask", serverId, null, "");
		CALVERO.getInstance().callMethod("openStoreScore", new Object[]{UnityPlayer.currentActivity}, new com.calvero.client.api.callback.GenericCallBack() {
			@Override
			public void onGenericCallBack(int i, String s, Object o) {

				Log.i(LogTag, "OnOpenStoreScore");
				// Only the integer result code reaches Unity, sent as a string such as "0"; the
				// message and object are dropped.
				UnityPlayer.UnitySendMessage("SDKManager", "OnOpenStoreScore", String.valueOf(i));
			}
		}, "doScoreTask");
	}

	public static void AttentionFbFanPage(){
		CALVERO.getInstance().callMethod("attentionFbFanPage", new Object[]{UnityPlayer.currentActivity}, new com.calvero.client.api.callback.GenericCallBack() {
			@Override
			public void onGenericCallBack(int i, String s, Object o) {

				Log.i(LogTag, "OnattentionFbFanPage");
				UnityPlayer.UnitySendMessage("SDKManager", "OnattentionFbFanPage", String.valueOf(i));
			}
		}, "attentionFbFanPage");

	}

	public static void QuerySkuDetails(String param, String pd) {
		// Splits the id list, so "gem1;gem2" becomes ["gem1", "gem2"]; pd is passed through
		// unchanged.
		List<String> itemList = Arrays.asList(param.split(";"));
		CALVERO.getInstance().querySkuDetails(UnityPlayer.currentActivity, itemList, pd, null, new SkuDetailCallback() {
			public void onSuccess(List<SkuDetailsInfo> skuDetails) {
				JSONObject jObj = new JSONObject();
				// Builds one entry per SKU keyed by product id, with the item JSON stored as a
				// string, for example {"gem1":"{\"productId\":\"gem1\",...}"}. Unity therefore
				// parses twice, and a repeated id overwrites the earlier entry.
				for (SkuDetailsInfo info : skuDetails) {
					LogUtil.i(LogTag, "query sku details success!", info.getProductId());
					JSONObject item = new JSONObject();
					//类型字符串转化
					EventUtil.putString(item, "productId", info.getProductId());
					EventUtil.putString(item, "productName", info.getProductName());
					EventUtil.putString(item, "productDescription", info.getProductDescription());
					EventUtil.putString(item, "price", info.getPrice());
					EventUtil.putString(item, "currencyCode", info.getCurrencyCode());
					// Micros are sent as a decimal string, in the same way as the other fields.
					EventUtil.putString(item, "priceAmountMicros", String.valueOf(info.getPriceAmountMicros()));
					EventUtil.putString(jObj, info.getProductId(), item.toString());
				}
				UnityPlayer.UnitySendMessage("SDKManager", "OnSkuDetailCallback", jObj.toString());
			}

			public void onFailed(int code, String msg) {
				// Only the message reaches Unity; the error code is written to the log alone.
				UnityPlayer.UnitySendMessage("SDKManager", "OnSkuDetailFailed", msg);
				LogUtil.e(LogTag, "查询失败!" + code, " error:" + msg);
			}
		});
	}

}
