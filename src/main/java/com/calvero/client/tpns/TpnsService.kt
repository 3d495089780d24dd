/*
 * Implements ITPNS on top of the XGPush SDK, covering push registration, scheduled local
 * notifications and token reporting. initPush applies vendor channel keys, the debug flag and a
 * badge reset before it registers. reportPushToken sends a report to client/user/report on the
 * push API base URL. It combines the token that getPushToken reads back, the session values in
 * SessionHolder and caller-supplied JSON. The instance keeps no state of its own; everything
 * shared lives in the SDK and SessionHolder. So a report goes out only once a token exists and a
 * user session is set.
 */
package com.calvero.client.tpns

import android.app.Activity
import android.content.Context
import app.request.RequestParams
import com.calvero.client.api.entity.LocalPushMessage
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.inner.ITPNS
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.NetworkConfig
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGLocalMessage
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import sdk.config.SessionHolder

class TpnsService : ITPNS {

    companion object {
        private const val TAG = "[TpnsService]"
    }


    /**
     *  clear local push
     **/
    override fun clearLocalPush(context : Context) {
        NtLog.debug(TAG,"clearLocalPush...")
        // Removes the local notifications that localPush schedules through addLocalNotification.
        XGPushManager.clearLocalNotifications(context)
    }


    /**
     *  get token
     **/
    override fun getPushToken(context : Context) : String {
        // A missing token becomes the empty string, which reportPushToken treats as a reason to
        // log and send nothing.
        return XGPushConfig.getToken(context) ?: ""
    }



    /**
     *  init push
     **/
    override fun initPush(context : Context) {
        (context as Activity).runOnUiThread {
            // The caller's context must be an Activity, because runOnUiThread is reached through a
            // cast made before this try. A non-Activity context throws to the caller, while
            // exceptions from the SDK calls inside are only logged.
            try {
                // 小米推送注册申请的appid
                XGPushConfig.setMiPushAppId((context as Activity).applicationContext, PlatInfo.getValue("MI_APPID"))
                // 小米推送注册申请的appkey
                XGPushConfig.setMiPushAppKey((context as Activity).applicationContext, PlatInfo.getValue("MI_APPKEY"))

                // oppo
                XGPushConfig.setOppoPushAppId((context as Activity).applicationContext, PlatInfo.getValue("OPPO_APPKEY"))
                XGPushConfig.setOppoPushAppKey((context as Activity).applicationContext, PlatInfo.getValue("OPPO_APPSECRET"))

                // 日志输出是否打开
                XGPushConfig.enableDebug(context, PlatInfo.isDebug)
                // 重置app角标
                XGPushConfig.resetBadgeNum((context as Activity).applicationContext)
                // 开启厂商通道
                XGPushConfig.enableOtherPush((context as Activity).applicationContext, true)

                // 魅族
                XGPushConfig.setMzPushAppId((context as Activity).applicationContext, PlatInfo.getValue("MEIZU_APPID"))
                XGPushConfig.setMzPushAppKey((context as Activity).applicationContext, PlatInfo.getValue("MEIZU_APPKEY"))

                // Registration comes after every config call above, so the vendor keys, debug flag
                // and enableOtherPush are already set when it starts. Success and failure are only
                // logged.
                XGPushManager.registerPush((context as Activity).applicationContext, object : XGIOperateCallback {
                    override fun onSuccess(data: Any, flag: Int) {
                        NtLog.info(TAG, "registerPush success:$data", "  $flag")
                    }

                    override fun onFail(data: Any, errCode: Int, msg: String) {
                        NtLog.error(TAG, "registerPush onFail:$data", "  $errCode", msg )
                    }
                })
            }catch (e : Exception ){
                NtLog.error(TAG, "initPush error", e.toString())
            }

        }
        
    }
    
    /**
     *  global config for local push
     **/
    
