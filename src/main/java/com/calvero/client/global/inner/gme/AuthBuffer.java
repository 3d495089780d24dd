package com.calvero.client.global.inner.gme;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the GME app id, app key and the player's open id (the role id) set after Init, and makes the
 * auth buffers the engine asks for: a room's (real-time voice) or "" (voice messages).
 * Buffer: "appId|openId|roomId|expire|" + Base64(HMAC-SHA256(appKey, "appId|openId|roomId|expire")).
 */
public final class AuthBuffer {
    private static final AuthBuffer INSTANCE = new AuthBuffer();
    private static final long VALID_SECONDS = 3600;

    private String appId;
    private String appKey;
    private String openId;

    private AuthBuffer() {
    }

    public static AuthBuffer getInstance() {
        return INSTANCE;
    }

    public synchronized void setAuth(String appId, String appKey, String openId) {
        this.appId = appId;
        this.appKey = appKey;
        this.openId = openId;
    }

    /**
     * The auth buffer for a room, or null before setAuth(appId, appKey, openId).
     */
    public synchronized byte[] make(String roomId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(openId)) {
            return null;
        }
        long expire = System.currentTimeMillis() / 1000 + VALID_SECONDS;
        String payload = appId + "|" + openId + "|" + (roomId == null ? "" : roomId) + "|" + expire;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            return (payload + "|" + Base64.encodeToString(sig, Base64.NO_WRAP)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
