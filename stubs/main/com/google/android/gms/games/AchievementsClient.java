// Stand-in for Play Games v2's AchievementsClient (Play Games v2 is not served): each call changes
// or reads the signed-in player's achievements kept by GamesServiceStandIn.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public Task<Void> unlockImmediate(final String id) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> {
            service.unlock(id);
            return null;
        });
    }

    public Task<Void> revealImmediate(final String id) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> {
            service.reveal(id);
            return null;
        });
    }

    /** Result: whether this call unlocked the achievement. */
    public Task<Boolean> incrementImmediate(final String id, final int numSteps) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> service.steps(id, numSteps, true));
    }

    /** Raises the steps to at least numSteps. Result: whether this call unlocked the achievement. */
    public Task<Boolean> setStepsImmediate(final String id, final int numSteps) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> service.steps(id, numSteps, false));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(final boolean forceReload) {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> new AnnotatedData<>(new AchievementBuffer(service.snapshot()), false));
    }

    public Task<Intent> getAchievementsIntent() {
        final GamesServiceStandIn service = GamesServiceStandIn.get();
        return service.answer(() -> {
            service.snapshot();
            return new Intent(ACTION_SHOW_ACHIEVEMENTS)
                    .putExtra("playerId", service.getSignedInPlayer().getPlayerId());
        });
    }
}
