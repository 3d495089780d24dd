/*
 * Opens a Facebook fan page, a Naver page or the store rating page, keeps the caller's callback in
 * a field and saves the click time in ShareCache under the "com.calvero.client.acc2" store. A
 * later call to the matching check method reads that time and invokes the callback with 200 only
 * if more than EXPIRE_MILLIS have passed, so each open must come before its check. The object also
 * fetches the new-message count with a signed GET request and tests whether a server id appears in
 * the pay switch list.
 */
package com.calvero.client.core.service

import android.app.Activity
import android.content.Context
import app.params.ParamsBuilder
import app.params.PayHelper
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.common.cache.ShareCache
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.ApiResult as NetworkResult
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtsLogger
import sdk.config.SessionHolder

object OtherService {
    const val TAG = "[OtherManager]"

    // 订阅Facebook粉丝页回调
    var fbFanPageCallBack: GenericCallBack? = null

    // Naver粉丝页回调
    var naverFanPageCallBack: GenericCallBack? = null

    // 评分回调
    var storeScoreCallBack: GenericCallBack? = null

    // 点击事件的有效点击过期时间（单位：毫秒）
    const val EXPIRE_MILLIS = 3000L

    // 打开FB粉丝页
    fun openFbFanPage(context: Context, callBack: GenericCallBack?) {
        // Stored here so a later checkFbFanPageClick can deliver it; a second open replaces the
        // earlier callback without invoking it.
        fbFanPageCallBack = callBack
        ApkUtils.goToFbFanPage(context, PlatInfo.fbFanPageUrl)
        // This key string must match the one read and reset in checkFbFanPageClick.
        ShareCache.putLong2(
            context,
            "ClickFbFanPageTime",
            System.currentTimeMillis(),
            "com.calvero.client.acc2"
        )
    }

    // 打开Naver粉丝页
    fun openNaverFanPage(context: Context, callBack: GenericCallBack?) {
        naverFanPageCallBack = callBack
        ApkUtils.openUrlInBrowser(context, PlatInfo.getValue("NaverFanPageId"))
        // Same key string as read in checkNaverFanPageClick; a mismatch would leave that check
        // always seeing 0.
        ShareCache.putLong2(
            context,
            "ClickNeverFanPageTime",
            System.currentTimeMillis(),
            "com.calvero.client.acc2"
        )
    }

    // 打开商店评分页
    fun openStoreScore(context: Context, callBack: GenericCallBack?) {
        // Overwrites any earlier rating callback, which is then never invoked.
        storeScoreCallBack = callBack
        UiUtil2.scoreApp(context)
        ShareCache.putLong2(
            context,
            "ClickStoreScoreTime",
            System.currentTimeMillis(),
            "com.calvero.client.acc2"
        )
    }

    fun getNewMsgNum(activity: Activity, back: GenericCallBack?, reserved: String?) {
        val params = mutableMapOf<String, Any?>()
        ParamsBuilder.addAppParams(params)
        ParamsBuilder.addDeviceParams(params)
        ParamsBuilder.addAuthParams(params, SessionHolder.sessionToken, SessionHolder.sessionDeviceId)
        // Signing runs last, after the app, device and auth parameters are all in the map.
        ParamsBuilder.signParams(params)

        NetworkClient.getRequest(activity, "uout/other/get/faq/newMessageNumber", params, { apiResult ->
            when (apiResult) {
                is NetworkResult.Success -> {
                    // optInt yields 0 when the field is missing, so an absent count reads as zero;
                    // the count is passed as both the code and the data argument.
                    val newMessageNumber = apiResult.data.optInt("newMessageNumber")
                    back?.onGenericCallBack(newMessageNumber, reserved, newMessageNumber)
                }
                is NetworkResult.Failure -> {
                    // Failure reports -1000 with null data, which callers can tell apart from a
                    // zero count.
                    back?.onGenericCallBack(-1000, reserved, null)
                }
            }
        })
    }

    // 检测是否触发FB粉丝页点击回调
    fun checkFbFanPageClick(context: Context) {
        // A stored 0 means no pending click, and the reset below writes exactly that.
        val clickFbFanPageTime = ShareCache.getLong2(context, "ClickFbFanPageTime", 0, "com.calvero.client.acc2")
        if (clickFbFanPageTime > 0) {
            // The gap must strictly exceed 3000 ms: a click saved at 10,000 and checked at 12,500
            // gives 2,500 and no callback, while checked at 13,500 it gives 3,500 and fires.
            val isClick = System.currentTimeMillis() - clickFbFanPageTime > EXPIRE_MILLIS
            if (isClick) {
                fbFanPageCallBack?.onGenericCallBack(200, "", "")
                // Cleared after firing, so one open yields at most one callback.
                fbFanPageCallBack = null
            }
        }
        // 重置点击时间
        ShareCache.putLong2(context, "ClickFbFanPageTime", 0L, "com.calvero.client.acc2")
    }

    // 检测是否触发Naver粉丝页点击回调
    fun checkNaverFanPageClick(context: Context) {
        // Same timing rule as the Facebook check, on the Naver key.
        val clickNeverFanPageTime = ShareCache.getLong2(context, "ClickNeverFanPageTime", 0, "com.calvero.client.acc2")
        if (clickNeverFanPageTime > 0) {
            val isClick = System.currentTimeMillis() - clickNeverFanPageTime > EXPIRE_MILLIS
            if (isClick) {
                naverFanPageCallBack?.onGenericCallBack(200, "", "")
                naverFanPageCallBack = null
            }
        }
        // 重置点击时间
        ShareCache.putLong2(context, "ClickNeverFanPageTime", 0L, "com.calvero.client.acc2")
    }

    // 检测是否触发store评分点击回调
    fun checkStoreScoreClick(context: Context) {
        // Same timing rule, on the store rating key.
        val clickStoreScoreTime = ShareCache.getLong2(context, "ClickStoreScoreTime", 0, "com.calvero.client.acc2")
        if (clickStoreScoreTime > 0) {
            val isClick = System.currentTimeMillis() - clickStoreScoreTime > EXPIRE_MILLIS
            if (isClick) {
                NtsLogger.infoWithTag(TAG, "Already click store score.")
                storeScoreCallBack?.onGenericCallBack(200, "", "")
                storeScoreCallBack = null
            }
        }
        // 重置点击时间
        ShareCache.putLong2(context, "ClickStoreScoreTime", 0L, "com.calvero.client.acc2")
    }

    // 校验是否对接当前游戏服
    fun isServerEnabled(context: Context, serverId: String?): Boolean {
        // Null or empty ids return false before any switch config is read.
        if (serverId.isNullOrEmpty()) {
            NtsLogger.errorWithTag(TAG, "The server id is Empty!")
            return false
        }
        val switchInfo = PayHelper.getSwitchInfo(context)
        val all = PayHelper.getListConfig(switchInfo.allowLists, "ALL", switchInfo.whiteList)
        // Exact string match against the list PayHelper builds for the "ALL" key.
        return all.contains(serverId)
    }
}
