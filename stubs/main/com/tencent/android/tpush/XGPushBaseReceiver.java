// Stand-in for TPNS's XGPushBaseReceiver (Tencent TPNS is not served): turns the service's
// broadcasts (XGPushManager.ACTION_FEEDBACK / ACTION_PUSH_MESSAGE) into the callbacks below.
// Operations: "register" (token), "showed", "clicked"; a PUSH_MESSAGE carries a pass-through message.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("customContent")));
            return;
        }
        if (!XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        String operation = intent.getStringExtra(XGPushManager.EXTRA_OPERATION);
        int code = intent.getIntExtra(XGPushManager.EXTRA_RESULT_CODE, 0);
        // Only the register, showed and clicked operations are dispatched. In this stub, the
        // unregister, tag, account, attribute and query-tag callbacks declared below are never
        // called from onReceive, whereas TPNS's receiver delivers those results too.
        if (XGPushManager.OPERATION_REGISTER.equals(operation)) {
            onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra(XGPushManager.EXTRA_TOKEN)));
        } else if (XGPushManager.OPERATION_SHOWED.equals(operation)) {
            onNotificationShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msgId", 0),
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
        } else if ("clicked".equals(operation)) {
            onNotificationClickedResult(context, new XGPushClickedResult(intent.getLongExtra("msgId", 0),
                    intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("customContent")));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
