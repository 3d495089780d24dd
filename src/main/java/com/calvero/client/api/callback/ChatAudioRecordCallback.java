/*
 * Single-method listener that receives an integer code, a nullable message and a nullable
 * RecordInfo.
 */
package com.calvero.client.api.callback;

import com.calvero.client.api.entity.RecordInfo;

import org.jetbrains.annotations.Nullable;

public interface ChatAudioRecordCallback {
    void onRecordFinish(int code, @Nullable String msg, @Nullable RecordInfo recordInfo);
}
