// Stand-in for Play Games v2's PlayersClient (Play Games v2 is not served).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * A final class here; in Play Games v2 PlayersClient is an interface.
 */
public final class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> {
            Player player = service.getSignedInPlayer();
            if (player == null) {
                throw new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Player is not signed in"));
            }
            return player;
        });
    }
}
