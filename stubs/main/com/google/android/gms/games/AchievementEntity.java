// Stand-in for Play Games v2's achievement data (Play Games v2 is not served): one achievement as
// read for the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;

final class AchievementEntity implements Achievement {
    private final String id;
    private final String name;
    private final int type;
    private final int state;
    private final long lastUpdated;
    private final int currentSteps;
    private final int totalSteps;

    AchievementEntity(String id, String name, int type, int state, long lastUpdated, int currentSteps, int totalSteps) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
        this.lastUpdated = lastUpdated;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    @Override public String getAchievementId() { return id; }
    @Override public String getName() { return name; }
    @Override public int getType() { return type; }
    @Override public int getState() { return state; }
    @Override public long getLastUpdatedTimestamp() { return lastUpdated; }

    @Override
    public int getCurrentSteps() {
        if (type != TYPE_INCREMENTAL) {
            throw new IllegalStateException("Achievement is not incremental");
        }
        return currentSteps;
    }

    @Override
    public int getTotalSteps() {
        if (type != TYPE_INCREMENTAL) {
            throw new IllegalStateException("Achievement is not incremental");
        }
        return totalSteps;
    }
}
