// Stand-in for the Play Games game-stats client the channel calls (Play Games v2 is not served):
// recordEvent keeps the event for the signed-in player, requestEventsUpload hands the kept events
// to the upload (GamesServiceStandIn.getUploadedEvents).
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;

public final class GameStatsClient {
    GameStatsClient() {
    }

    public Task<Void> recordEvent(final PlayerGameEvent event) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> {
            service.record(event);
            return null;
        });
    }

    public Task<Integer> requestEventsUpload() {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(service::upload);
    }
}
