// Stand-in for Play Games v2's PlayGamesSdk (Play Games v2 is not served): initialize attaches the
// app to the device's Play Games service stand-in.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        GamesServiceStandIn.get().attach(context);
    }
}
