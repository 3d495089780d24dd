// Stand-in for Play Games v2's Achievement (Play Games v2 is not served): the constants and the
// getters the channel reads.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    int getType();

    int getState();

    long getLastUpdatedTimestamp();

    int getCurrentSteps();

    int getTotalSteps();
}
