/*
 * The Application subclass reads the SDKBuildType.txt asset while its base context is attached. It
 * uses that asset to switch the CALVERO SDK between a test setup (environment 1, logging on) and
 * production (environment 0, logging off).
 */
package com.zaltaza.tk;

import android.content.Context;
import android.util.Log;

import com.calvero.client.api.CALVERO;
import com.calvero.client.api.PlatApplication;
import com.calvero.client.api.utils.PlatInfo;

import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends PlatApplication {
    //设置SDK环境
    private void SetEnv() throws IOException {
        String data = getTxtFromAssets("SDKBuildType.txt");
        // Only an exact match selects test; other content, such as a trailing newline or the empty
        // string left by a failed read, selects production.
        if(data.equals("Test"))
        {
            Log.i("Unity","Set INTSDK.ENV_TYPE_SANDBOX");
            CALVERO.getInstance().setEnv(1);
            PlatInfo.setDisplayLog(true);
        }
        else
        {
            Log.i("Unity","Set INTSDK.ENV_TYPE_PRODUCT");
            CALVERO.getInstance().setEnv(0);
            PlatInfo.setDisplayLog(false);
        }
    }

    private String getTxtFromAssets(String fileName) {
        String result = "";
        try {
            InputStream is = getAssets().open(fileName);
            // available() is taken as the whole asset length, and one read fills the buffer.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            result = new String(buffer, "utf8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        try {
            // Must come after the super call, because getAssets needs the attached base context;
            // this also runs before onCreate.
            SetEnv();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
