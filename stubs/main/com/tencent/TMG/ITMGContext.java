// Stand-in for Tencent GME's ITMGContext (the GME voice engine is not served): the engine's entry
// point, its error codes, room types, event types and the delegate that receives events.
// Events are queued by the engine and handed to the delegate when the game calls Poll().
package com.tencent.TMG;

import android.content.Context;
import android.content.Intent;

public abstract class ITMGContext {
    public static final int AV_OK = 0;
    public static final int AV_ERR_REPETITIVE_OPERATION = 1001;
    public static final int AV_ERR_HAS_IN_THE_STATE = 1003;
    public static final int AV_ERR_INVALID_ARGUMENT = 1004;
    public static final int AV_ERR_CONTEXT_NOT_START = 1101;
    public static final int AV_ERR_ROOM_NOT_EXIST = 1201;
    public static final int AV_ERR_DEVICE_NOT_EXIST = 1301;
    public static final int AV_ERR_VOICE_RECORDER_PARAM_INVALID = 4097;
    public static final int AV_ERR_VOICE_RECORDER_NO_MIC_PERMISSION = 4098;
    public static final int AV_ERR_VOICE_RECORDER_ALREADY_STARTED = 4099;
    public static final int AV_ERR_VOICE_RECORDER_OPENFILE_ERROR = 4101;
    public static final int AV_ERR_AUTH_FAILED = 7006;
    public static final int AV_ERR_FILE_CANNOT_ACCESS = 7010;

    public static final int ITMG_ROOM_TYPE_FLUENCY = 1;
    public static final int ITMG_ROOM_TYPE_STANDARD = 2;
    public static final int ITMG_ROOM_TYPE_HIGHQUALITY = 3;

    /** Intent extras of the events. */
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_ERROR_INFO = "error_info";
    public static final String EXTRA_ROOM_ID = "room_id";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_DURATION = "duration";
    /** USER_VOLUMES: a HashMap<String, Integer> of member open id to volume. */
    public static final String EXTRA_VOLUMES = "volumes";

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVENT_TYPE_ENTER_ROOM,
        ITMG_MAIN_EVENT_TYPE_EXIT_ROOM,
        ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
        ITMG_MAIN_EVENT_TYPE_USER_VOLUMES,
        ITMG_MAIN_EVENT_TYPE_PTT_RECORD_COMPLETE,
        ITMG_MAIN_EVENT_TYPE_PTT_PLAY_COMPLETE
    }

    public static abstract class ITMGDelegate {
        public abstract void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data);
    }

    private static TMGContext instance;

    /** The engine of the application; GetInstance(null) answers the one made last. */
    public static synchronized ITMGContext GetInstance(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.context != app) {
                instance = new TMGContext(app);
            }
        }
        return instance;
    }

    public abstract int Init(String sdkAppId, String openId);

    public abstract int Uninit();

    public abstract void Poll();

    public abstract int Pause();

    public abstract int Resume();

    public abstract void SetTMGDelegate(ITMGDelegate delegate);

    public abstract int EnterRoom(String roomId, int roomType, byte[] authBuffer);

    public abstract int ExitRoom();

    public abstract boolean IsRoomEntered();

    public abstract ITMGAudioCtrl GetAudioCtrl();

    public abstract ITMGPTT GetPTT();
}
