// Stand-in for TPNS's XGPushConfig (Tencent TPNS is not served): the push settings the SDK sets
// (vendor channel ids and keys, debug, vendor channels on/off, badge) and the device token that
// registration stores, kept in the app's SharedPreferences "tpns_standin" as the real SDK keeps it.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class XGPushConfig {
    static final String PREFS = "tpns_standin";
    static final String KEY_TOKEN = "token";

    private static final Map<String, String> vendorKeys = new HashMap<>();
    private static boolean debug;
    private static boolean otherPush;
    private static int badgeNum;

    private XGPushConfig() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The token from the last successful registration, or null before one. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    private static synchronized void put(String key, String value) {
        vendorKeys.put(key, value);
    }

    /** A vendor channel setting, as set below (e.g. "MiPushAppId"); for tests. */
    public static synchronized String getVendorSetting(String key) {
        return vendorKeys.get(key);
    }

    public static void setMiPushAppId(Context context, String value) { put("MiPushAppId", value); }
    public static void setMiPushAppKey(Context context, String value) { put("MiPushAppKey", value); }
    public static void setOppoPushAppId(Context context, String value) { put("OppoPushAppId", value); }
    public static void setOppoPushAppKey(Context context, String value) { put("OppoPushAppKey", value); }
    public static void setMzPushAppId(Context context, String value) { put("MzPushAppId", value); }
    public static void setMzPushAppKey(Context context, String value) { put("MzPushAppKey", value); }

    public static synchronized void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    public static synchronized void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static synchronized boolean isOtherPushEnabled() {
        return otherPush;
    }

    public static synchronized void resetBadgeNum(Context context) {
        badgeNum = 0;
    }

    public static synchronized int getBadgeNum() {
        return badgeNum;
    }

    static synchronized void addBadge() {
        badgeNum++;
    }
}
