/*
 * Reports a finished audio recording with its code, path and info.
 */
package com.calvero.client.api.callback

import com.calvero.client.api.entity.RecordInfo

interface ChatAudioRecordCallback {
    fun onRecordFinish(code: Int, audioPath: String?, info: RecordInfo?)
}
