// Stand-in for Play Games v2's player data (Play Games v2 is not served): the signed-in player.
package com.google.android.gms.games;

import android.net.Uri;

public final class PlayerEntity implements Player {
    final String accountName;
    private final String playerId;
    private final String displayName;

    PlayerEntity(String accountName, String playerId, String displayName) {
        this.accountName = accountName;
        this.playerId = playerId;
        this.displayName = displayName;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getIconImageUri() {
        return null;
    }

    @Override
    public String toString() {
        return "Player{" + playerId + ", " + displayName + "}";
    }
}
