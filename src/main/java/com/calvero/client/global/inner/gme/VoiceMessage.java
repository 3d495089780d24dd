/*
 * Wraps the engine's push-to-talk interface, GetPTT, to record, cancel and play voice messages.
 * Call init first: until then each other method returns AV_ERR_CONTEXT_NOT_START or does nothing.
 * startRecording stores the callback, the requested name, the language and the start time.
 * onEvent, fed by EngineDelegate, takes that callback once and builds the result from those
 * fields.
 */
package com.calvero.client.global.inner.gme;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.common.utils.NtsLogger;
import com.tencent.TMG.ITMGContext;

import java.io.File;

/**
 * Voice messages: record to a file, stop / cancel the recording, play and stop a recorded file.
 * A file name that is not an absolute path is kept under the app's files dir, in gme_voice/.
 * The record result comes back through EngineDelegate: onRecordFinish(200, recordedPath, RecordInfo), or the
 * engine's code with a message and no info.
 */
public class VoiceMessage {
    private static final String TAG = "[gme][VoiceMessage]";
    private static final String DIR = "gme_voice";

    private ITMGContext mContext;
    private ChatAudioRecordCallback mRecordCallback;
    private String mTargetPath;
    private String mLanguage;
    private long mStartTime;
    /**
     * Set only by a startRecording call that gets a non-null activity, and kept after that. While
     * it is null, relative names go to the engine unchanged.
     */
    private File mDir;

    public void init(ITMGContext context) {
        this.mContext = context;
        // Registering with EngineDelegate is how completion events reach onEvent.
        EngineDelegate.getInstance().setVoiceMessage(this);
    }

    /** After Init: the voice-message auth. */
    public void applyAuth() {
        if (mContext == null) {
            return;
        }
        // The auth result is only logged. The caller gets no status back.
        int code = mContext.GetPTT().ApplyPTTAuthbuffer(AuthBuffer.getInstance().make(""));
        NtsLogger.info(TAG, "ApplyPTTAuthbuffer result " + code);
    }

    /** Starts recording; 200 when started. */
    public int startRecording(Activity activity, String fileName, String language, ChatAudioRecordCallback callback) {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        String path = fileName;
        if (activity != null) {
            mDir = new File(activity.getFilesDir(), DIR);
            // A failed mkdirs is only logged, and recording is still tried with a path inside the
            // missing directory.
            if (!mDir.exists() && !mDir.mkdirs()) {
                NtsLogger.info(TAG, "mkdirs failed " + mDir.getPath());
            }
        }
        // For example, "a.m4a" becomes filesDir/gme_voice/a.m4a, while an absolute path or an
        // empty name is passed on as given.
        if (!TextUtils.isEmpty(fileName) && !new File(fileName).isAbsolute() && mDir != null) {
            path = new File(mDir, fileName).getPath();
        }
        int code = mContext.GetPTT().StartRecording(path);
        NtsLogger.info(TAG, "StartRecording " + path + " result " + code);
        if (code != ITMGContext.AV_OK) {
            return code;
        }
        // This state is written only after the engine accepts the start. mTargetPath keeps the
        // name exactly as the caller gave it, and the engine's own path arrives later as the
        // recorded path.
        mRecordCallback = callback;
        mTargetPath = fileName;
        mLanguage = language;
        mStartTime = System.currentTimeMillis();
        return 200;
    }

    /** Stops recording; the engine's code. */
    public int stopRecording() {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        int code = mContext.GetPTT().StopRecording();
        NtsLogger.info(TAG, "StopRecording result " + code);
        // Unlike the other methods, this one does not map AV_OK to 200.
        return code;
    }

    /** Drops the recording; 200 when dropped. */
    public int cancelRecording() {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        int code = mContext.GetPTT().CancelRecording();
        NtsLogger.info(TAG, "CancelRecording result " + code);
        if (code == ITMGContext.AV_OK) {
            // Clearing the callback makes onEvent drop any completion event that still arrives for
            // the cancelled recording.
            mRecordCallback = null;
            return 200;
        }
        return code;
    }

    /** Plays a recorded file; 200 when playing. */
    public int playFile(String filePath) {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        // The name is resolved against the same directory that startRecording last stored in mDir.
        if (!TextUtils.isEmpty(filePath) && !new File(filePath).isAbsolute() && mDir != null) {
            filePath = new File(mDir, filePath).getPath();
        }
        int code = mContext.GetPTT().PlayRecordedFile(filePath);
        NtsLogger.info(TAG, "PlayRecordedFile " + filePath + " result " + code);
        return code == ITMGContext.AV_OK ? 200 : code;
    }

    /** Stops the playback; 200 when stopped. */
    public int stopPlayFile() {
        if (mContext == null) {
            return ITMGContext.AV_ERR_CONTEXT_NOT_START;
        }
        int code = mContext.GetPTT().StopPlayFile();
        NtsLogger.info(TAG, "StopPlayFile result " + code);
        return code == ITMGContext.AV_OK ? 200 : code;
    }

    /** The activity goes: drops a recording and stops a playback in progress. */
    public void onDestroy() {
        if (mContext == null) {
            return;
        }
        // Both results are ignored, and both calls are made whether or not anything is active.
        mContext.GetPTT().CancelRecording();
        mContext.GetPTT().StopPlayFile();
        mRecordCallback = null;
    }

    /** Voice-message events from the engine (see EngineDelegate). */
    void onEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE type, Intent data) {
        if (type != ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_PTT_RECORD_COMPLETE) {
            return;
        }
        ChatAudioRecordCallback callback = mRecordCallback;
        // The callback is cleared before anything else, so one start gives at most one
        // onRecordFinish even if the event repeats.
        mRecordCallback = null;
        if (callback == null) {
            return;
        }
        int result = data.getIntExtra(ITMGContext.EXTRA_RESULT, 0);
        String path = data.getStringExtra(ITMGContext.EXTRA_FILE_PATH);
        if (result != ITMGContext.AV_OK) {
            callback.onRecordFinish(result, "record failed: " + result, null);
            return;
        }
        long duration = data.getLongExtra(ITMGContext.EXTRA_DURATION, 0);
        RecordInfo info = new RecordInfo();
        info.setTargetPath(mTargetPath);
        info.setRecordedPath(path);
        info.setStartTime(mStartTime);
        // The end time is derived, not measured: a start of 1,000,000 ms plus a duration of 3,500
        // ms gives 1,003,500.
        info.setEndTime(mStartTime + duration);
        info.setDuration(duration);
        // Translation is always reported as off. mLanguage reaches only the log.
        info.setTranslateEnable(false);
        NtsLogger.info(TAG, "record complete " + path + " " + duration + "ms, language " + mLanguage);
        callback.onRecordFinish(200, path, info);
    }
}
