/*
 * Static helpers read bundled assets through one AssetManager, taken from the Unity current
 * activity when the class loads. They report whether an asset opens as a descriptor, its length,
 * or its full bytes. Each method closes its descriptor or stream in finally, and a close failure
 * there propagates to the caller.
 */
package com.zaltaza.utils;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileHelper {
    /**
     * This runs at class initialization, so the activity must exist before any method here is
     * first used.
     */
    public static AssetManager assetManager = UnityPlayer.currentActivity.getAssets();

    public static boolean checkFileExists(String fileName) throws Exception {
        AssetFileDescriptor assetFileDescriptor = null;
        boolean result = false;
        try {
            assetFileDescriptor = assetManager.openFd(fileName);
            // A missing asset goes to the FileNotFoundException branch silently and leaves result
            // false.
            result = assetFileDescriptor != null;
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Log.e("FileHelper", "exception when checkFileExists", e);
        } finally {
            if(assetFileDescriptor != null) assetFileDescriptor.close();
        }
        return result;
    }

    public static long getFileSize(String fileName) throws Exception {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = assetManager.openFd(fileName);
            // finally still closes the descriptor after the length is taken and before the method
            // returns.
            return assetFileDescriptor.getLength();
        } catch (Exception e) {
            Log.e("getFileSize", "exception when getFileSize", e);
        } finally {
            if(assetFileDescriptor != null) assetFileDescriptor.close();
        }
        // Reached only when opening or reading the length failed.
        return -1;
    }

    public static byte[] readFileBytes(String fileName) throws Exception {
        InputStream inputStream = null;
        byte[] bytes = null;
        try {
            inputStream = assetManager.open(fileName);
            if(inputStream == null) return bytes;
            // available() is used as the full size, and a single read fills the array.
            bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
        } catch (FileNotFoundException e) {
            // A missing asset returns null like other failures, but without logging.
            return null;
        } catch (Exception e) {
            Log.e("FileHelper", "exception when readFileBytes", e);
            return null;
        } finally {
            if(inputStream != null) inputStream.close();
        }
        return bytes;
    }

}
