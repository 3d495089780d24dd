// Stand-in for Tencent GME's ITMGAudioCtrl (the GME voice engine is not served): real-time voice
// controls of the room (mic, speaker, volumes 0..200, the audio black list).
package com.tencent.TMG;

public abstract class ITMGAudioCtrl {
    public abstract int EnableMic(boolean enable);

    public abstract int GetMicState();

    public abstract int EnableSpeaker(boolean enable);

    public abstract int GetSpeakerState();

    public abstract int SetMicVolume(int volume);

    public abstract int GetMicVolume();

    public abstract int SetSpeakerVolume(int volume);

    public abstract int GetSpeakerVolume();

    public abstract int AddAudioBlackList(String openId);

    public abstract int RemoveAudioBlackList(String openId);
}
