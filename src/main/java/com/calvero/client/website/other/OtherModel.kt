/*
 * Sends two signed requests for the "other" section and reports each result through
 * GenericCallBack: announcement text, and whether the logged-in user has VIP status. Each builds
 * an ordered parameter map from RequestParams helpers plus the activity's language, signs it last,
 * and passes it to NetworkClient.request. The response callback maps the outcome to a status code
 * and payload.
 */
package com.calvero.client.website.other

import android.app.Activity
import app.request.RequestParams
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.website.user.LoginManager
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.LanguageUtil

/**
 * 其他板块模块的数据模型类，处理公告设置和用户VIP状态相关的网络请求业务
 *
 */
class OtherModel() {

    /**
     * 请求公告信息
     * @param activity
     * @param backListener 回调监听
     */
    fun requestAnnouncementSetting(activity: Activity, backListener: GenericCallBack?, tag: String?) {
        val paramsMap = LinkedHashMap<String?, Any>()
        //添加需要的参数
        RequestParams.addCommonParams(paramsMap)
        RequestParams.addDeviceParams(paramsMap, false)
        paramsMap["lang"] = LanguageUtil.getLanguage(activity)
        // Signing runs after every parameter, including lang, is in the map.
        RequestParams.signParams(paramsMap)

        NetworkClient.request(
            activity,
            "uout/other/get/noticeInfo",
            paramsMap,
            { apiResult ->
                when (apiResult) {
                    is ApiResult.Success -> {
                        val data = apiResult.data
                        val noticeInfo = data.optString("noticeInfo")
                        // A successful response with no or empty noticeInfo is reported as -1000
                        // with "Client Error!" rather than success; the caller's tag is passed
                        // back in every case.
                        if (!noticeInfo.isNullOrEmpty()) {
                            backListener?.onGenericCallBack(200, tag, noticeInfo)
                        } else {
                            backListener?.onGenericCallBack(-1000, tag, "Client Error!")
                        }
                    }

                    is ApiResult.Failure -> {
                        // Failures forward the server's error code and reason unchanged.
                        backListener?.onGenericCallBack(apiResult.errorCode, tag, apiResult.reason)
                    }
                }
            }
        )
    }

    /**
     * 请求用户VIP状态
     * @param activity
     * @param backListener 回调监听
     */
    fun requestUserVipState(activity: Activity, backListener: GenericCallBack?) {
        val paramsMap = LinkedHashMap<String?, Any>()
        //添加需要的参数
        RequestParams.addCommonParams(paramsMap)
        RequestParams.addDeviceParams(paramsMap)
        // Token and login name come from LoginManager.userInfo and are null when it is null.
        RequestParams.addAuthParams(paramsMap, LoginManager.userInfo?.getToken(), LoginManager.userInfo?.loginName)
        paramsMap["lang"] = LanguageUtil.getLanguage(activity)
        RequestParams.signParams(paramsMap)

        NetworkClient.request(
            activity,
            "uout/info/get/faq/user/vip/state",
            paramsMap,
            { apiResult ->
                when (apiResult) {
                    is ApiResult.Success -> {
                        val data = apiResult.data
                        // optInt returns 0 for a missing field, so a missing field counts as
                        // non-VIP: any positive value gives 200/true, anything else 300/false.
                        val userVipState = data.optInt("userVipState")
                        if (userVipState > 0) {
                            backListener?.onGenericCallBack(200, "", true)
                        } else {
                            backListener?.onGenericCallBack(300, "", false)
                        }
                    }

                    is ApiResult.Failure -> {
                        // Unlike the announcement call, the reason goes in the second (tag)
                        // argument and the payload is false.
                        backListener?.onGenericCallBack(apiResult.errorCode, apiResult.reason, false)
                    }
                }
            }
        )
    }
}
