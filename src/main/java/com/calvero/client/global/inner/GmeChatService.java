/*
 * Wraps a voice engine context (ITMGContext) behind IChat to give a game real-time voice rooms,
 * recorded voice messages, volume and audio blacklist controls. onCreate gets the context and
 * hands it to RealTimeVoice and VoiceMessage. reportRoleInfo later initializes the engine with the
 * configured app id and the role id, stores auth in AuthBuffer and RealTimeVoice, and starts
 * PollTimer, which the lifecycle callbacks pause, resume and stop. Microphone and recording calls
 * check RECORD_AUDIO first; if it is missing they request it and return 4010, and
 * onRequestPermissionsResult replays the pending call through rpCallback using functionType and
 * the saved arguments. Several engine results of 0 are returned as 200.
 */
package com.calvero.client.global.inner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.calvero.client.api.IChat;
import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.callback.RequestPermissionCallback;
import com.calvero.client.api.config.ParamKey;
import com.calvero.client.api.entity.ChatConfigInfo;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.global.inner.gme.AuthBuffer;
import com.calvero.client.global.inner.gme.EngineDelegate;
import com.calvero.client.global.inner.gme.PollTimer;
import com.calvero.client.global.inner.gme.RealTimeVoice;
import com.calvero.client.global.inner.gme.VoiceMessage;
import com.calvero.client.ui.utils.PermissionHelper;
import com.calvero.common.utils.JsonUtils;
import com.calvero.common.utils.NtsLogger;
import com.tencent.TMG.ITMGContext;
import com.tencent.TMG.TMGContext;

import org.json.JSONObject;

public class GmeChatService implements IChat {

    private static final String TAG = "[GmeChatService][gme]";
    /**
     * Set in onCreate; permission checks, permission requests and replayed recordings all use it,
     * so onCreate must run before them.
     */
    private Activity mActivity;
    private RequestPermissionCallback mRequestPermissionCallback;
    /**
     * Internal relay built in setRequestPermissionCallback; until that method is called, a granted
     * permission does not resume the pending mic or recording call.
     */
    private RequestPermissionCallback rpCallback;

    /**
     * The only permission checked, and the one requested with READ_AUDIO_REQUEST_CODE.
     */
    private static String[] mRequestPermission = {
            Manifest.permission.RECORD_AUDIO,
    };
    private ChatAudioRecordCallback mChatActionCallback;

    /**
     * onRequestPermissionsResult ignores results whose request code differs from this value.
     */
    private static int READ_AUDIO_REQUEST_CODE = 1000;
    private ITMGContext mTmgContext;