    override fun localPush(context : Context, msg : LocalPushMessage?) {
        
        // localpush msg
        if(msg == null) {
            // A null message is logged and dropped; nothing is scheduled.
            NtLog.error(TAG,"local msg is null!")
            return
        }
        val message = XGLocalMessage()
        
        // type 只能为1或2，否则取1
        var type = msg.type
        // An out-of-range type falls back to 1 instead of aborting; for example, 3 or 0 becomes 1,
        // while 2 is kept.
        if (type < 1 || type > 2) {
            NtLog.warn(TAG,"type has to be 1 or 2")
            type = 1
        }
        message.type = type
        
        // title
        val title = msg.title
        // Title, content, date, hour and min are all required. The first of them that is null or
        // empty logs an error and returns, so the message is never added.
        if (title == null || title.isEmpty()) {
            NtLog.error(TAG,"title is empty!")
            return
        }
        message.title = title
        
        // content
        val content = msg.content
        if (content == null || content.isEmpty()) {
            NtLog.error(TAG,"content is empty!")
            return
        }
        message.content = content
        
        // date
        val date = msg.date
        if (date == null || date.isEmpty()) {
            NtLog.error(TAG,"date is empty!")
            return
        }
        message.date = date

        // hour
        val hour = msg.hour
        if (hour == null || hour.isEmpty()) {
            NtLog.error(TAG,"hour is empty!")
            return
        }
        message.hour = hour
        
        // min
        val min = msg.min
        if (min == null || min.isEmpty()) {
            NtLog.error(TAG,"min is empty!")
            return
        }
        message.min = min
        
        // builderId and style_id are copied as given, with no range check, unlike type and
        // actionType.
        message.builderId = msg.buildId
        
        // actionType 只能为1到4，否则取1
        var actionType = msg.actionType
        // Uses the same fallback as type but over 1..4; for example, actionType 5 is logged and
        // sent as 1.
        if(actionType < 1 || actionType > 4){
            NtLog.error(TAG,"actionType not legal!")
            actionType = 1
        }
        message.action_type = actionType
        
        // activity
        val activity = msg.activity
        // activity, url, intent and rawPath are set only when non-empty, so an empty string leaves
        // the XGLocalMessage default in place.
        if (activity != null && activity.isNotEmpty()) {
            message.activity = activity
        }
        
        // url
        val url = msg.url
        if (url != null && url.isNotEmpty()) {
            message.url = url
        }
        
        // intent
        val intent = msg.intent
        if (intent != null && intent.isNotEmpty()) {
            message.intent = intent
        }
        
        // styleId
        message.style_id = msg.styleId
        
        // rawPath
        val rawPath = msg.rawPath
        if (rawPath != null && rawPath.isNotEmpty()) {
            message.ring_raw = rawPath
        }
        
        // customContent such as {"key","value",...}
        val customContent = msg.customContent
        // customContent is passed on whenever it is non-null, even if it holds no entries.
        if (customContent != null) {
            message.customContent = customContent
        }

        XGPushManager.addLocalNotification(context, message)
    }
    

    /**
     * report push token
     */
    
    override fun reportPushToken(context : Context, json : String) {

        // An empty token stops the report with only a log line.
        val push_token = getPushToken(context)

        when {
            push_token.isEmpty() -> NtLog.error(TAG,"The token is null! plz check the tpns params is correct.")
            else -> {
                val accessId = PlatInfo.getValue("XG_ACCESS_ID")
                // Without a non-empty XG_ACCESS_ID from PlatInfo, no request is built.
                if(accessId.isNotEmpty()){
                    val param = mutableMapOf<String, Any?>()
                    RequestParams.addCommonParams(param)
                    RequestParams.addDeviceParams(param)

                    // All three session values must be non-empty. uid receives the device id and
                    // cpUid the user id.
                    if (SessionHolder.sessionUserId.isNotEmpty() && SessionHolder.sessionDeviceId.isNotEmpty() && SessionHolder.sessionToken.isNotEmpty()) {
                        RequestParams.addParam(param,"accessToken",SessionHolder.sessionToken)
                        RequestParams.addParam(param,"uid",SessionHolder.sessionDeviceId)
                        RequestParams.addParam(param,"cpUid",SessionHolder.sessionUserId)
                        RequestParams.addParam(param,"xgDeviceToken",push_token)
                        RequestParams.addParam(param,"accessId",accessId)
                        RequestParams.addParam(param,"language",LanguageUtil.getLanguage(context))

                        // The caller's JSON is merged after the fixed fields, so a key present in
                        // both, such as language, ends up with the JSON value. A null map from
                        // jsonToMap skips the merge.
                        val jsonParams = JsonUtils.jsonToMap(json)
                        when{
                            jsonParams != null -> param.putAll(jsonParams)
                        }

                        when{
                            // serverId, roleId and uniqueId must arrive through the common params
                            // or the JSON. Only the first missing one is logged before returning,
                            // and containsKey accepts a key whose value is null.
                            !param.containsKey("serverId") -> {
                                NtLog.error(TAG,"The serverId is null! plz check the tpns params is correct.")
                                return
                            }
                            !param.containsKey("roleId") -> {
                                NtLog.error(TAG,"The roleId is null! plz check the tpns params is correct.")
                                return
                            }
                            !param.containsKey("uniqueId") -> {
                                NtLog.error(TAG,"The uniqueId is null! plz check the tpns params is correct.")
                                return
                            }
                        }

                        // Signing runs once, after all checks and additions, so it receives the
                        // final map that is posted. The empty result lambda means the response is
                        // not acted on here.
                        RequestParams.signAndEncodeParams(param)
                        NetworkClient.postRequest(context, "client/user/report", param, { result ->

                        }, false, NetworkConfig.BaseUrlType.BASE_URL_PUSH_API)

                    }else{
                        NtLog.error(TAG,"The user info is null! plz check if user login success.")
                    }

                }else{
                    NtLog.error(TAG,"The accessId is null! plz check the tpns params is correct.")
                    return
                }

            }
        }
    }



    
    
}
