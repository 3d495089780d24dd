/*
 * Bridges the Unity game and the CALVERO SDK from inside the Unity player activity. Public methods
 * take strings or JSON text from the game and turn them into SDK calls or SDK data objects.
 * Results that arrive later go back to the SDKManager object as plain, pipe-joined or JSON text,
 * either through CallUnity or through UnitySendMessage directly. setRoleInfo and setUserInfo write
 * role and account data through GameRoleInfo and GameUserInfo, and pay, enterGame and the other
 * role calls read that data back afterwards. Static fields hold the event channel lists, the
 * pending pay order and the notch width. onCreate registers the SDK callbacks around
 * CALVERO.onCreate, and the other lifecycle events are forwarded to the SDK after the superclass
 * call, except back presses, which go only to the SDK.
 */
package com.zaltaza.tk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calvero.client.api.CALVERO;
import com.calvero.client.api.callback.AchievementActionCallback;
import com.calvero.client.api.callback.AchievementLoadCallback;
import com.calvero.client.api.callback.BdcServerBeanCallback;
import com.calvero.client.api.callback.ChatActionCallback;
import com.calvero.client.api.callback.ChatAudioRecordCallback;
import com.calvero.client.api.callback.ExitCallBack;
import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.api.callback.IScreenShotCallback;
import com.calvero.client.api.callback.KickCallback;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.callback.ShareCallBack;
import com.calvero.client.api.callback.ShowAchievementCallback;
import com.calvero.client.api.callback.SkuDetailCallback;
import com.calvero.client.api.callback.UserCallBack;
import com.calvero.client.api.entity.CbtActivityInfo;
import com.calvero.client.api.entity.ChatActionType;
import com.calvero.client.api.entity.NetMonitorInfo;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;
import com.calvero.client.api.entity.RecordInfo;
import com.calvero.client.api.entity.ShareInfo;
import com.calvero.client.api.entity.SkuDetailsInfo;
import com.calvero.client.api.utils.LogUtil;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.ui.utils.PermissionHelper;
import com.calvero.common.utils.LanguageUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.wcl.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import notch.NotchFitter;

import notchcallback.NotchReadyListener;

