/*
 * Static wrappers let Unity code drive Tencent Bugly crash reporting, and each passes the current
 * Unity activity as the context. InitCrashReport builds a UserStrategy from the version, the
 * channel and any ANR-trace flag stored earlier by SetEnableCatchAnrTrace. That flag therefore
 * only reaches Bugly when the setter runs before initialization. The other methods forward user,
 * device and scene metadata, or a custom exception, straight to CrashReport.
 */
package com.zaltaza.tk;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

public class BuglyCrashReportUtil {
	// ANR trace setting requested before init; applied to the strategy at init.
	private static Boolean enableCatchAnrTrace;

	/**
	 * 初始化日志上传bugly
	 * 
	 * @param appID
	 *            appID
	 * @param configChannel
	 *            渠道号
	 * @param configVersion
	 *            游戏内部运营版本号
	 * @param showLog
	 *            是否显示bugly内部log
	 */
	public static void InitCrashReport(final String appID, final String configChannel, final String configVersion, final boolean showLog) {
		CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(UnityPlayer.currentActivity);
		userStrategy.setAppVersion(configVersion);
		userStrategy.setAppChannel(configChannel);
		// Null means the flag was never set, so the SDK keeps its own ANR default.
		if (enableCatchAnrTrace != null) {
			userStrategy.setEnableCatchAnrTrace(enableCatchAnrTrace);
		}
		CrashReport.initCrashReport(UnityPlayer.currentActivity, appID, showLog,userStrategy); // 初始化SDK
	}

	/**
	 * 
	 * @param exceptionName :发生异常的代码名称 自己定义
	 * @param reason :发生异常的具体信息
	 * @param stackTrace :堆栈
	 */
	public static void PostException(final String exceptionName, final String reason, final String stackTrace) {                          
		// Every report is sent with the fixed category value 4 and a null extra-data map.
		CrashReport.postException(4, exceptionName, reason, stackTrace, null);  //bugly会将这条error上报云端
	}

	public static void PutUserData(final String key, final String value) {
		CrashReport.putUserData(UnityPlayer.currentActivity, key, value);
	}

	/**
	 * 
	 * @param enableAllthread 是否启用所有线程
	 * @param enableAnrThread 是否启用Anr线程
	 */
	public static void SetAllThreadStackEnable(final boolean enableAllthread, final boolean enableAnrThread) {
		CrashReport.setAllThreadStackEnable(UnityPlayer.currentActivity, enableAllthread, enableAnrThread);
	}

	public static void SetDeviceId(final String deviceid) {
		CrashReport.setDeviceId(UnityPlayer.currentActivity, deviceid);
	}

	public static void SetDeviceModel(final String deviceModel) {
		CrashReport.setDeviceModel(UnityPlayer.currentActivity, deviceModel);
	}

	public static void SetEnableCatchAnrTrace(final boolean enbale) {
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(UnityPlayer.currentActivity);
		strategy.setEnableCatchAnrTrace(enbale);
		// The flag is kept here so that a later InitCrashReport can apply it to the strategy it
		// builds.
		enableCatchAnrTrace = enbale;
	}

	public static void SetUserId(final String userId) {
		CrashReport.setUserId(UnityPlayer.currentActivity, userId);
	}

	public static void SetUserSceneTag(final int sceneTag) {
		CrashReport.setUserSceneTag(UnityPlayer.currentActivity, sceneTag);
	}
}
