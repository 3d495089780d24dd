package com.calvero.client.api

import android.app.Activity
import android.content.Context

import com.calvero.client.api.callback.ChatActionCallback
import com.calvero.client.api.callback.ChatAudioRecordCallback
import com.calvero.client.api.callback.RequestPermissionCallback
import com.calvero.client.api.entity.RecordInfo

/**
 * 语音聊天相关接口
 */
interface IChat : IActivityLifeCycle {
    /**
     * 设置语音功能回调
     * @param callback
     */
    fun setChatActionCallback(callback: ChatActionCallback?)

    /**
     * 启动录音
     * @param context android上下文
     * @param filename 指定文件名
     * @param extra 参数(一般传最长录音时间)
     * @param callback 录音结束回调
     * @return 错误码
     */
    fun startRecordVoice(context: Activity,filename: String?, extra: String?, callback: ChatAudioRecordCallback?): Int

    /**
     * 停止录音，获取录音信息
     * @return 录音信息
     */
    fun stopRecordVoice(recordInfo: RecordInfo?): Int

    /**
     * 播放语音文件
     * @param filePath 语音文件路径
     * @return 是否播放成功
     */
    fun playRecordFile(filePath: String?): Int

    /**
     * 停止播放录音文件
     * @return 错误码
     */
    fun stopPlayFile(): Int

    /**
     * 取消录音
     */
    fun cancelRecording(): Int

    /**
     * 启动录音
     * @param second 秒
     * @return 错误码
     */
    fun startRecordVoice(second: Boolean, filename: String?, callback: ChatAudioRecordCallback?): Int

    /**
     * 打开麦克风
     * @param enable 开关
     * @return 错误码
     */
    fun enableMicrophone(enable: Boolean): Int

    /**
     * 打开扬声器
     * @param enable 开关
     * @return 错误码
     */
    fun enableSpeaker(enable: Boolean): Int

    /**
     * 设置麦克风音量
     * @return 错误码
     */
    fun setVoiceMicrophoneVolume(level: Int): Int

    /**
     * 获取麦克风音量
     * @return 麦克风音量
     */
    fun getVoiceMicrophoneVolume(): Int

    /**
     * 设置扬声器音量
     * @return 错误码
     */
    fun setVoiceSpeakerVolume(level: Int): Int

    /**
     * 获取扬声器音量
     * @return 扬声器音量
     */
    fun getVoiceSpeakerVolume(): Int

    /**
     * 进入语音房间
     * @param roomId
     */
    fun enterVoiceRoom(roomId: String): Int

    /**
     * 离开已进入的语音房间
     * @param roomId
     */
    fun exitVoiceRoom(roomId: String): Int

    /**
     * 是否已进入语音房间
     * @return
     */
    fun isRoomEntered(): Boolean

    /**
     * 添加语音黑名单用户，黑名单用户无法进行语音交流
     * @param uid
     * @return 错误码
     */
    fun addAudioBlackList(uid: String): Int

    /**
     * 移除语音黑名单用户
     * @param uid
     * @return 错误码
     */
    fun removeAudioBlackList(uid: String): Int

    /**
     * 上报语音角色信息
     * @param context android上下文
     * @param json
     */
    fun reportRoleInfo(context: Context, json: String)

    /**
     * 语音模块相关权限获取回调
     * @param callback
     */
    fun setRequestPermissionCallback(callback: RequestPermissionCallback?) {
    }

    /**
     * This is a no-op by default. Only implementations holding voice resources need to override
     * it.
     */
    fun unInit() {
    }

    /**
     * The string values equal the method names enableMicrophone and startRecordVoice in this
     * interface. Renaming those methods does not change these strings.
     */
    companion object{
        /**
         * This is the same text as the method name enableMicrophone.
         */
        const val FUNCTION_TYPE_ENABLE_MIC = "enableMicrophone"
        /**
         * startRecordVoice has two overloads, and this one string covers both.
         */
        const val FUNCTION_TYPE_START_RECORD = "startRecordVoice"
    }
}
