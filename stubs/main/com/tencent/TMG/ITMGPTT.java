// Stand-in for Tencent GME's ITMGPTT (the GME voice engine is not served): voice messages
// (record to a file, play a recorded file).
package com.tencent.TMG;

public abstract class ITMGPTT {
    public abstract int ApplyPTTAuthbuffer(byte[] authBuffer);

    public abstract int StartRecording(String filePath);

    public abstract int StopRecording();

    public abstract int CancelRecording();

    public abstract int PlayRecordedFile(String filePath);

    public abstract int StopPlayFile();
}