    /**
     * Static, so it is shared across instances and the last write wins: calling enableMicrophone
     * and then startRecordVoice before the dialog answers makes a grant replay only
     * startRecordVoice.
     */
    private static String functionType = "";
    private static String FUNCTION_TYPE_MIC_VOLUME = "setVoiceMicrophoneVolume";
    private RealTimeVoice mRealTimeVoiceMgr = new RealTimeVoice();
    private VoiceMessage mVoiceMassageMgr = new VoiceMessage();
    /**
     * mFilePath, mSpeechLanguage and mChatActionCallback keep the arguments of the last
     * startRecordVoice(Activity, ...) call so rpCallback can repeat it after a grant.
     */
    private String mFilePath;
    private String mSpeechLanguage;
    /**
     * Saved before the permission check so a replay after a grant uses the requested state.
     */
    private boolean isMicEnable = false;

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        mActivity = context;
        // Must run before the lifecycle, volume and callback methods, which call mTmgContext
        // directly.
        this.mTmgContext = TMGContext.GetInstance(mActivity);
        mRealTimeVoiceMgr.init(mTmgContext, mActivity);
        mVoiceMassageMgr.init(mTmgContext);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity context, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
        // Resumes polling before the engine; the context is fetched lazily in case onCreate did
        // not set it.
        PollTimer.resume();
        if (mTmgContext == null) {
            mTmgContext = ITMGContext.GetInstance(context);
        }
        mTmgContext.Resume();
    }

    @Override
    public void onPause(Activity context) {
        PollTimer.pause();
        if (mTmgContext == null) {
            mTmgContext = ITMGContext.GetInstance(context);
        }
        mTmgContext.Pause();
    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {
        // Stops polling and releases both managers; the engine context itself is released only
        // through unInit.
        PollTimer.stop();
        mRealTimeVoiceMgr.onDestroy();
        mVoiceMassageMgr.onDestroy();
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {

    }

    @Override
    public void onBackPressed(Activity context) {

    }

    @Override
    public void setChatActionCallback(ChatActionCallback actionCallback) {
        // Installs the shared EngineDelegate on the engine and passes the caller's callback to
        // RealTimeVoice; it requires onCreate to have set mTmgContext.
        this.mTmgContext.SetTMGDelegate(EngineDelegate.getInstance());
        mRealTimeVoiceMgr.setCallback(actionCallback);
    }

    @Override
    public void setRequestPermissionCallback(RequestPermissionCallback requestPermissionCallback) {
        this.mRequestPermissionCallback = requestPermissionCallback;
        this.rpCallback = new RequestPermissionCallback() {
            @Override
            public void onRequestPermissionResult(int resultCode, String functionName) {
                // 4000 is the code onRequestPermissionsResult sends on a grant; any other code is
                // ignored, so the caller hears nothing.
                if (resultCode == 4000) {
                    NtsLogger.info(TAG, "onRequestPermissionResult get the perssmission result");

                    if ("enableMicrophone".equals(functionName)) {
                        // The replay uses the saved isMicEnable and passes its own result code,
                        // not 4000, to the caller's callback.
                        int resultCode1 = enableMicrophone(isMicEnable);
                        if (requestPermissionCallback != null) {
                            requestPermissionCallback.onRequestPermissionResult(resultCode1, functionName);
                        }
                    } else if ("startRecordVoice".equals(functionName)) {
                        // Replays with mActivity and the saved recording arguments; the caller
                        // gets the recording's result code.
                        int resultCode2 = startRecordVoice(mActivity, mFilePath, mSpeechLanguage, mChatActionCallback);
                        if (requestPermissionCallback != null) {
                            requestPermissionCallback.onRequestPermissionResult(resultCode2, functionName);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void unInit() {
        this.mTmgContext.Uninit();
    }

    public void initChat(Context context, ChatConfigInfo chatConfigInfo) {

    }

    @Override
    public void reportRoleInfo(Context context, String roleInfo) {
        NtsLogger.info(TAG, "Login GME.");
        String mAppId = PlatInfo.getValue(ParamKey.CONFIG_KEY_GME_APP_ID);
        String mAppKey = PlatInfo.getValue(ParamKey.CONFIG_KEY_GME_APP_KEY);

        // Both app id and app key must be configured and roleInfo non-empty, otherwise nothing is
        // initialized and no error is returned.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            NtsLogger.error(TAG, "GME App ID OR App Key is Empty!");
            return;
        }

        if (TextUtils.isEmpty(roleInfo)) {
            NtsLogger.error(TAG, "The User ID is Empty!Plz check is logon.");
            return;
        }

        ((Activity) context).runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(roleInfo);
                String roleId = JsonUtils.optString(jsonObject, "roleId", "");
                // A roleId of "0" is rejected like an empty one.
                if (TextUtils.isEmpty(roleId) || "0".equals(roleId)) {
                    NtsLogger.error(TAG, "The Role ID is Empty!Plz check is upload role info.");
                    return;
                }

                int resultCode = mTmgContext.Init(mAppId, roleId);
                // Auth is stored, polling started and auth applied whatever Init returned,
                // including 1003 and other error codes.
                AuthBuffer.getInstance().setAuth(mAppId, mAppKey, roleId);
                mRealTimeVoiceMgr.setAuth(mAppId, mAppKey, roleId);
                PollTimer.start();
                mVoiceMassageMgr.applyAuth();

                if (resultCode == 0) {
                    NtsLogger.info(TAG, "Init success.");
                    NtsLogger.debug(TAG, "Init info :", mAppId);
                } else if (resultCode == 1003) {
                    NtsLogger.warn(TAG, "Already init.");
                } else {
                    NtsLogger.error(TAG, "Init GME Failed. Error Code is " + resultCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int enterVoiceRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            NtsLogger.error(TAG, "The room id can NOT be null!");
            // 300 signals an empty room id without contacting the engine.
            return 300;
        } else {
            return mRealTimeVoiceMgr.enterRoom(roomId);
        }
    }

    @Override
    public int exitVoiceRoom(String roomId) {
        // roomId is not used; the manager leaves whichever room is current.
        return mRealTimeVoiceMgr.exitRoom();
    }

    @Override
    public boolean isRoomEntered() {
        // Reports false instead of failing when onCreate has not set the context.
        return mTmgContext != null && mTmgContext.IsRoomEntered();
    }

    @Override
    public int startRecordVoice(boolean waitUpload, String playerId, ChatAudioRecordCallback cc) {
        functionType = "startRecordVoice";
        // No permission check here; playerId goes where the other overload passes the file path,
        // with an empty language, and 0 becomes 200.
        int result = mVoiceMassageMgr.startRecording(mActivity, playerId, "", cc);
        return result == 0 ? 200 : result;
    }

    @Override
    public int startRecordVoice(Activity activity, String mFilePath, String mSpeechLanguage, ChatAudioRecordCallback mChatActionCallback) {
        functionType = "startRecordVoice";
        this.mFilePath = mFilePath;
        this.mSpeechLanguage = mSpeechLanguage;
        this.mChatActionCallback = mChatActionCallback;

        // The check uses mActivity, not the activity argument, while recording uses the argument.
        boolean hasPermission = PermissionHelper.hasAllPermissions((Context) mActivity, mRequestPermission);
        if (hasPermission) {
            return mVoiceMassageMgr.startRecording(activity, mFilePath, mSpeechLanguage, mChatActionCallback);
        } else {
            ActivityCompat.requestPermissions(mActivity, mRequestPermission, READ_AUDIO_REQUEST_CODE);
            // 4010 means the permission dialog was shown; the real result arrives later through
            // the permission callback.
            return 4010;
        }
    }

    @Override
    public int stopRecordVoice(RecordInfo recordInfo) {
        int i = mVoiceMassageMgr.stopRecording();
        return i == 0 ? 200 : i;
    }

    @Override
    public int enableMicrophone(boolean enable) {
        functionType = "enableMicrophone";
        this.isMicEnable = enable;
        if (enable) {
            boolean hasPermission = PermissionHelper.hasAllPermissions((Context) mActivity, mRequestPermission);
            if (hasPermission) {
                return mRealTimeVoiceMgr.enableMic(true);
            } else {
                ActivityCompat.requestPermissions(mActivity, mRequestPermission, READ_AUDIO_REQUEST_CODE);
                return 4010;
            }
        } else {
            // Turning the microphone off needs no permission.
            return mRealTimeVoiceMgr.enableMic(false);
        }
    }

    @Override
    public int enableSpeaker(boolean enable) {
        return mRealTimeVoiceMgr.enableSpeaker(enable);
    }

    @Override
    public int setVoiceSpeakerVolume(int volume) {
        // A 0 from the engine becomes 200, for example a successful SetSpeakerVolume(80) returns
        // 200; other codes pass through.
        int i = mTmgContext.GetAudioCtrl().SetSpeakerVolume(volume);
        return i == 0 ? 200 : i;
    }

    @Override
    public int setVoiceMicrophoneVolume(int volume) {
        int i = mTmgContext.GetAudioCtrl().SetMicVolume(volume);
        return i == 0 ? 200 : i;
    }

    /**
     * Unlike the setters, the getters return the volume reading as is, so a reading of 0 stays 0.
     */
    @Override
    public int getVoiceMicrophoneVolume() {
        int i = mTmgContext.GetAudioCtrl().GetMicVolume();
        return i;
    }

    @Override
    public int getVoiceSpeakerVolume() {
        int i = mTmgContext.GetAudioCtrl().GetSpeakerVolume();
        return i;
    }

    @Override
    public int addAudioBlackList(String uid) {
        // Same 0-to-200 mapping as the volume setters, applied to the blacklist result for uid.
        int i = mTmgContext.GetAudioCtrl().AddAudioBlackList(uid);
        return i == 0 ? 200 : i;
    }

    @Override
    public int removeAudioBlackList(String uid) {
        int i = mTmgContext.GetAudioCtrl().RemoveAudioBlackList(uid);
        return i == 0 ? 200 : i;
    }

    @Override
    public int cancelRecording() {
        // This and the two playback methods below return the VoiceMessage codes without the
        // 0-to-200 mapping.
        return mVoiceMassageMgr.cancelRecording();
    }

    @Override
    public int playRecordFile(String playRecordFile) {
        return mVoiceMassageMgr.playFile(playRecordFile);
    }

    @Override
    public int stopPlayFile() {
        return mVoiceMassageMgr.stopPlayFile();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_AUDIO_REQUEST_CODE) {
            // On a grant, rpCallback replays the call named by functionType. On a denial, only a
            // rationale dialog is shown and the caller's callback is not invoked.
            if (PermissionHelper.allGranted(grantResults)) {
                NtsLogger.info(TAG, "onRequestPermissionsResult granted result.");
                if (rpCallback != null) {
                    rpCallback.onRequestPermissionResult(4000, functionType);
                }
            } else {
                NtsLogger.info(TAG, "onRequestPermissionsResult NOT granted result.show message dialog.");
                PermissionHelper.requestWithRationale(activity, permissions, null, null, null, null);
            }
        }
    }
}
