package com.calvero.client.global.inner.gme;

import android.content.Intent;

import com.calvero.common.utils.NtsLogger;
import com.tencent.TMG.ITMGContext;

/**
 * The voice engine's delegate: hands room and volume events to the real-time voice manager (c)
 * and voice-message events to the voice-message manager (g).
 */
public class d extends ITMGContext.ITMGDelegate {
    private static final String TAG = "[gme][Delegate]";
    private static final d INSTANCE = new d();

    private c mRealTimeVoice;
    private g mVoiceMessage;

    private d() {
    }

    public static d a() {
        return INSTANCE;
    }

    void a(c realTimeVoice) {
        this.mRealTimeVoice = realTimeVoice;
    }

    void a(g voiceMessage) {
        this.mVoiceMessage = voiceMessage;
    }

    @Override
    public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
        NtsLogger.info(TAG, "OnEvent " + type + " result " + data.getIntExtra(ITMGContext.EXTRA_RESULT, 0));
        switch (type) {
            case ITMG_MAIN_EVENT_TYPE_ENTER_ROOM:
            case ITMG_MAIN_EVENT_TYPE_EXIT_ROOM:
            case ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT:
            case ITMG_MAIN_EVENT_TYPE_USER_VOLUMES:
                if (mRealTimeVoice != null) {
                    mRealTimeVoice.a(type, data);
                }
                break;
            case ITMG_MAIN_EVENT_TYPE_PTT_RECORD_COMPLETE:
            case ITMG_MAIN_EVENT_TYPE_PTT_PLAY_COMPLETE:
                if (mVoiceMessage != null) {
                    mVoiceMessage.a(type, data);
                }
                break;
            default:
                break;
        }
    }
}
