/*
 * Records start and end wall-clock times for SDK events in one process-wide map keyed by event id.
 * Each entry is a JSONObject holding a session id created once when the class loads, plus "start"
 * and "end" millisecond values. The static block pre-fills an entry for every PlatAPI value. The
 * string overloads create entries for other ids when first seen. The PlatAPI overloads log the
 * event and delegate to the string versions.
 */
package com.calvero.client.inner;

import android.text.TextUtils;

import com.calvero.common.utils.NtLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchDog {

    /**
     * Generated once per class load, so every event recorded in this process shares the same
     * sessionId.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static final Map<String, JSONObject> EVENT_MAP = new ConcurrentHashMap<>();

    static {
        try {
            PlatAPI[] values = PlatAPI.values();
            for (PlatAPI api : values) {
                // JSONObject.put declares JSONException, which is why the whole loop sits inside
                // the try.
                EVENT_MAP.put(api.eventId, new JSONObject().put("sessionId", SESSION_ID));
            }
        } catch (JSONException e) {
            NtLog.error("error in init sdk watch dog", e);
        }
    }

    private WatchDog() {
    }

    public static void onStart(String eventId) {
        try {
            JSONObject kvMap = EVENT_MAP.get(eventId);
            if (kvMap == null) {
                kvMap = new JSONObject().put("sessionId", SESSION_ID);
                EVENT_MAP.put(eventId, kvMap);
            }
            // A later onStart for the same id overwrites the earlier start; only the latest value
            // is kept.
            kvMap.put("start", System.currentTimeMillis());
        } catch (Exception ex) {
            NtLog.error("error in sdk api watch start", ex);
        }
    }


    /**
     * Turns a stored timestamp string into millis: "1700" gives 1700, null or "" gives 0, and
     * "abc" is logged and also gives 0.
     */
    private static long convertTs(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            NtLog.error("sdk api watch parse ts", ex);
            return 0;
        }
    }

    public static void onEnd(String eventId) {
        try {
            JSONObject kvMap = EVENT_MAP.get(eventId);
            if (kvMap == null) {
                kvMap = new JSONObject().put("sessionId", SESSION_ID);
                EVENT_MAP.put(eventId, kvMap);
            }
            kvMap.put("end", System.currentTimeMillis());
        } catch (Exception ex) {
            NtLog.error("error in sdk api watch over", ex);
        }
        // This sits outside the try, so the map size is logged even when storing the end time
        // failed.
        NtLog.error("sdk api watch cache map size:" + EVENT_MAP.size());
    }

    public static void onStart(PlatAPI event) {
        NtLog.error("sdk api watch start:" + event.toString());
        onStart((event.eventId));
    }

    public static void onEnd(PlatAPI event) {
        NtLog.error("sdk api watch end:" + event.toString());
        onEnd(event.eventId);
    }

    public enum PlatAPI {
        Splash("ntapi/splash"),
        LOAD("ntapi/load"),
        ApplicationAttachBaseContext("ntapi/appattach"),
        ApplicationCreate("ntapi/appcreate"),
        ApplicationTerminate("ntapi/appterminate"),
        OnCreate("ntapi/oncreate"),
        OnStart("ntapi/onstart"),
        OnResume("ntapi/onresume"),
        LOGIN("ntapi/login"),
        PAY("ntapi/pay");

        /**
         * The key used in EVENT_MAP, for example "ntapi/login" for LOGIN.
         */
        private String eventId;

        PlatAPI(String s) {
            eventId = s;
        }
    }
}
