/*
 * Routes the voice engine's main events by type. Enter, exit, disconnect and member-volume events
 * go to the registered RealTimeVoice, and recording and playback completion go to the registered
 * VoiceMessage. Any other type is only logged. One shared instance holds at most one manager of
 * each kind, set through package-private setters, and an event that arrives while its manager is
 * unset is dropped.
 */
package com.calvero.client.global.inner.gme;

import android.content.Intent;

import com.calvero.common.utils.NtsLogger;
import com.tencent.TMG.ITMGContext;

/**
 * The voice engine's delegate: hands room and volume events to the real-time voice manager (RealTimeVoice)
 * and voice-message events to the voice-message manager (VoiceMessage).
 */
public class EngineDelegate extends ITMGContext.ITMGDelegate {
    private static final String TAG = "[gme][Delegate]";
    private static final EngineDelegate INSTANCE = new EngineDelegate();

    private RealTimeVoice mRealTimeVoice;
    private VoiceMessage mVoiceMessage;

    private EngineDelegate() {
    }

    public static EngineDelegate getInstance() {
        return INSTANCE;
    }

    /**
     * A later registration replaces the earlier one, so only the last RealTimeVoice to call init
     * or setCallback gets events.
     */
    void setRealTimeVoice(RealTimeVoice realTimeVoice) {
        this.mRealTimeVoice = realTimeVoice;
    }

    void setVoiceMessage(VoiceMessage voiceMessage) {
        this.mVoiceMessage = voiceMessage;
    }

    @Override
    public void OnEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
        // A result extra that is absent is logged as 0.
        NtsLogger.info(TAG, "OnEvent " + type + " result " + data.getIntExtra(ITMGContext.EXTRA_RESULT, 0));
        switch (type) {
            case ITMG_MAIN_EVENT_TYPE_ENTER_ROOM:
            case ITMG_MAIN_EVENT_TYPE_EXIT_ROOM:
            case ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT:
            case ITMG_MAIN_EVENT_TYPE_USER_VOLUMES:
                if (mRealTimeVoice != null) {
                    mRealTimeVoice.onEvent(type, data);
                }
                break;
            case ITMG_MAIN_EVENT_TYPE_PTT_RECORD_COMPLETE:
            case ITMG_MAIN_EVENT_TYPE_PTT_PLAY_COMPLETE:
                if (mVoiceMessage != null) {
                    mVoiceMessage.onEvent(type, data);
                }
                break;
            default:
                break;
        }
    }
}
