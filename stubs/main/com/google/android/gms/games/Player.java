// Stand-in for Play Games v2's Player (Play Games v2 is not served): the members the channel reads.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    Uri getIconImageUri();
}
