// Stand-in for Play Games v2's PlayGames entry point (Play Games v2 is not served): the clients the
// channel uses, each talking to GamesServiceStandIn. Using a client before PlayGamesSdk.initialize
// fails, as the real SDK does.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    private static void check(Activity activity) {
        if (!GamesServiceStandIn.get().isAttached()) {
            throw new IllegalStateException("PlayGamesSdk.initialize must be called first");
        }
        GamesServiceStandIn.get().attach(activity); // the activity's application is the device the service runs on
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        check(activity);
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        check(activity);
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        check(activity);
        return new PlayersClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        check(activity);
        return new GameStatsClient();
    }
}
