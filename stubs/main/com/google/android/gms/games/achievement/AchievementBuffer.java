// Stand-in for Play Games v2's AchievementBuffer (Play Games v2 is not served): a snapshot of the
// player's achievements; reading after release() fails, as with the real buffer.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Achievement get(int position) {
        if (items == null) {
            throw new IllegalStateException("buffer released");
        }
        return items.get(position);
    }

    public void release() {
        items = null;
    }
}
