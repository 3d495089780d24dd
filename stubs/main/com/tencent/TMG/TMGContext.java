// Stand-in for Tencent GME's TMGContext (the GME voice engine is not served). It keeps the engine's
// state for real: init (app id, open id), the room, mic and speaker switches, volumes, black list,
// the voice-message recording and playback. There is no audio device here: capture needs the
// RECORD_AUDIO permission, a recording is written as a silent 16 kHz mono PCM WAV file as long as the
// recording lasted, and playback lasts as long as the file. Results come back as events through
// the delegate on Poll(), as the engine reports them.
package com.tencent.TMG;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TMGContext extends ITMGContext {
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final long MAX_RECORD_MS = 60_000;

    final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> events = new ArrayList<>();
    private ITMGDelegate delegate;

    private boolean initialized;
    private String appId;
    private String openId;
    private boolean paused;

    private String roomId;
    private int roomType;
    private boolean micEnabled;
    private boolean speakerEnabled;
    private int micVolume = 100;
    private int speakerVolume = 100;
    private final Set<String> blackList = new LinkedHashSet<>();

    private byte[] pttAuth;
    private String recordingPath;
    private long recordingStartNanos;
    private String playingPath;
    private Runnable playingEnd;

    private final AudioCtrl audioCtrl = new AudioCtrl();
    private final Ptt ptt = new Ptt();

    TMGContext(Context context) {
        this.context = context;
    }

    private void queue(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        synchronized (events) {
            events.add(new Object[]{type, data});
        }
    }

    private boolean hasMicPermission() {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public synchronized int Init(String sdkAppId, String openId) {
        if (TextUtils.isEmpty(sdkAppId) || TextUtils.isEmpty(openId)) {
            return AV_ERR_INVALID_ARGUMENT;
        }
        if (initialized) {
            return AV_ERR_HAS_IN_THE_STATE;
        }
        this.appId = sdkAppId;
        this.openId = openId;
        this.initialized = true;
        return AV_OK;
    }

    @Override
    public synchronized int Uninit() {
        if (!initialized) {
            return AV_ERR_CONTEXT_NOT_START;
        }
        if (playingEnd != null) {
            handler.removeCallbacks(playingEnd);
        }
        playingPath = null;
        playingEnd = null;
        recordingPath = null;
        roomId = null;
        micEnabled = false;
        speakerEnabled = false;
        pttAuth = null;
        blackList.clear();
        initialized = false;
        appId = null;
        openId = null;
        return AV_OK;
    }

    @Override
    public void Poll() {
        List<Object[]> due;
        synchronized (events) {
            due = new ArrayList<>(events);
            events.clear();
        }
        ITMGDelegate target = delegate;
        if (target == null) {
            return;
        }
        for (Object[] event : due) {
            target.OnEvent((ITMG_MAIN_EVENT_TYPE) event[0], (Intent) event[1]);
        }
    }

    @Override
    public synchronized int Pause() {
        // Only a flag is set here, whereas GME's Pause also halts the engine's audio capture and
        // playback until Resume.
        paused = true;
        return AV_OK;
    }

    @Override
    public synchronized int Resume() {
        paused = false;
        return AV_OK;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    @Override
    public void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized int EnterRoom(String roomId, int roomType, byte[] authBuffer) {
        if (!initialized) {
            return AV_ERR_CONTEXT_NOT_START;
        }
        if (TextUtils.isEmpty(roomId) || roomType < ITMG_ROOM_TYPE_FLUENCY || roomType > ITMG_ROOM_TYPE_HIGHQUALITY) {
            return AV_ERR_INVALID_ARGUMENT;
        }
        // Any non-empty buffer passes here, whereas GME checks the auth buffer's signature and
        // fails the entry when it does not match.
        if (authBuffer == null || authBuffer.length == 0) {
            return AV_ERR_AUTH_FAILED;
        }
        if (this.roomId != null) {
            return this.roomId.equals(roomId) ? AV_ERR_HAS_IN_THE_STATE : AV_ERR_REPETITIVE_OPERATION;
        }
        this.roomId = roomId;
        this.roomType = roomType;
        // The enter event is queued at once with success, whereas GME reports it only after
        // connecting to the room, so there it can carry a failure.
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, new Intent()
                .putExtra(EXTRA_RESULT, AV_OK).putExtra(EXTRA_ERROR_INFO, "").putExtra(EXTRA_ROOM_ID, roomId));
        return AV_OK;
    }

    @Override
    public synchronized int ExitRoom() {
        if (!initialized) {
            return AV_ERR_CONTEXT_NOT_START;
        }
        if (roomId == null) {
            return AV_ERR_ROOM_NOT_EXIST;
        }
        String left = roomId;
        roomId = null;
        micEnabled = false;
        speakerEnabled = false;
        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, new Intent()
                .putExtra(EXTRA_RESULT, AV_OK).putExtra(EXTRA_ERROR_INFO, "").putExtra(EXTRA_ROOM_ID, left));
        return AV_OK;
    }

    @Override
    public synchronized boolean IsRoomEntered() {
        return roomId != null;
    }

    /** The room entered, or null. */
    public synchronized String GetRoomId() {
        return roomId;
    }

    public synchronized int GetRoomType() {
        return roomType;
    }

    @Override
    public ITMGAudioCtrl GetAudioCtrl() {
        return audioCtrl;
    }

    @Override
    public ITMGPTT GetPTT() {
        return ptt;
    }

    private final class AudioCtrl extends ITMGAudioCtrl {
        @Override
        public int EnableMic(boolean enable) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (roomId == null) {
                    return AV_ERR_ROOM_NOT_EXIST;
                }
                if (enable && !hasMicPermission()) {
                    return AV_ERR_DEVICE_NOT_EXIST;
                }
                if (micEnabled != enable) {
                    micEnabled = enable;
                    HashMap<String, Integer> volumes = new HashMap<>();
                    volumes.put(openId, enable ? micVolume : 0);
                    queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_USER_VOLUMES, new Intent()
                            .putExtra(EXTRA_ROOM_ID, roomId).putExtra(EXTRA_VOLUMES, volumes));
                }
                return AV_OK;
            }
        }

        @Override
        public int GetMicState() {
            synchronized (TMGContext.this) {
                return micEnabled ? 1 : 0;
            }
        }

        @Override
        public int EnableSpeaker(boolean enable) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (roomId == null) {
                    return AV_ERR_ROOM_NOT_EXIST;
                }
                // Only the flag changes and no playback device is opened, unlike GME.
                speakerEnabled = enable;
                return AV_OK;
            }
        }

        @Override
        public int GetSpeakerState() {
            synchronized (TMGContext.this) {
                return speakerEnabled ? 1 : 0;
            }
        }

        @Override
        public int SetMicVolume(int volume) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (volume < 0 || volume > 200) {
                    return AV_ERR_INVALID_ARGUMENT;
                }
                micVolume = volume;
                return AV_OK;
            }
        }

        @Override
        public int GetMicVolume() {
            synchronized (TMGContext.this) {
                return micVolume;
            }
        }

        @Override
        public int SetSpeakerVolume(int volume) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (volume < 0 || volume > 200) {
                    return AV_ERR_INVALID_ARGUMENT;
                }
                speakerVolume = volume;
                return AV_OK;
            }
        }

        @Override
        public int GetSpeakerVolume() {
            synchronized (TMGContext.this) {
                return speakerVolume;
            }
        }

        @Override
        public int AddAudioBlackList(String id) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (TextUtils.isEmpty(id)) {
                    return AV_ERR_INVALID_ARGUMENT;
                }
                // The id is only stored, and nothing here mutes that member as GME's black list
                // does.
                return blackList.add(id) ? AV_OK : AV_ERR_HAS_IN_THE_STATE;
            }
        }

        @Override
        public int RemoveAudioBlackList(String id) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (TextUtils.isEmpty(id)) {
                    return AV_ERR_INVALID_ARGUMENT;
                }
                return blackList.remove(id) ? AV_OK : AV_ERR_HAS_IN_THE_STATE;
            }
        }
    }

    private final class Ptt extends ITMGPTT {
        @Override
        public int ApplyPTTAuthbuffer(byte[] authBuffer) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (authBuffer == null || authBuffer.length == 0) {
                    return AV_ERR_INVALID_ARGUMENT;
                }
                pttAuth = authBuffer.clone();
                return AV_OK;
            }
        }

        @Override
        public int StartRecording(String filePath) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (pttAuth == null) {
                    return AV_ERR_AUTH_FAILED;
                }
                if (TextUtils.isEmpty(filePath)) {
                    return AV_ERR_VOICE_RECORDER_PARAM_INVALID;
                }
                if (!hasMicPermission()) {
                    return AV_ERR_VOICE_RECORDER_NO_MIC_PERMISSION;
                }
                if (recordingPath != null) {
                    return AV_ERR_VOICE_RECORDER_ALREADY_STARTED;
                }
                File file = new File(filePath);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    return AV_ERR_VOICE_RECORDER_OPENFILE_ERROR;
                }
                try {
                    new FileOutputStream(file).close();
                } catch (IOException e) {
                    return AV_ERR_VOICE_RECORDER_OPENFILE_ERROR;
                }
                recordingPath = filePath;
                recordingStartNanos = System.nanoTime();
                return AV_OK;
            }
        }

        @Override
        public int StopRecording() {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (recordingPath == null) {
                    return AV_ERR_HAS_IN_THE_STATE;
                }
                String path = recordingPath;
                recordingPath = null;
                long durationMs = Math.min(MAX_RECORD_MS, Math.max(1, (System.nanoTime() - recordingStartNanos) / 1_000_000));
                int result = AV_OK;
                try {
                    writeSilentWav(new File(path), durationMs);
                } catch (IOException e) {
                    result = AV_ERR_VOICE_RECORDER_OPENFILE_ERROR;
                }
                queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_PTT_RECORD_COMPLETE, new Intent()
                        .putExtra(EXTRA_RESULT, result).putExtra(EXTRA_FILE_PATH, path)
                        .putExtra(EXTRA_DURATION, durationMs));
                return AV_OK;
            }
        }

        @Override
        public int CancelRecording() {
            synchronized (TMGContext.this) {
                if (recordingPath == null) {
                    return AV_ERR_HAS_IN_THE_STATE;
                }
                new File(recordingPath).delete();
                recordingPath = null;
                return AV_OK;
            }
        }

        @Override
        public int PlayRecordedFile(final String filePath) {
            synchronized (TMGContext.this) {
                if (!initialized) {
                    return AV_ERR_CONTEXT_NOT_START;
                }
                if (TextUtils.isEmpty(filePath)) {
                    return AV_ERR_INVALID_ARGUMENT;
                }
                File file = new File(filePath);
                if (!file.isFile() || !file.canRead()) {
                    return AV_ERR_FILE_CANNOT_ACCESS;
                }
                if (playingPath != null) {
                    return AV_ERR_REPETITIVE_OPERATION;
                }
                // A readable file of any format is accepted and timed by its size, as if it were
                // 16-bit 16 kHz mono PCM after a 44-byte header: 32 044 bytes gives (32 044 − 44)
                // × 1000 / 32 000 = 1000 ms. GME decodes and plays the audio instead.
                long durationMs = Math.max(0, (file.length() - 44) * 1000 / BYTES_PER_SECOND);
                playingPath = filePath;
                playingEnd = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TMGContext.this) {
                            if (playingEnd != this) {
                                return;
                            }
                            playingPath = null;
                            playingEnd = null;
                        }
                        queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_PTT_PLAY_COMPLETE, new Intent()
                                .putExtra(EXTRA_RESULT, AV_OK).putExtra(EXTRA_FILE_PATH, filePath));
                    }
                };
                handler.postDelayed(playingEnd, durationMs);
                return AV_OK;
            }
        }

        @Override
        public int StopPlayFile() {
            synchronized (TMGContext.this) {
                if (playingPath == null) {
                    return AV_ERR_HAS_IN_THE_STATE;
                }
                handler.removeCallbacks(playingEnd);
                String path = playingPath;
                playingPath = null;
                playingEnd = null;
                queue(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_PTT_PLAY_COMPLETE, new Intent()
                        .putExtra(EXTRA_RESULT, AV_OK).putExtra(EXTRA_FILE_PATH, path));
                return AV_OK;
            }
        }
    }

    /** Playback in progress, or null. */
    public synchronized String GetPlayingFile() {
        return playingPath;
    }

    public synchronized boolean IsRecording() {
        return recordingPath != null;
    }

    private static void writeSilentWav(File file, long durationMs) throws IOException {
        int dataSize = (int) (durationMs * BYTES_PER_SECOND / 1000);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        }
    }
}
