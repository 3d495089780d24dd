/*
 * Static helpers, called from Unity through the player's current activity, read process memory,
 * free external storage and the display's physical resolution, drive the vibrator, and open a QQ
 * group-join link. The vibrator and window manager are looked up on first use and cached in static
 * fields, so the activity must exist by the first call. Resolution is written into one shared
 * array that every call returns.
 */
package com.zaltaza.tk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;

public class AndroidUtils  {
    private static Vibrator mVibrator;

	public static  int GetPssMemory(){
		Debug.MemoryInfo mInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mInfo);
		// Total proportional set size of the process, which Android reports in kilobytes.
		return mInfo.getTotalPss();
	}
    public static void  StartVibrate(long pattern)
    {
        if (mVibrator==null){
        	mVibrator = (Vibrator)UnityPlayer.currentActivity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        }
        // Vibrates once for the given number of milliseconds.
        mVibrator.vibrate(pattern);
	}

	public static void StopVibrate()
    {
		if (mVibrator==null){
			mVibrator = (Vibrator)UnityPlayer.currentActivity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		}
        mVibrator.cancel();
	}

	public static int getAvailableDiskSpace() {
		// Stays -1 when the storage lookup throws.
		int size = -1;
		try {
			StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			long blockSize = statfs.getBlockSizeLong();// 文件系统中每个存储区域的大小
            long availableBlocksLong = statfs.getAvailableBlocksLong();// 可供程序使用的存储区域
            // BigInteger keeps the block product from overflowing a long, and dividing by
            // 1024*1024 gives mebibytes: 250000 blocks of 4096 bytes give 976, with the remainder
            // truncated.
            size = (int) BigInteger.valueOf(availableBlocksLong)
					.multiply(BigInteger.valueOf(blockSize))
					.divide(BigInteger.valueOf(1024 * 1024))
					.intValue();
		} catch (Throwable e) {

		}
		return size;
	}

	static WindowManager windowManager;
	/**
	 * Every caller gets this same array; a failed lookup leaves {0,0} or the previous reading in
	 * it.
	 */
	static int[] resolution={0,0};
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static int[] getResolution() {
		try {
			if (windowManager==null)
				windowManager=(WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
			resolution[0]=windowManager.getDefaultDisplay().getMode().getPhysicalWidth();
			resolution[1]=windowManager.getDefaultDisplay().getMode().getPhysicalHeight();
		}catch (Exception e){
			e.printStackTrace();
		}
		return resolution;
	}
	//****************************************群号************************************
	public static boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		// The group key is appended to a web address that is already URL-encoded, carried inside a
		// QQ scheme URI.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			UnityPlayer.currentActivity.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
