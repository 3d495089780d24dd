// Stand-in for ThinkingData's ThinkingAnalyticsSDK (ThinkingData is not served): one instance per
// app id; a distinct id made once per install and kept in SharedPreferences, the logged-in account
// id, and the third-party sharing types switched on (a bit set of the types passed in).
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This stub only keeps the ids and sharing flags in memory and SharedPreferences and reports
 * nothing, while ThinkingData's SDK sends tracked events to the server URL given to
 * sharedInstance; here serverUrl is only handed back by getServerUrl.
 */
public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final Context appContext;
    private final String appId;
    private final String serverUrl;
    private final SharedPreferences prefs;
    private String distinctId;
    private String accountId;
    private int thirdPartySharing;

    private ThinkingAnalyticsSDK(Context context, String appId, String serverUrl) {
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.prefs = context.getApplicationContext().getSharedPreferences("ta_standin_" + appId, Context.MODE_PRIVATE);
        String stored = prefs.getString("distinctId", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString("distinctId", stored).apply();
        }
        this.distinctId = stored;
        this.accountId = prefs.getString("accountId", null);
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return null;
        }
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null || sdk.appContext != context.getApplicationContext()) {
            sdk = new ThinkingAnalyticsSDK(context, appId, serverUrl);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public synchronized void login(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        this.accountId = accountId;
        prefs.edit().putString("accountId", accountId).apply();
    }

    public synchronized String getLoginId() {
        return accountId;
    }

    public synchronized void enableThirdPartySharing(int types) {
        thirdPartySharing |= types;
    }

    public synchronized int getThirdPartySharing() {
        return thirdPartySharing;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