import notchmodel.NotchInfo;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Static map from game trade number to product id, shared by every MainActivity instance. pay
     * clears it before each order, so it holds at most the latest order, and onPaySuccess reads
     * the product id back from it. getPayHMap hands out this same map object.
     */
    private static HashMap<String, String> _payHMap = new HashMap<>();
    private static String LogTag = "DL2SDK";

    /**
     * Permission set that isHasRecordAudioPermissions checks, and that it passes to the tips
     * dialog when the permission is missing.
     */
    private static String[] mRequestPermission = new String[]{Manifest.permission.RECORD_AUDIO};

    // 可变列表，ResetEventList 会清空并重新添加
    public static List<String> arrayList = new ArrayList<>(Arrays.asList("talkingdata"));
    /**
     * channelList, channelListRemoveAppsFlyer and bdcChannel come from Arrays.asList, so they are
     * fixed-size: get works, but add or remove would throw UnsupportedOperationException.
     * ResetEventList reads channelList by index 0 to 4. channelListRemoveAppsFlyer is channelList
     * without its index 2 entry.
     */
    public static List<String> channelList = Arrays.asList("talkingdata","bdc", "appsflyer", "facebook", "firebase");
    public static List<String> channelListRemoveAppsFlyer = Arrays.asList("talkingdata","bdc", "facebook", "firebase");
    public static List<String> bdcChannel = Arrays.asList("bdc");

    /**
     * Static, so it survives activity recreation. It stays 0 until onCreate's notch listener
     * reports a notch, and it keeps its previous value on a device without one.
     */
    private static int notchWidth;

    public static int GetNotchWidth(){
        // Returns the same value as getNotchWidth, and also writes a log line on each read.
        Log.i(LogTag, "GetNotchWidth "+notchWidth);
        return notchWidth;
    }

    /**
     * Empty until the callback set in setBdcServerCallback stores the SDK's string through
     * setBdcServerBean. GetBdcServerBean returns it unchanged.
     */
    private String bdcServerBean = "";//BDC 初始化完成后返回的数据


    /**
     * Builds a NetMonitorInfo from a JSON string; absent or null keys become "" or false through
     * the get...FormJsonObject helpers. The domains key must itself hold JSON object text:
     * {"domains":"{\"login\":\"h1\"}"} gives the map {login=h1}. When domains is absent, the empty
     * string fails to parse and the JSONException reaches the caller.
     */
    private NetMonitorInfo GetNetMonitorInfo(String strNetMon) throws JSONException {
        NetMonitorInfo netMonitorInfo = new NetMonitorInfo();

        JSONObject json = new JSONObject(strNetMon);
        boolean isAuto = getBooleanFormJsonObject(json, "isAuto");
        String roleId = getStringFormJsonObject(json, "roleId");
        String roleName = getStringFormJsonObject(json, "roleName");
        String serverId = getStringFormJsonObject(json, "serverId");
        String serverName = getStringFormJsonObject(json, "serverName");
        String areaId = getStringFormJsonObject(json, "areaId");
        String uniqueId = getStringFormJsonObject(json, "uniqueId");

        String strDomains = getStringFormJsonObject(json, "domains");
        String cdnUrl = getStringFormJsonObject(json, "cdnUrl");
        String customInfo = getStringFormJsonObject(json, "customInfo");

        Map<String, String> domains = new HashMap<String, String>();
        // The json variable is reused for the inner domains object. All outer fields were read
        // above, so nothing later needs the outer object.
        json = new JSONObject(strDomains);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = json.getString(key);
            domains.put(key, value);
        }

        netMonitorInfo.setAuto(isAuto);
        netMonitorInfo.setRoleId(roleId);
        netMonitorInfo.setRoleName(roleName);
        netMonitorInfo.setServerId(serverId);
        netMonitorInfo.setServerName(serverName);
        netMonitorInfo.setAreaId(areaId);
        netMonitorInfo.setUniqueId(uniqueId);
        netMonitorInfo.setCdnUrl(cdnUrl);
        netMonitorInfo.setCustomInfo(customInfo);
        netMonitorInfo.setDomains(domains);

        return netMonitorInfo;
    }

    /**
     * Registers the user, kick and exit callbacks; onCreate calls this after CALVERO.onCreate.
     * Each callback turns an SDK event into a CallUnity message for the SDKManager object.
     */
    private void initCALVEROCallBack() {
        CALVERO.getInstance().setUserCallBack(new UserCallBack() {

            @Override
            public void onInitFail(int i, String s, String s1) {
                ShowToast("初始化失败");
            }

            @Override
            public void onInitSuccess(int i, String s, String s1) {

            }

            @Override
            public void onLoginCancel(int i, String s) {
                CallUnity("OnLoginCancel", null);
            }

            @Override
            public void onLoginFail(int i, String message, String s1) {
                CallUnity("OnLoginFailed", message);
            }

            // Only retCode 200 and 4 reach Unity. Both decode authInfo through applyUserInfo,
            // which also stores the user data, and they differ only in the message name. Any other
            // code is dropped without a message.
            @Override
            public void onLoginSuccess(int retCode, String authInfo) {
                if (retCode == 200) {
                    CallUnity("OnLoginSuccess", applyUserInfo(MainActivity.this, authInfo));
                }else if(retCode == 4){
                    CallUnity("OnBindSuccess", applyUserInfo(MainActivity.this, authInfo));
                }
            }

            // 200 sends OnLogoutSuccess with an empty string, and 1300 sends OnLogoutFailed with
            // the SDK message. Other codes send nothing.
            @Override
            public void onLogoutFinish(int retCode, String message) {
                if (retCode == 200) {
                    CallUnity("OnLogoutSuccess", "");
                }else if (retCode == 1300){
                    CallUnity("OnLogoutFailed", message);
                }
            }
        });

        // Both outcomes send OnKick, so Unity gets the same message name on success and on failure
        // and can tell them apart only by the text.
        CALVERO.getInstance().setKickCallback(new KickCallback() {
            @Override
            public void onFailed(int i, String errorMsg) {
                LogUtil.e(getLogTag(), "Kick onFailed");
                CallUnity("OnKick", errorMsg);
            }

            @Override
            public void onSuccess(int i, String s) {
                LogUtil.i(getLogTag(), "Kick onSuccess");
                CallUnity("OnKick", s);
            }
        });

        //退出
        CALVERO.getInstance().setExitCallback(new ExitCallBack() {
            // Goes straight to exitForceWithoutNotify, releasing SDK resources and sending
            // OnSDKQuit, without the notifyChannelExit call that exitForce makes first.
            @Override
            public void doExit() {
                LogUtil.i(getLogTag(), "Unity doExit");
                exitForceWithoutNotify();
            }


            @Override
            public void onExitFailed() {
                CallUnity("OnExitFailed", null);
            }

            // This path ends nothing here; the quit decision is left to Unity through
            // ShowGameQuit.
            @Override
            public void onNoChannelExiter() {
                LogUtil.i(getLogTag(), "Unity onNoChannelExiter");
                CallUnity("ShowGameQuit", null);
            }
        });
    }

    public void logoutAnyway() {
        CALVERO.getInstance().logoutAnyway(this, "");
    }

    //当前SDK版本
    public String GetCalveRoVersion() {
        // Fixed string returned as is; it is not read from the SDK at run time.
        return "4.3.2";
    }

    //事件上报
    public void OnEvent(String eventData) {
        CALVERO.getInstance().onEvent(eventData, null);
    }

    //按渠道事件上报
    public void OnEventByNeedChannel(String eventData, int needTalkingData) {
        // A value of 1 sends to channelListRemoveAppsFlyer, the fixed four-entry list. Any other
        // value (0, 2, -1) sends to arrayList, the list ResetEventList last built, which starts as
        // channelList's first entry alone.
        if (needTalkingData == 1){
            CALVERO.getInstance().onEventByNeedChannel(MainActivity.channelListRemoveAppsFlyer, eventData, null);
        } else {
            CALVERO.getInstance().onEventByNeedChannel(arrayList, eventData, null);
        }
    }

    public void OnEventByBDC(String eventData) {
        // Sends only to the single-entry bdcChannel list, whatever ResetEventList has set.
        CALVERO.getInstance().onEventByNeedChannel(bdcChannel, eventData, null);
    }

    //修改上报渠道列表
    public void ResetEventList(int param1, int param2, int param3) {
        // Each parameter is an index into channelList, and a negative value skips that slot. An
        // index above 4 throws IndexOutOfBoundsException, after any earlier entries were added.
        // Example: (0, 3, -1) leaves arrayList as channelList entries 0 and 3 in that order. (1,
        // 1, 1) adds entry 1 three times, because duplicates are not filtered. Since the list is
        // cleared first, (-1, -1, -1) leaves it empty.
        MainActivity.arrayList.clear();

        if (param1 >= 0) {
            MainActivity.arrayList.add(MainActivity.channelList.get(param1));
        }

        if (param2 >= 0) {
            MainActivity.arrayList.add(MainActivity.channelList.get(param2));
        }

        if (param3 >= 0) {
            MainActivity.arrayList.add(MainActivity.channelList.get(param3));
        }
    }

    // 设置是否显示SDK内部日志
    public void setDisplayLog(boolean isShow) {
        PlatInfo.setDisplayLog(isShow);
    }

    public void enterVoiceRoom(final String roomId) {
        // enterVoiceRoom, exitVoiceRoom, enableSpeaker and the recording and playback controls
        // below all post to the UI thread with runOnUiThread. A call from another thread therefore
        // returns at once, and a failure code from these methods is only logged, never sent to
        // Unity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int retCode = CALVERO.getInstance().enterVoiceRoom(roomId);
                if (retCode != 200) {
                    LogUtil.i(getLogTag(),"enterVoiceRoom fail retCode " + retCode, "");
                }
            }
        });

    }

    public void exitVoiceRoom(final String roomId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int retCode = CALVERO.getInstance().exitVoiceRoom(roomId);
                if (retCode != 200) {
                    LogUtil.i(getLogTag(),"exitVoiceRoom fail retCode " + retCode, "");
                }
            }
        });

    }

    public void enableMicrophone(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other voice calls, this one reports both outcomes:
                // OnEnableMicrophoneFailed with the numeric code as text, or
                // OnEnableMicrophoneSuccess with an empty string. Permission outcomes for
                // enableMicrophone arrive separately through the callback set in
                // setChatActionCallback.
                int retCode = CALVERO.getInstance().enableMicrophone(open);
                if (retCode != 200) {
                    LogUtil.i(getLogTag(),"enableMicrophone fail retCode " + retCode, "");
                    MainActivity.this.CallUnity("OnEnableMicrophoneFailed", Integer.toString(retCode));
                } else {
                    MainActivity.this.CallUnity("OnEnableMicrophoneSuccess", "");
                }
            }
        });
    }

    public void enableSpeaker(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int retCode = CALVERO.getInstance().enableSpeaker(open);
                if (retCode != 200) {
                    LogUtil.i(getLogTag(),"enableSpeaker fail retCode " + retCode, "");
                }
            }
        });

    }

    public void setChatVolume(int soundVolume, int micVolume) {
        // Runs on the calling thread, unlike the voice room calls. The speaker volume is set
        // before the microphone volume.
        CALVERO.getInstance().setVoiceSpeakerVolume(soundVolume);
        CALVERO.getInstance().setVoiceMicrophoneVolume(micVolume);
    }

    public void startRecordVoice(final String fileName, final String languageCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unity gets two reports. First, OnStartRecordVoiceResult with "true" or "false",
                // taken from the return code right away. Later, OnRecordFinishFail, if the
                // recording callback reports a code other than 200. A finish with code 200 sends
                // nothing, so the recordInfo is not passed on.
                int retCode = CALVERO.getInstance().startRecordVoice(MainActivity.this, fileName, languageCode, new ChatAudioRecordCallback() {

                    @Override
                    public void onRecordFinish(int retCode, String msg, RecordInfo recordInfo) {
                        if (retCode != 200) {
                            LogUtil.e(getLogTag(), "录制语音出错 " + msg, "");
                            MainActivity.this.CallUnity("OnRecordFinishFail", msg);
                        }
                    }
                });
                if (retCode != 200) {
                    LogUtil.e(getLogTag(), "startRecordVoice fail retCode " + retCode, "");
                    MainActivity.this.CallUnity("OnStartRecordVoiceResult", "false");
                } else {
                    MainActivity.this.CallUnity("OnStartRecordVoiceResult", "true");
                }

            }
        });
    }

    public void stopRecordVoice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The argument is null, so only the return code is checked here, and a failure is
                // only logged.
                int retCode = CALVERO.getInstance().stopRecordVoice(null);
                if (retCode != 200) {
                    LogUtil.e(getLogTag(), "stopRecordVoice fail retCode " + retCode, "");
                }
            }
        });

    }

    public void cancelRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int retCode = CALVERO.getInstance().cancelRecording();
                if (retCode != 200) {
                    LogUtil.e(getLogTag(), "cancelRecording fail retCode " + retCode, "");
                }
            }
        });

    }

    public void playRecordFile(final String recordedPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int retCode = CALVERO.getInstance().playRecordFile(recordedPath);
                if (retCode != 200) {
                    LogUtil.e(getLogTag(), "playRecordFile fail retCode " + retCode, "");
                }
            }
        });

    }

    public void stopPlayFile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int retCode = CALVERO.getInstance().stopPlayFile();
                if (retCode != 200) {
                    LogUtil.e(getLogTag(), "stopPlayFile fail retCode " + retCode, "");
                }
            }
        });

    }

    public int getVoiceSpeakerVolume() {
        return CALVERO.getInstance().getVoiceSpeakerVolume();
    }

    public int getVoiceMicrophoneVolume() {
        return CALVERO.getInstance().getVoiceMicrophoneVolume();
    }

    public void StartScreenShotListener() {
        // Each screenshot the SDK reports sends its image path to Unity as OnScreenShotOver;
        // nothing in this class stops the listener.
        CALVERO.getInstance().startScreenShotListener(this, new IScreenShotCallback() {
            @Override
            public void onScreenShot(final String imagePath) {
                CallUnity("OnScreenShotOver",  imagePath);
            }
        });
    }

    // 登录
    public void loginCALVERO() {
        CALVERO.getInstance().login(this, "");
    }


    //创建角色  通过返回的全部角色信息， 解析添加到游戏角色数据中
    public void createNewRole(String roleInfo) {
        // setRoleInfo runs first so GameRoleInfo holds the new role before onCreateRole reads it.
        // If roleInfo fails to parse, the previously stored role is reported instead. The event
        // object is replaced by getHardInfo's return value, and the two creat_ fields are then
        // added to that returned object.
        setRoleInfo(roleInfo);
        JSONObject jsonObject = new JSONObject();

        jsonObject = EventUtil.getHardInfo(jsonObject, "20006", "CreateRole");
        EventUtil.putString(jsonObject, "creat_fail_reason", "");
        EventUtil.putString(jsonObject, "creat_role_state", "1");

        CALVERO.getInstance().onCreateRole(GameRoleInfo.getInstance(), jsonObject.toString());
    }

    //进入游戏
    public void enterGame(String roleInfo) {
        // After setRoleInfo, the six fields are read back from GameRoleInfo. uniqueId comes from
        // getUid, and setRoleInfo has just set that through setUid(roleKey). reportRoleInfo is
        // called before onEnterGame.
        setRoleInfo(roleInfo);
        JSONObject json = new JSONObject();

        EventUtil.putString(json, "areaId", GameRoleInfo.getInstance().getZoneId());
        EventUtil.putString(json, "roleId", GameRoleInfo.getInstance().getRoleId());
        EventUtil.putString(json, "roleName", GameRoleInfo.getInstance().getRoleName());
        EventUtil.putString(json, "serverId", GameRoleInfo.getInstance().getServerId());
        EventUtil.putString(json, "serverName", GameRoleInfo.getInstance().getServerName());
        EventUtil.putString(json, "uniqueId", GameRoleInfo.getInstance().getUid());

        CALVERO.getInstance().reportRoleInfo(this,json.toString());

        CALVERO.getInstance().onEnterGame(GameRoleInfo.getInstance(), "");
    }

    //角色升级
    public void roleLevelUp(String roleInfo) {
        setRoleInfo(roleInfo);
        CALVERO.getInstance().onRoleLevelUp(GameRoleInfo.getInstance(), "");
    }

    //创建订单 通过返回的购买商品ID和角色信息， 解析添加到游戏角色数据中
    public void pay(String roleInfo,final String gameTradeNo, final String productId, String productName,
                    final double payAmount, final String gameCallbackUrl, final String customInfo, String zoneId) {
        // Role data is parsed first because the PayInfo role fields below are read from
        // GameRoleInfo. productDesc is always set to an empty string.
        setRoleInfo(roleInfo);

        PayInfo payInfo = new PayInfo();
        payInfo.setGameTradeNo(gameTradeNo);
        payInfo.setProductId(productId);
        payInfo.setGameCallbackUrl(gameCallbackUrl);
        payInfo.setCustomInfo(customInfo);
        payInfo.setProductName(productName);
        payInfo.setProductDesc("");
        payInfo.setZoneId(zoneId);
        payInfo.setPayAmount(payAmount);

        payInfo.setRoleId(GameRoleInfo.getInstance().getRoleId());
        payInfo.setRoleName(GameRoleInfo.getInstance().getRoleName());
        payInfo.setServerId(GameRoleInfo.getInstance().getServerId());
        payInfo.setServerName(GameRoleInfo.getInstance().getServerName());
        payInfo.setRoleKey(GameRoleInfo.getInstance().getRoleKey());
        payInfo.setRoleLevel(GameRoleInfo.getInstance().getRoleLevel());

        // customInfo 以 | 分隔，第二段为商品类型
        String[] strArr = customInfo.split("\\|");

        // String.split drops trailing empty strings. "a|gift|x" sets type gift, "a|" yields one
        // element and sets no type, and "a||b" sets an empty type. A null customInfo throws
        // NullPointerException at the split, before this check.
        if (strArr != null && strArr.length >= 2) {
            LogUtil.i(LogTag, "setProductType : " + strArr[1]);
            payInfo.setProductType(strArr[1]);
        }
        // Clearing before the put keeps one entry. A success callback for an earlier order that
        // arrives after a newer pay call finds no product id there, and reports it as an empty
        // string.
        _payHMap.clear();
        _payHMap.put(gameTradeNo, productId);

        CALVERO.getInstance().pay(MainActivity.this, payInfo, new PayCallBack() {

            @Override
            public void onPayCancel(PayInfo payInfo, PayResult postPayResult) {
                // Cancel sends only the game trade number, while failure sends the whole PayResult
                // as its toJson text.
                CallUnity("OnPayCancel", payInfo.getGameTradeNo());
            }

            @Override
            public void onPayFail(PayInfo payInfo, PayResult postPayResult) {
                CallUnity("OnPayFailed", postPayResult.toJson());
            }

            @Override
            public void onPaySuccess(PayInfo payInfo, PayResult postPayResult) {
                // The reply looks like {"order_id":"P1","game_order_id":"G1","product_id":"sku1"}.
                // order_id is the platform trade number from the callback's PayInfo, and
                // product_id is looked up in _payHMap by the game trade number, with "" when
                // absent.
                String game_order_id = payInfo.getGameTradeNo();
                String order_id = payInfo.getPlatTradeNo();
                String product_id = _payHMap.get(game_order_id);

                try {
                    JSONObject json = new JSONObject();

                    if (product_id == null) {
                        product_id = "";
                    }

                    json.put("order_id", order_id);
                    json.put("game_order_id", game_order_id);
                    json.put("product_id", product_id);

                    CallUnity("OnPaySuccess", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPayOthers(PayInfo payInfo, PayResult postPayResult) {

            }

            @Override
            public void onPayProgress(PayInfo payInfo, PayResult postPayResult) {

            }
        });
    }

    public static HashMap getPayHMap(){
        // Returns the static map itself, so whatever a caller changes in it shows up in
        // onPaySuccess lookups.
        return _payHMap;
    }

    //退出账号
    public void logout() {
        CALVERO.getInstance().logout(MainActivity.this, "");
    }

    //校验 token，失效时登出
    public void checkTokenValid() {
        CALVERO.getInstance().checkTokenValid(MainActivity.this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int reasonCode, String reason, Object o) {
                // Every result code is logged, but only 9999 triggers a logout. Other codes send
                // nothing to Unity.
                LogUtil.i(LogTag, "checkTokenValid : " + reasonCode + " comstoninfo:"+reason);
                if (reasonCode == 9999) {
                    CALVERO.getInstance().logout(MainActivity.this, "");
                }
            }
        });
    }

    // 退出游戏
    public void exit() {
        // This method itself sends nothing to Unity; the last argument is null.
        CALVERO.getInstance().exit(this, null);
    }

    // 通知渠道后直接退出
    public void exitForce() {
        // The channel is notified before exitForceWithoutNotify releases resources, which is the
        // same release path doExit uses.
        CALVERO.getInstance().callMethod("notifyChannelExit", this, null, null);
        exitForceWithoutNotify();
    }

    // 释放资源并通知 Unity 退出
    public void exitForceWithoutNotify() {
        // Resources are released before Unity is told with OnSDKQuit.
        CALVERO.getInstance().releaseResource(this, "");
        CallUnity("OnSDKQuit", "");
    }

    //控制悬浮框显示
    public void ShowFloat() {
        // ShowFloat and HideFloat pass no callback, so Unity gets no result from either.
        CALVERO.getInstance().callMethod("showFloat", this, null, null);
    }

    //控制悬浮框隐藏
    public void HideFloat() {
        CALVERO.getInstance().callMethod("hideFloat", this, null, null);
    }

    //关注Facebook粉丝页
    public void AttentionFbFanPage() {
        // Sends through UnitySendMessage directly rather than CallUnity, so CallUnity's log line
        // is skipped. The message carries only the result code as text. AttentionNaverFanPage
        // below works the same way.
        CALVERO.getInstance().callMethod("attentionFbFanPage", new Object[]{this}, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                Log.i(getLogTag(), "OnattentionFbFanPage");
                UnityPlayer.UnitySendMessage("SDKManager", "OnattentionFbFanPage", String.valueOf(i));
            }
        }, "attentionFbFanPage");
    }

    //关注Naver粉丝页
    public void AttentionNaverFanPage() {
        CALVERO.getInstance().callMethod("attentionNaverFanPage", new Object[]{this}, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                Log.i(getLogTag(), "OnAttentionNaverFanPage");
                UnityPlayer.UnitySendMessage("SDKManager", "OnAttentionNaverFanPage", String.valueOf(i));
            }
        }, "attentionNaverFanPage");
    }

    //上传日志
    public void UploadLog(String reportInfo) {
        // Only the result code is passed on; the message string and the result object are dropped.
        CALVERO.getInstance().uploadLog(this, reportInfo, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                UnityPlayer.UnitySendMessage("SDKManager", "OnUploadLogCallBack", String.valueOf(i));
            }
        });
    }

    // 分享
    public void Share(String shareInfo) {
        // shareInfo is a JSON string, and missing keys read as "". A non-empty sharePictureUrl
        // switches to shareImageToApps; otherwise shareLinkToApps is used. A parse failure is only
        // printed, and Unity then gets no OnShareCallBack.
        try {
            ShareInfo info = new ShareInfo();
            JSONObject json = new JSONObject(shareInfo);
            String shareType = getStringFormJsonObject(json, "shareType");
            String shareContent = getStringFormJsonObject(json, "shareContent");
            String shareLinkUrl = getStringFormJsonObject(json, "shareLinkUrl");
            String sharePictureUrl = getStringFormJsonObject(json, "sharePictureUrl");
            // The custom info given to callMethod is this fixed literal; it is not taken from
            // shareInfo.
            String customInfo = "test";
            info.setShareChannel(shareType);
            info.setShareContent(shareContent);
            info.setShareLinkUrl(shareLinkUrl);
            String methodName = "shareLinkToApps";

            if (!sharePictureUrl.isEmpty()) {
                info.setSharePictureUrl(sharePictureUrl);
                methodName = "shareImageToApps";
            }

            CALVERO.getInstance().callMethod(methodName, info, new GenericCallBack() {

                @Override
                public void onGenericCallBack(int arg0, String arg1, Object arg2) {
                    // Unity receives the text of the result object, not the code.
                    UnityPlayer.UnitySendMessage("SDKManager", "OnShareCallBack", arg2.toString());
                }
            }, customInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void GetNewMessageNum() {
        // Only the callback code is forwarded; the message and the result object are dropped.
        CALVERO.getInstance().callMethod("getNewMessageNum", this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int code, String reason, Object arg2) {
                UnityPlayer.UnitySendMessage("SDKManager", "GetNewMessageNumCallBack", String.valueOf(code));
            }
        }, null);
    }

    // 绑定
    public void BindAccount(String customInfo) {
        CALVERO.getInstance().bindAccount(this, customInfo);
    }

    // 删除账号
    public void DeleteAccount(String customParams) {
        // Only code 200 sends OnRemoveAccountSuccess, which becomes "" through CallUnity's null
        // handling. Other codes are only logged.
        CALVERO.getInstance().deleteAccount(this, customParams, (code, msg, result) -> {
            Log.i(LogTag, "DeleteAccount code : " + code);
            if (code == 200) {
                CallUnity("OnRemoveAccountSuccess", null);
            }
        });
    }

    public void GetCbtActivityInfo() {
        CALVERO.getInstance().callMethod("getCbtActivityInfo", this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                // The payload is five pipe-joined fields: code, message, amount, info code and
                // uid. For example: 200|ok|5|A1|u9.
                CbtActivityInfo info = (CbtActivityInfo) o;
                CallUnity("GetCbtActivityInfoCB",
                        String.valueOf(i + "|" + s + "|" + info.getAmount() + "|" + info.getCode() + "|" + info.getUid()));
            }
        }, "");
    }

    //判断是否可以显示登录码
    public void IsCanShowLoginCode(){
        CALVERO.getInstance().isCanShowLoginCode(this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                // A Boolean true result sends "200", while false or null sends "-1".
                if(o != null && (Boolean)o){
                    CallUnity("OnCanShowLoginCode", "200");
                }else {
                    CallUnity("OnCanShowLoginCode","-1");
                }
            }
        });
    }

    //是否可以显示礼包兑换
    public boolean IsCanShowGiftExchange(String zoneId)
    {
        // Synchronous: the answer goes straight back to the caller, with no Unity message.
        return CALVERO.getInstance().isCanShowGiftExchange(this, zoneId);
    }

    //礼包兑换
    public void OpenGiftChange(String data) {
        CALVERO.getInstance().openGiftChange(this, new GenericCallBack() {
                    @Override
                    public void onGenericCallBack(int i, String s, Object o) {
                        // Only code 200 is forwarded, as "0|" followed by the result text, for
                        // example 0|abc. Other codes send nothing.
                        if (i == 200) {
                            UnityPlayer.UnitySendMessage("SDKManager", "OnOpenGiftExchangeCompeletion", "0|" + o.toString());
                        }
                    }
                }
                , data);
    }

    //设置登录类型
    public void SetLoginType(String data) {
        Log.i(LogTag, "SetLoginType: " + data);
        CALVERO.getInstance().callMethod("setLoginType", data, null, null);
    }

    //双线服
    public void ShowDoubleService(String data) {
        CALVERO.getInstance().showDoubleService(this, data);
    }

    //商店评分功能
    public void OpenStoreScore() {
        // The zone argument given to isCanShowScoreTask is the server id from GameRoleInfo, and
        // that call runs before openStoreScore.
        String mZoneId = GameRoleInfo.getInstance().getServerId();
        CALVERO.getInstance().callMethod("isCanShowScoreTask", mZoneId, null, "");
        CALVERO.getInstance().callMethod("openStoreScore", new Object[]{this}, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                Log.i(getLogTag(), "OnOpenStoreScore");
                UnityPlayer.UnitySendMessage("SDKManager", "OnOpenStoreScore", String.valueOf(i));
            }
        }, "doScoreTask");
    }

    public void QuerySkuDetails(String skuId, String propId, String subId) {
        // skuId holds ids separated by semicolons, so "a;b" becomes [a, b]. A string without a
        // semicolon becomes a one-element list.
        List<String> skuList = Arrays.asList(skuId.split(";"));
        CALVERO.getInstance().querySkuDetails(this, skuList, propId, subId, new SkuDetailCallback() {
            @Override
            public void onFailed(int retCode, String errorMsg) {
                // Failure sends only the error message to Unity; the code appears only in the log.
                UnityPlayer.UnitySendMessage("SDKManager", "OnSkuDetailFailed", errorMsg);
                LogUtil.e(getLogTag(), "查询失败!" + retCode, " error:" + errorMsg);
            }

            @Override
            public void onSuccess(List<SkuDetailsInfo> skuDetailsInfo) {
                // The result is keyed by product id, and each value is the text of the per-product
                // object, so Unity has to parse twice. Example:
                // {"sku1":"{\"productId\":\"sku1\",...}"}. priceAmountMicros is turned into a
                // string first. An empty result list gives {}.
                JSONObject mainjson = new JSONObject();

                for(SkuDetailsInfo info : skuDetailsInfo){
                    LogUtil.i(getLogTag(), "query sku details success!" , info.getProductId());
                    JSONObject json = new JSONObject();

                    EventUtil.putString(json, "productId", info.getProductId());
                    EventUtil.putString(json, "productName", info.getProductName());
                    EventUtil.putString(json, "productDescription", info.getProductDescription());
                    EventUtil.putString(json, "price", info.getPrice());
                    EventUtil.putString(json, "currencyCode", info.getCurrencyCode());
                    EventUtil.putString(json, "priceAmountMicros", String.valueOf(info.getPriceAmountMicros()));

                    EventUtil.putString(mainjson, info.getProductId(), json.toString());
                }

                UnityPlayer.UnitySendMessage("SDKManager", "OnSkuDetailCallback", mainjson.toString());
            }
        });
    }

    //判断是否为VIP用户
    public void IsVipUser(){
      CALVERO.getInstance().isVipUser(this, new GenericCallBack() {
          @Override
          public void onGenericCallBack(int code, String msg, Object data) {
            LogUtil.i(getLogTag(), "isVipUser:" + data);
            // A Boolean true result sends "true", while false or null sends "false".
            if(data != null && (Boolean)data){
                CallUnity("OnVipUserCB", "true");
            }else {
                CallUnity("OnVipUserCB", "false");
            }
          }
      });
    }

    // 监听 BDC 初始化完成
    private void setBdcServerCallback() {
        CALVERO.getInstance().setBdcServerBeanCallback(new BdcServerBeanCallback() {
            @Override
            public void onChange(String s) {
                // The string is stored before Unity is notified, so a GetBdcServerBean call made
                // while handling OnBDCInitCompleteCallBack already sees it.
                LogUtil.i(getLogTag(), "Unity bdcServerBean "+ s);
                setBdcServerBean(MainActivity.this, s);
                CallUnity("OnBDCInitCompleteCallBack",s);
            }

        });
    }

    // 获取 BDC 初始化返回的数据
    public String GetBdcServerBean() {
        return bdcServerBean;
    }

    //打开登录码
    public void OpenLoginCode(String data) {
        CALVERO.getInstance().openLoginCode(this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int code, String msg, Object data) {
                // Forwards only the result code, as text.
                CallUnity("OnOpenLoginCodeOver", String.valueOf(code));
            }
        },data);
    }

    // 获取语言
    public String GetLanguage() {
        return LanguageUtil.getLanguage(getApplicationContext());
    }

    public String GetDeviceId() {
        return CALVERO.getInstance().getDeviceId();

    }

    public void OnNewUserMission() {
        CALVERO.getInstance().onNewUserMission(null, "");
    }

    public void ShowToast(String content) {
        // Uses the application context and the short duration. onInitFail calls this with a fixed
        // message.
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    public void launchMiniProgram(String path) {
        // Passes the activity and the path together as an Object array, with no callback.
        CALVERO.getInstance().callMethod("launchMiniProgram", new Object[]{this, path}, null, null);
    }

    // 设置角色信息
    public void setRoleInfo(String roleInfo) {
        try {
            // Every field is read through getStringFormJsonObject, so missing or null keys become
            // "" and never null. If roleInfo is not valid JSON, the exception is printed and
            // nothing is stored. GameRoleInfo then keeps the previous role, and callers such as
            // pay carry on with it.
            JSONObject json = new JSONObject(roleInfo);
            String roleId = getStringFormJsonObject(json, "roleId");
            String roleName = getStringFormJsonObject(json, "roleName");
            String serverId = getStringFormJsonObject(json, "serverId");
            String serverName = getStringFormJsonObject(json, "serverName");
            String roleLevel = getStringFormJsonObject(json, "roleLevel");
            String roleVipLevel = getStringFormJsonObject(json, "roleVipLevel");
            String partyName = getStringFormJsonObject(json, "partyName");
            String roleCreateTime = getStringFormJsonObject(json, "roleCreateTime");
            String balance = getStringFormJsonObject(json, "balance");
            String balanceTwo = getStringFormJsonObject(json, "balanceTwo");
            String roleKey = getStringFormJsonObject(json, "roleKey");
            String zoneId = getStringFormJsonObject(json, "zoneId");
            String sumPay = getStringFormJsonObject(json, "sumPay");

            GameRoleInfo.getInstance().setRoleId(roleId);
            GameRoleInfo.getInstance().setRoleName(roleName);
            GameRoleInfo.getInstance().setServerId(serverId);
            GameRoleInfo.getInstance().setServerName(serverName);
            GameRoleInfo.getInstance().setRoleLevel(roleLevel);
            GameRoleInfo.getInstance().setRoleVipLevel(roleVipLevel);
            GameRoleInfo.getInstance().setPartyName(partyName);
            GameRoleInfo.getInstance().setRoleCreateTime(roleCreateTime);
            GameRoleInfo.getInstance().setBalance(balance);
            GameRoleInfo.getInstance().setBalanceTwo(balanceTwo);
            GameRoleInfo.getInstance().setRoleKey(roleKey);
            GameRoleInfo.getInstance().setZoneId(zoneId);
            // sumPay is a numeric string such as "12.5". An absent, empty or non-numeric value
            // counts as 0.
            double sumPayValue = 0;
            // getStringFormJsonObject never returns null, so the only failure here is
            // NumberFormatException, which leaves sumPayValue at 0.
            try {
                sumPayValue = Double.parseDouble(sumPay);
            } catch (NumberFormatException e) {
                LogUtil.e("parse sumPay failed", e);
            }
            GameRoleInfo.getInstance().setSumPay(sumPayValue);
            // The uid is set from roleKey, replacing the uid that setUserInfo stored at login.
            GameRoleInfo.getInstance().setUid(roleKey);

            JSONObject extjson = new JSONObject();

            // Only rolePower comes from the input, through its gameRolePower key; the other six
            // ext fields are fixed literals. The object is stored as text through setExt.
            EventUtil.putString(extjson, "partyId", "110086");
            EventUtil.putString(extjson, "rolePower", getStringFormJsonObject(json, "gameRolePower"));
            EventUtil.putString(extjson, "partyRoleId", "10086");
            EventUtil.putString(extjson, "partyRoleName", "10086");
            EventUtil.putString(extjson, "professionId", "10086");
            EventUtil.putString(extjson, "profession", "10086");
            EventUtil.putString(extjson, "friendList", "10086");

            GameRoleInfo.getInstance().setExt(extjson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开用户中心
     */
    public void OpenUserCenter(String data) {
        Log.i(LogTag, "OpenUserCenter: ");
        CALVERO.getInstance().openUserCenter(this, data);
    }

    /**
     * 打开 FAQ 界面
     */
    public void OpenService(String data) {
        Log.i(LogTag, "OpenService: ");
        // data goes in as the custom info. The activity is wrapped in an Object array, and no
        // callback is passed.
        CALVERO.getInstance().callMethod("openFAQWeb", new Object[]{this}, null, data);
    }

    // 打开隐私规定界面
    public void OpenPlatWebActivity(){
        // Opens the URL from PlatInfo.getPrivacyUrl with empty custom info, while OpenPlatWebUrl
        // below takes both values from the caller.
        CALVERO.getInstance().openPlatWebActivity(this, PlatInfo.getPrivacyUrl(),"");
    }

    public void OpenPlatWebUrl(String url, String customInfo){
        CALVERO.getInstance().openPlatWebActivity(this, url,customInfo);
    }

    /**
     * 打开 FAQSubmit 界面
     */
    public void OpenServiceSubmit(String data) {
        CALVERO.getInstance().callMethod("openFAQWebSubmit", new Object[]{this}, null, data);
    }

    /**
     * 检查录音权限，没有时发起申请
     *
     * @return 已有权限时为 true
     */
    public boolean isHasRecordAudioPermissions() {
        Log.i(LogTag, "isHasRecordAudioPermissions");
        // Returns true only when every permission in mRequestPermission is held. Otherwise it
        // shows the tips dialog and returns false at once, and any grant result arrives later
        // rather than in this return value.
        if (PermissionHelper.hasAllPermissions(getApplicationContext(), mRequestPermission)) {
            return true;
        }
        PermissionHelper.showTipsDialog(this, "", mRequestPermission);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LogTag, "pncreate");
        // When a notch is found, the stored width ends as the smaller of its two sides: 80 by 30
        // gives 30, and 30 by 80 also gives 30. The first setNotchWidth only feeds the log line
        // after it. Without a notch, nothing is stored.
        NotchFitter.fit(this, NotchScreenType.FULL_SCREEN, new NotchReadyListener() {
            @Override
            public void onNotchReady(NotchInfo notchProperty) {
                if (notchProperty.hasNotch()) {
                    setNotchWidth(notchProperty.getWidth());
                    Log.i(LogTag, "GetNotchWidth " + getNotchWidth());
                    Log.i(LogTag, "GetNotchHeight " + notchProperty.getHeight());
                    if (notchProperty.getWidth() > notchProperty.getHeight()) {
                        setNotchWidth( notchProperty.getHeight());
                    }else{
                        setNotchWidth(notchProperty.getWidth());
                    }

                }
            }
        });

        // The BDC callback is registered before CALVERO.onCreate. The chat and user callbacks are
        // registered after it.
        setBdcServerCallback();
        CALVERO.getInstance().onCreate(MainActivity.this, savedInstanceState);
        // Besides the chat callbacks, this also registers the permission callback that reports
        // enableMicrophone permission results to Unity.
        setChatActionCallback();
        initCALVEROCallBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This and the lifecycle overrides below call super first, then forward the same event to
        // the SDK with this activity.
        CALVERO.getInstance().onStart(MainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CALVERO.getInstance().onResume(MainActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CALVERO.getInstance().onConfigurationChanged(this, newConfig);
        // Posted to the decor view instead of sent at once, so Unity is told on a later pass of
        // the UI thread's queue, after this configuration change handler has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                CallUnity("OnAndroidWindowMetricsChanged","");
            }
        });
        
    }


    @Override
    public void onPause() {
        super.onPause();
        CALVERO.getInstance().onPause(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never finishes the activity; the back
        // press goes only to the SDK.
        CALVERO.getInstance().onBackPressed(MainActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CALVERO.getInstance().onStop(MainActivity.this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CALVERO.getInstance().onRestart(MainActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CALVERO.getInstance().onDestroy(MainActivity.this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CALVERO.getInstance().onActivityResult(MainActivity.this, requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CALVERO.getInstance().onNewIntent(MainActivity.this, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CALVERO.getInstance().onSaveInstanceState(MainActivity.this, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CALVERO.getInstance().onRestoreInstanceState(MainActivity.this, savedInstanceState);
    }

    //录音权限申请结果回调给游戏
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK sees every permission result, but only request code 100 is reported to Unity
        // here.
        CALVERO.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        Log.i(LogTag, "onRequestPermissionsResult true");

        if (requestCode == 100) {
            // A grant sends "true"; a denial sends an empty string and then asks again with a
            // rationale. The callback in setChatActionCallback sends "true" or "false|code" under
            // the same message name, so Unity receives three payload shapes for
            // OnPermissionCallback.
            if (PermissionHelper.allGranted(grantResults)) {
                Log.i(LogTag, "OnPermissionCallback true");
                MainActivity.this.CallUnity("OnPermissionCallback", "true");
            } else {
                Log.i(LogTag, "OnPermissionCallback false");
                MainActivity.this.CallUnity("OnPermissionCallback", "");
                PermissionHelper.requestWithRationale(MainActivity.this, permissions, null, "", null, "");
            }
        }
    }

    public Activity getInstance() {
        // Returns this activity; it is unrelated to CALVERO.getInstance.
        return this;
    }

    public void CallUnity(String methodName, String paramValue) {
        // Every message goes to the Unity GameObject named SDKManager, with methodName as the
        // method to call there. A null paramValue is sent as "".
        Log.i(LogTag, "SDKManager CallUnity " + methodName);

         if (paramValue == null) {
            UnityPlayer.UnitySendMessage("SDKManager", methodName, "");

        } else {
            UnityPlayer.UnitySendMessage("SDKManager", methodName, paramValue);
        }
    }

    public void CallUnityTip(String paramValue) {
        // Sends paramValue under the fixed method name Tip.
        CallUnity("Tip", paramValue);
    }

    public String GetTEDistinctId() {
        return CALVERO.getInstance().getTEDistinctId();
    }

    public void TEEnableThirdPartySharing(String code) {
        CALVERO.getInstance().teEnableThirdPartySharing(code);
    }

    public void GoToAppSystemSetting() {
        CALVERO.getInstance().goToAppSystemSetting(this);
    }

    public boolean UserIsAllowPush() {
        return CALVERO.getInstance().userIsAllowPush(this);
    }

    public void RevealAchievement(String achievementId){
        LogUtil.i(LogTag, "[PGS][Java] request revealAchievement achievementId=" + achievementId);
        // The achievement, player and event methods below each pass a callback from the create...
        // helpers. Each result ends up in sendGooglePlayGamesCallback as one
        // OnGooglePlayGamesCallback message, and its operation label (reveal, unlock, increment,
        // setSteps, show, load, getPlayer or reportEvent) tells Unity which request answered.
        CALVERO.getInstance().revealAchievement(achievementId, createAchievementActionCallback("reveal", achievementId));
    }

    public void UnlockAchievement(String achievementId){
        LogUtil.i(LogTag, "[PGS][Java] request unlockAchievement achievementId=" + achievementId);
        CALVERO.getInstance().unlockAchievement(achievementId, createAchievementActionCallback("unlock", achievementId));
    }

    public void IncrementAchievement(String achievementId, int incrementAmount){
        LogUtil.i(LogTag, "[PGS][Java] request incrementAchievement achievementId=" + achievementId + " steps=" + incrementAmount);
        CALVERO.getInstance().incrementAchievement(achievementId, incrementAmount, createAchievementActionCallback("increment", achievementId));
    }

    public void SetAchievementSteps(String achievementId, int steps){
        LogUtil.i(LogTag, "[PGS][Java] request setAchievementSteps achievementId=" + achievementId + " steps=" + steps);
        CALVERO.getInstance().setAchievementSteps(achievementId, steps, createAchievementActionCallback("setSteps", achievementId));
    }

    public void ShowAchievements(){
        LogUtil.i(LogTag, "[PGS][Java] request showAchievements");
        CALVERO.getInstance().showAchievements(createShowAchievementCallback());
    }

    public void LoadAchievements(String type, boolean forceReload){
        LogUtil.i(LogTag, "[PGS][Java] request loadAchievements achievementId=" + type + " forceReload=" + forceReload);
        // type is given to the callback as its target, so the load result's target field carries
        // it.
        CALVERO.getInstance().loadAchievements(createAchievementLoadCallback(type), type, forceReload);
    }

    public void GetGooglePlayGamesPlayer(){
        LogUtil.i(LogTag, "[PGS][Java] request getGooglePlayGamesPlayer");
        CALVERO.getInstance().getGooglePlayGamesPlayer(createGooglePlayGamesGenericCallback("getPlayer", null));
    }

    public void ReportGooglePlayGamesEvent(String eventKey, String eventParams){
        // The event parameters are logged only by length, with 0 for null.
        LogUtil.i(LogTag, "[PGS][Java] request reportGooglePlayGamesEvent eventName=" + eventKey
                + " propertiesJsonLength=" + (eventParams == null ? 0 : eventParams.length()));
        CALVERO.getInstance().reportGooglePlayGamesEvent(eventKey, eventParams, createGooglePlayGamesGenericCallback("reportEvent", eventKey));
    }

    private AchievementActionCallback createAchievementActionCallback(final String operation, final String type){
        // The achievement callbacks put their reason in message and leave customInfo null.
        return (code, reason, data) -> sendGooglePlayGamesCallback(operation, type, code, reason, null, data);
    }

    private AchievementLoadCallback createAchievementLoadCallback(final String type){
        return (code, reason, data) -> sendGooglePlayGamesCallback("load", type, code, reason, null, data);
    }

    private ShowAchievementCallback createShowAchievementCallback(){
        return (code, reason, data) -> sendGooglePlayGamesCallback("show", null, code, reason, null, data);
    }

    private GenericCallBack createGooglePlayGamesGenericCallback(final String operation, final String type){
        // Generic callbacks are the reverse: their string goes into customInfo, and message stays
        // null.
        return new GenericCallBack() {
            @Override
            public void onGenericCallBack(int code, String customInfo, Object data) {
                sendGooglePlayGamesCallback(operation, type, code, null, customInfo, data);
            }
        };
    }

    private void sendGooglePlayGamesCallback(String operation, String type, int code, String reason, String customInfo, Object data){
        // Builds a six-key JSON object, where each null input becomes JSON null rather than being
        // left out, so Unity always sees every key. Example: an unlock of a1 with code 0, reason
        // ok and null data gives
        // {"operation":"unlock","target":"a1","code":0,"message":"ok","customInfo":null,"result":null}.
        // Non-null data is sent as its String.valueOf text, not as nested JSON.
        JSONObject payload = new JSONObject();
        try {
            payload.put("operation", operation);
            payload.put("target", type == null ? JSONObject.NULL : type);
            payload.put("code", code);
            payload.put("message", reason == null ? JSONObject.NULL : reason);
            payload.put("customInfo", customInfo == null ? JSONObject.NULL : customInfo);
            payload.put("result", data == null ? JSONObject.NULL : String.valueOf(data));

            LogUtil.i(LogTag, "[PGS][Java] callback operation=" + operation
                    + " target=" + type
                    + " code=" + code);
            MainActivity.this.CallUnity("OnGooglePlayGamesCallback", payload.toString());
        } catch (JSONException e) {
            // When building fails, nothing reaches Unity for that request.
            LogUtil.e("[PGS][Java] build callback failed", e);
        }
    }

    public void LaunchBarcodeScanner() {
        CALVERO.getInstance().callMethod("launchBarcodeScanner", new Object[]{MainActivity.this}, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                // Only the result code is forwarded, as text.
                CallUnity("OnLaunchBarcodeScanner", String.valueOf(i));
            }
        }, "");
    }

    //查询商品交易信息
    public void GetCommodityTradingInfo() {
        CALVERO.getInstance().callMethod("getCommodityTradingInfo", this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                // The four query methods here share one shape. Code 200 sends the result as
                // String.valueOf text, so a null result becomes the text null. Any other code
                // sends the failure message with an empty string.
                if (i == 200) {
                    String data = String.valueOf(o);
                    CallUnity("OnLoadCommodityTradingSucc", data);
                } else {
                    CallUnity("OnLoadCommodityTradingFailed", "");
                }
            }
        }, null);
    }

    //查询结算信息
    public void GetFundSettlementInfo() {
        CALVERO.getInstance().callMethod("getFundSettlementInfo", this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                if (i == 200) {
                    String data = String.valueOf(o);
                    CallUnity("OnLoadFundSettlementSucc", data);
                } else {
                    CallUnity("OnLoadFundSettlementFailed", "");
                }
            }
        }, null);
    }

    //查询隐私规定
    public void GetPrivacyInfo() {
        CALVERO.getInstance().callMethod("getPrivacyInfo", this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                if (i == 200) {
                    String data = String.valueOf(o);
                    CallUnity("OnLoadPrivateRegulationSucc", data);
                } else {
                    CallUnity("OnLoadPrivateRegulationFailed", "");
                }
            }
        }, null);
    }

    //查询使用规定
    public void GetUseRegulationsInfo() {
        CALVERO.getInstance().callMethod("getUseRegulationsInfo", this, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                if (i == 200) {
                    String data = String.valueOf(o);
                    CallUnity("OnLoadUseRegulationsSuccess", data);
                } else {
                    CallUnity("OnLoadUseRegulationsFailed", "");
                }
            }
        }, null);
    }

    public void SetUploadParam(String prefix, int maxCount, int minCount) {
        CALVERO.getInstance().setUploadParam(prefix, maxCount, minCount);
    }

    //设置网络监听信息
    public void SetNetMonitorInfo(String strNetMon) throws JSONException {
        // Parse errors from GetNetMonitorInfo are not caught here. The JSONException goes to the
        // caller, and the SDK is left unchanged.
        NetMonitorInfo netMonitorInfo = GetNetMonitorInfo(strNetMon);
        CALVERO.getInstance().setNetMonitorInfo(netMonitorInfo);
    }

    //启动网络工具
    public void StartNetTool(String strNetMon) throws JSONException {
        // Uses the same parsing as SetNetMonitorInfo, so the tool starts only when the JSON
        // parses.
        NetMonitorInfo netMonitorInfo = GetNetMonitorInfo(strNetMon);
        CALVERO.getInstance().startNetTool(this, netMonitorInfo);
    }

    public void SaveVideoToGallery(String videoPath) {
        CALVERO.getInstance().saveVideoToGallery(this, videoPath);
    }

    //分享视频
    public void ShareVideoToApps(String shareTitle, String shareContent, String shareChannels, String videoPath) {
        ShareInfo shareInfo = new ShareInfo();
        // shareChannels is passed exactly as given; it is not split here.
        shareInfo.setShareChannel(shareChannels);
        shareInfo.setShareTitle(shareTitle);
        shareInfo.setShareContent(shareContent);
        shareInfo.setShareVideoPath(videoPath);
        CALVERO.getInstance().shareVideoToApps(this, shareInfo, new ShareCallBack() {
            // Choosing a channel sends OnClickShareVideoApp. A failure sends OnShareVideoToApps as
            // code|message, and success sends the fixed text 200 under that same name, ignoring
            // the result object.
            @Override
            public void onShareChannel(String channel) {
                CallUnity("OnClickShareVideoApp", channel);
            }

            @Override
            public void onShareFail(int i, String s) {
                CallUnity("OnShareVideoToApps", i + "|" + s);
            }

            @Override
            public void onShareSuccess(Object o) {
                CallUnity("OnShareVideoToApps", "200");
            }
        });
    }

    // 获取配置值
    public String getConfigValue(String name) {
        return CALVERO.getInstance().getConfigValue(name);
    }

    public int getHeroChannelId() {
        // Gives -1 when the SDK returns null. Otherwise the result's text is parsed, so "12" gives
        // 12, and non-numeric text throws NumberFormatException to the caller.
        int ret = -1;
        Object channelid = CALVERO.getInstance().callMethod("getHeroChannelId", null, null, null);
        if (channelid != null) {
            ret = Integer.parseInt(channelid.toString());
        }
        return ret;
    }

    // 获取渠道名
    public String getHeroChannelName() {
        // The cast expects a String result, and null gives "". getProjectId, getCustomParams and
        // getChannelSdkVersionName below follow the same shape.
        Object channelName = CALVERO.getInstance().callMethod("getHeroChannelName", null, null, null);
        if (channelName != null) {
            return (String) channelName;
        }
        return "";
    }

    // 获取子渠道ID
    public String getHeroSubChannelID() {
        // Unlike its siblings, this returns null rather than "" when the SDK has no value. Any
        // exception is caught and printed, which also gives null. A result of any type is turned
        // into text with String.valueOf.
        try {
            Object cii = CALVERO.getInstance().callMethod("getCii", null, null, null);
            if (cii != null) {
                return String.valueOf(cii);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取项目id
    public String getProjectId() {
        Object projectId = CALVERO.getInstance().callMethod("getHeroProjectId", this, null, null);
        if (projectId != null) {
            return (String) projectId;
        }
        return "";
    }

    // 获取自定义配置参数
    public String getCustomParams(String key) {
        Object customParams = CALVERO.getInstance().callMethod("getHeroCustomConfigParams", key, null, null);
        if (customParams != null) {
            return (String) customParams;
        }
        return "";
    }

    public String getChannelSdkVersionName() {
        String sdkVersionName = "";
        Object versionName = CALVERO.getInstance().callMethod("getChannelSdkVersionName", null, null, null);
        if (versionName != null) {
            sdkVersionName = (String) versionName;
        }
        return sdkVersionName;
    }

    public void notifyKickResult(boolean isOk){
        // The outcome is sent as an int: 200 when isOk is true, 9999 otherwise.
        if(isOk){
            CALVERO.getInstance().callMethod("notifyHeroKickResult", 200,null,null);
        } else {
            CALVERO.getInstance().callMethod("notifyHeroKickResult", 9999,null,null);
        }
    }

    public boolean getBooleanFormJsonObject(JSONObject json, String key) {
        // Returns false when the key is missing or JSON null. It also returns false when
        // getBoolean rejects the value, since that exception is logged and swallowed.
        boolean result = false;
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getBoolean(key);
            }
        } catch (JSONException e) {
            LogUtil.e("parse json failed", e);
        }

        return result;
    }

    public String getStringFormJsonObject(JSONObject json, String key) {
        // Returns "" when the key is missing or JSON null, so callers never get null from it.
        String result = "";
        try {
            if (json.has(key) && !json.isNull(key)) {
                result = json.getString(key);
            }
        } catch (JSONException e) {
            LogUtil.e("parse json failed", e);
        }

        return result;
    }

    public String getChannelName() {
        return CALVERO.getInstance().getChannelName();
    }

    public static String getLogTag() {
        return LogTag;
    }

    public static int getNotchWidth() {
        return notchWidth;
    }

    public static void setNotchWidth(int notchWidth) {
        MainActivity.notchWidth = notchWidth;
    }

    public static void setBdcServerBean(MainActivity activity, String serverBean) {
        // Static setter through which the anonymous BDC callback writes the instance field of the
        // given activity.
        activity.bdcServerBean = serverBean;
    }

    public static String applyUserInfo(MainActivity mainActivity, String authInfo) {
        // Static wrapper through which the login callbacks reach the private setUserInfo on the
        // given activity.
        return mainActivity.setUserInfo(authInfo);
    }

    private String setUserInfo(String authInfo) {
        // authInfo is Base64 text without line wrapping, and it decodes to JSON. The bytes become
        // a String in the platform default charset. Invalid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        String rs = new String(Base64.decode(authInfo, Base64.NO_WRAP));
        JSONObject json = null;

        try {
            json = new JSONObject(rs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i(LogTag, "authInfo received");
        // optString and optBoolean give "" and false for missing keys. The uid stored below is
        // replaced by roleKey when setRoleInfo runs later.
        String uid = json.optString("uid");
        String userNickName = json.optString("showName");
        String token = json.optString("token");
        String longUid = json.optString("longUid");
        String channelUid = json.optString("channelUid");
        String registerChannelId = json.optString("registerChannelId");
        boolean isFirstLogin = json.optBoolean("isFirstLogin");
        boolean isRelated = json.optBoolean("isRelated");
        boolean isCanUpgrade = json.optBoolean("isCanUpgrade");

        GameRoleInfo.getInstance().setUid(uid);
        GameUserInfo.getInstance().setToken(token);
        GameUserInfo.getInstance().setUsername(userNickName);
        GameUserInfo.getInstance().setRelated(isRelated);
        GameUserInfo.getInstance().setUpdate(isCanUpgrade);
        GameUserInfo.getInstance().setLongUid(longUid);
        GameUserInfo.getInstance().setChannelUid(channelUid);

        // Seven fields joined with | in this order: uid, showName, token, isFirstLogin,
        // channelUid, isRelated, registerChannelId. Example: u1|n1|t0|true|c7|false|3. No escaping
        // is applied, so a value that contains | shifts every later field. longUid is stored above
        // but is not part of this string.
        return uid + "|" + userNickName + "|" + token + "|" + isFirstLogin + "|" + channelUid + "|" + String.valueOf(isRelated) + "|" + registerChannelId;
    }

    public void setChatActionCallback() {
        CALVERO.getInstance().setChatActionCallback(new ChatActionCallback() {

            @Override
            public void onChatActionChange(ChatActionType action, String extra) {
                int code = action.getValue();
                // The payload is the action's numeric value and extra joined by |, for example
                // 3|abc.
                String result = String.valueOf(action.getValue()) + "|" + extra;
                CallUnity("OnChatActionCallback", result);
            }

            @Override
            public void onRoleVolumeChanged(String roleId, String roomId, int roleOperationType, int volume) {
                // roleId is not sent. The payload is roomId|operation type|volume, for example
                // r1|1|80.
                String result = roomId + "|" + roleOperationType + "|" + volume;
                CallUnity("OnRoleVolumeChanged", result);
            }
        });

        CALVERO.getInstance().setRequestPermissionCallback((retCode, requestParam) -> {
            // Only requests tagged enableMicrophone reach Unity. Code 200 gives "true", and any
            // other code gives false followed by the code, for example false|403.
            if (requestParam.equals("enableMicrophone")) {
                if (retCode == 200) {
                    MainActivity.this.CallUnity("OnPermissionCallback", "true");
                } else {
                    MainActivity.this.CallUnity("OnPermissionCallback", "false|" + Integer.toString(retCode));
                }
            }
        });
    }

    public void CallMethod(final String methodName, final String customInfo, final String data) {
        // Generic pass-through: the reply goes to a Unity method named On plus methodName, so
        // getFoo answers to OngetFoo. It carries the text of the result object.
        CALVERO.getInstance().callMethod(methodName, customInfo, new GenericCallBack() {
            @Override
            public void onGenericCallBack(int i, String s, Object o) {
                UnityPlayer.UnitySendMessage("SDKManager", "On" + methodName, o.toString());
            }
        }, data);
    }

    public void CallMethodWithActivity(final String methodName, final String arg, final String customInfo,
                                    final boolean isMainThread) {
        // isMainThread chooses between the UI thread, through runOnUiThread, and the caller's own
        // thread. The arguments are the activity and arg in an Object array. No callback is
        // passed, so Unity gets no result.
        if (isMainThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CALVERO.getInstance().callMethod(methodName, new Object[]{MainActivity.this, arg}, null, customInfo);
                }
            });
        } else {
            CALVERO.getInstance().callMethod(methodName, new Object[]{MainActivity.this, arg}, null, customInfo);
        }
    }

    public void CallMethodWithoutActivity(final String methodName, final String arg, final String customInfo,
                                          final boolean isMainThread) {
        // Same thread choice as CallMethodWithActivity, but arg is passed on its own, without the
        // activity.
        if (isMainThread) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CALVERO.getInstance().callMethod(methodName, arg, null, customInfo);
                }
            });
        } else {
            CALVERO.getInstance().callMethod(methodName, arg, null, customInfo);
        }
    }

    //打开社区
    public void ShowCafe() {
        // Passes the activity in an Object array with empty custom info and no callback.
        CALVERO.getInstance().callMethod("showCafe", new Object[] {MainActivity.this}, null, "");
    }
}
