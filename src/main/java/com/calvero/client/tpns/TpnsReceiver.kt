/*
 * Subclasses XGPushBaseReceiver to take callbacks from the XGPush SDK. Three of them log what
 * arrived: a clicked notification with its custom content, a registration result with its token,
 * and a pass-through text message with its custom content. Every other callback is left empty,
 * including shown notifications and the tag, account and attribute results.
 */
package com.calvero.client.tpns

import android.content.Context
import com.calvero.common.utils.NtLog
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

/**
 * Holds no fields, so each override works only from its own arguments and no callback depends on
 * an earlier one.
 */
class TpnsReceiver : XGPushBaseReceiver() {

    // 通知展示
    override fun onNotificationShowedResult(
        context : Context,
        xgPushShowedResult : XGPushShowedResult
    ) {
    }
    
    /**
     * 通知点击回调
     *
     * @param context   上下文
     * @param xgPushClickedResult  点击的通知,可获取标题、内容、自定义键值对
     */
    override fun onNotificationClickedResult(context : Context,
                                             xgPushClickedResult : XGPushClickedResult ) {
        // Only logs the click and its customContent; no navigation or app state changes here, so a
        // tapped notification's key-value pairs go no further than the log.
        NtLog.debug("TpnsReceiver", "onNotificationClickedResult: $xgPushClickedResult",xgPushClickedResult.customContent)
    }
    
    // 设置tag回调
    override fun onSetTagResult(context : Context,
                                resultCode : Int,
                                s : String ) {
    }
    
    // 反注册回调
    override fun onUnregisterResult(context : Context, resultCode : Int) {
    }
    
    // 注册回调
    override fun onRegisterResult(
        context : Context,
        resultCode : Int,
        xgPushRegisterResult : XGPushRegisterResult) {
        // resultCode is not checked, so the token is logged whatever the outcome; TpnsService
        // reads the token separately through XGPushConfig.getToken.
        NtLog.debug("TpnsReceiver", "onRegisterResult: $xgPushRegisterResult",xgPushRegisterResult.token)
    }
    
    // 删除tag回调
    override fun onDeleteTagResult(context : Context, resultCode : Int,
                                   s : String ) {
    }
    
    // 更新账号回调
    override fun onSetAccountResult(context : Context, resultCode : Int, s : String ) {
    }
    
    // 删除账号回调
    override fun onDeleteAccountResult(context : Context, resultCode : Int, s : String) {
    }
    
    // 更新属性回调
    override fun onSetAttributeResult(context : Context,
                                      resultCode : Int,
                                      s : String ) {
    }
    
    // 删除属性回调
    override fun onDeleteAttributeResult(context : Context,
                                         resultCode : Int,
                                         s : String ) {
    }
    
    // 查询tag回调
    override fun onQueryTagsResult(context : Context,
                                   rCode : Int,
                                   s : String, s1 : String ) {
    }
    
    // 透传消息回调
    override fun onTextMessage(context : Context,
                               xgPushTextMessage : XGPushTextMessage) {
        // No notification is shown from this code for a pass-through message; its customContent is
        // only written to the debug log.
        NtLog.debug("TpnsReceiver", "onTextMessage: $xgPushTextMessage",xgPushTextMessage.customContent)
    }
}
