/*
 * Wraps one voice-engine context for real-time voice. init stores the context and activity and
 * registers this object with EngineDelegate, which later hands back room and volume events. Before
 * init, each control call returns AV_ERR_CONTEXT_NOT_START; after it, the engine's code is
 * returned, with AV_OK turned into 200. Entering a room signs it with AuthBuffer and starts
 * AudioService, and exiting or onDestroy stops that service. Events become ChatActionCallback
 * calls and are dropped while no callback is set.
 */
package com.calvero.client.global.inner.gme;

import android.app.Activity;
import android.content.Intent;

import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.entity.ChatActionType;
import com.calvero.common.utils.NtsLogger;
import com.tencent.TMG.ITMGContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Real-time voice: the room, the mic and the speaker. Calls answer 200 on success, else the
 * engine's code. Room events come back through EngineDelegate and go to the ChatActionCallback
 * (ACTION_ENTER_ROOM / ACTION_EXIT_ROOM with {"roomId","result","message"}), member volumes to
 * onRoleVolumeChanged(openId, roomId, roomType, volume).
 */
public class RealTimeVoice {
    private static final String TAG = "[gme][RealTimeVoice]";
    /**
     * The same fixed room type is used for entering and is reported with every volume event.
     */
    private static final int ROOM_TYPE = ITMGContext.ITMG_ROOM_TYPE_FLUENCY;

    private ITMGContext mContext;
    private Activity mActivity;
    private ChatActionCallback mCallback;
    private String mAppId;
    private String mAppKey;
    private String mOpenId;

    public void init(ITMGContext context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        EngineDelegate.getInstance().setRealTimeVoice(this);
    }

    public void setCallback(ChatActionCallback callback) {
        this.mCallback = callback;
        // Registering again here means a callback set on an instance that never had init still
        // receives events, and it displaces whichever instance was registered before.
        EngineDelegate.getInstance().setRealTimeVoice(this);
    }

    public void setAuth(String appId, String appKey, String openId) {
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mOpenId = openId;
    }

    /**
     * For example, AV_OK becomes 200 and every other engine code passes through unchanged, so
     * callers test for 200.
     */
    private static int answer(int code) {
        return code == ITMGContext.AV_OK ? 200 : code;
    }

    /** Enters the room. */
    public int enterRoom(String roomId) {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        // AuthBuffer.make returns null until its own setAuth has been called, and the engine then
        // receives that null. The room id is part of the signed payload, so a buffer made for one
        // room does not match another.
        int code = mContext.EnterRoom(roomId, ROOM_TYPE, AuthBuffer.getInstance().make(roomId));
        NtsLogger.info(TAG, "EnterRoom " + roomId + " result " + code);
        // AudioService is started only on success and only while an activity is held; after
        // onDestroy clears it, no service is started.
        if (code == ITMGContext.AV_OK && mActivity != null) {
            new AudioService().startAudio(new Intent(mActivity, AudioService.class), mActivity);
        }
        return answer(code);
    }

    /** Exits the room entered. */
    public int exitRoom() {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        int code = mContext.ExitRoom();
        NtsLogger.info(TAG, "ExitRoom result " + code);
        // The service is stopped whatever ExitRoom returned.
        if (mActivity != null) {
            mActivity.stopService(new Intent(mActivity, AudioService.class));
        }
        return answer(code);
    }

    /** Mic on / off. */
    public int enableMic(boolean enable) {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        int code = mContext.GetAudioCtrl().EnableMic(enable);
        NtsLogger.info(TAG, "EnableMic " + enable + " result " + code);
        return answer(code);
    }

    /** Speaker on / off. */
    public int enableSpeaker(boolean enable) {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        int code = mContext.GetAudioCtrl().EnableSpeaker(enable);
        NtsLogger.info(TAG, "EnableSpeaker " + enable + " result " + code);
        return answer(code);
    }

    /** Leaves the room when the activity goes. */
    public void onDestroy() {
        // ExitRoom is called only when a room is entered. The activity is cleared afterwards, so
        // later enter and exit calls no longer start or stop AudioService.
        if (mContext != null && mContext.IsRoomEntered()) {
            mContext.ExitRoom();
        }
        if (mActivity != null) {
            mActivity.stopService(new Intent(mActivity, AudioService.class));
        }
        mActivity = null;
    }

    /** Room and volume events from the engine (see EngineDelegate). */
    void onEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
        // The field is read once, so every callback call for this event goes to the same callback.
        ChatActionCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        String roomId = data.getStringExtra(ITMGContext.EXTRA_ROOM_ID);
        switch (type) {
            case ITMG_MAIN_EVENT_TYPE_ENTER_ROOM:
                callback.onChatActionChange(ChatActionType.ACTION_ENTER_ROOM, actionJson(roomId, data));
                break;
            case ITMG_MAIN_EVENT_TYPE_EXIT_ROOM:
            case ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT:
                // A disconnect is reported to the game as a room exit, with the same JSON shape.
                callback.onChatActionChange(ChatActionType.ACTION_EXIT_ROOM, actionJson(roomId, data));
                break;
            case ITMG_MAIN_EVENT_TYPE_USER_VOLUMES:
                Object volumes = data.getSerializableExtra(ITMGContext.EXTRA_VOLUMES);
                // Each map entry is one member: the key becomes the open id and an Integer value
                // the level; any other value is sent as 0. For example, {"role7": 40} gives
                // onRoleVolumeChanged("role7", roomId, ROOM_TYPE, 40).
                if (volumes instanceof HashMap) {
                    for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) volumes).entrySet()) {
                        int level = entry.getValue() instanceof Integer ? (Integer) entry.getValue() : 0;
                        callback.onRoleVolumeChanged(String.valueOf(entry.getKey()), roomId, ROOM_TYPE, level);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * org.json's put removes a key whose value is null, so a missing room id or error message
     * leaves that key out of the JSON.
     */
    private static String actionJson(String roomId, Intent data) {
        try {
            return new JSONObject()
                    .put("roomId", roomId)
                    .put("result", data.getIntExtra(ITMGContext.EXTRA_RESULT, 0))
                    .put("message", data.getStringExtra(ITMGContext.EXTRA_ERROR_INFO))
                    .toString();
        } catch (Exception e) {
            // If building the JSON fails, the callback receives an empty string instead of JSON.
            return "";
        }
    }
}
