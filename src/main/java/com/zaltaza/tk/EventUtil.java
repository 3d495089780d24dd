/*
 * Fills a JSON event payload with an event id and name. It then adds server, role and user
 * identifiers read from the GameRoleInfo and GameUserInfo singletons, writing "0" in place of any
 * empty value.
 */
package com.zaltaza.tk;

import android.text.TextUtils;

import org.json.JSONObject;

public class EventUtil {
    /**
     * 写入事件id、事件名，以及服id、角色id、角色key、用户id
     */
    public static JSONObject getHardInfo(JSONObject jo, String key, String value) {
        putString(jo, "event_id", key);
        putString(jo, "event_name", value);
        jo = getHardRoleJson(jo);
        return jo;
    }

    public static JSONObject getHardRoleJson(JSONObject jo) {
        // TextUtils.isEmpty treats null and "" alike, so both are written as "0".
        putString(jo, "server_id", TextUtils.isEmpty(GameRoleInfo.getInstance().getServerId()) ? "0" : GameRoleInfo.getInstance().getServerId());
        putString(jo, "role_id", TextUtils.isEmpty(GameRoleInfo.getInstance().getRoleId()) ? "0" : GameRoleInfo.getInstance().getRoleId());
        putString(jo, "role_key", TextUtils.isEmpty(GameRoleInfo.getInstance().getRoleKey()) ? "0" : GameRoleInfo.getInstance().getRoleKey());
        putString(jo, "user_id", TextUtils.isEmpty(GameUserInfo.getInstance().getChannelUid()) ? "0" : GameUserInfo.getInstance().getChannelUid());
        return jo;
    }

    public static void putString(JSONObject jo, String key, String value) {
        if (jo == null) {
            jo = new JSONObject();
        }
        try {
            // put replaces any earlier value stored under the same key; the JSONException it can
            // throw is logged and ignored.
            jo.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
