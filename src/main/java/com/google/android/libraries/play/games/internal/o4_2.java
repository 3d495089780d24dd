package com.google.android.libraries.play.games.internal;

import android.content.Context;

public interface o4_2 {
    /**
     * Builds an l4_2 from the context, name, client info, time and tag. Fixed values take the
     * place of the scopes, version and enabled arguments.
     */
    static l4_2 a(Context context, String scopes, String name, zzdi clientInfo, long time, String version, String tag, boolean enabled) {
        return new l4_2(context, "oauth2:https://www.googleapis.com/auth/googleplay", name, clientInfo, time, "1.1.1-beta", tag, true);
    }

    void zza();

    void b(byte[] data, sn message);
}
