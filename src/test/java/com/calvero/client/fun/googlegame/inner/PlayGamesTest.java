/*
 * Checks the Play Games calls through the googlegame channel, reading each answer from the last
 * OnGooglePlayGamesCallback message. With no account, calls answer PGS_NOT_AUTHENTICATED. With an
 * account, they cover unlocking, incrementing, setting and revealing achievements, loading them,
 * the player and events. A second test takes googlegame out of the loader's channel map and
 * expects code 300. The map is restored in finally.
 */
package com.calvero.client.fun.googlegame.inner;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.games.GamesServiceStandIn;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import sdk.loader.SdkLoader;
import stubs.runner.Host;

/** Play Games achievements, player and events through the googlegame channel. */
public class PlayGamesTest extends Host {
    /**
     * Every check reads the newest answer, so it must come right after the call it tests.
     */
    private JSONObject last() throws Exception {
        return new JSONObject(player.lastMessage("OnGooglePlayGamesCallback"));
    }

    @Test
    public void achievementsPlayerAndEvents() throws Exception {
        player.start();
        player.call("UnlockAchievement", "ach_first_victory");
        assertEquals("PGS_NOT_AUTHENTICATED", last().getString("message"));

        player.account("someone@gmail.com");
        // The same unlock, after an account is added, now answers 200.
        player.call("UnlockAchievement", "ach_first_victory");
        assertEquals(200, last().getInt("code"));
        player.call("IncrementAchievement", "ach_collector", 2);
        player.call("IncrementAchievement", "ach_collector", 2);
        player.call("LoadAchievements", "ach_collector", false);
        // Two increments of 2 give currentSteps 4 in the first loaded entry.
        assertEquals(4, new JSONArray(last().getString("result")).getJSONObject(0).getInt("currentSteps"));
        player.call("SetAchievementSteps", "ach_collector", 7);
        player.call("RevealAchievement", "ach_secret_room");
        // An empty id loads every achievement, expected in the order unlocked, collector,
        // revealed.
        player.call("LoadAchievements", "", true);
        JSONArray all = new JSONArray(last().getString("result"));
        assertEquals(0, all.getJSONObject(0).getInt("state")); // unlocked
        // SetAchievementSteps sets 7 outright rather than adding to the earlier 4, which would
        // give 11.
        assertEquals(7, all.getJSONObject(1).getInt("currentSteps"));
        assertEquals(1, all.getJSONObject(2).getInt("state")); // revealed

        player.call("GetGooglePlayGamesPlayer");
        // The display name is the account's part before the @.
        assertEquals("someone", new JSONObject(last().getString("result")).getString("displayName"));
        player.call("ReportGooglePlayGamesEvent", "evt_1", "{\"count\":3}");
        assertEquals(200, last().getInt("code"));
        // The event may sit in either the uploaded or the recorded list, so both are joined before
        // the first is checked.
        List<PlayerGameEvent> events = GamesServiceStandIn.get().getUploadedEvents();
        events.addAll(GamesServiceStandIn.get().getRecordedEvents());
        assertEquals("evt_1", events.get(0).getName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void withoutTheGooglegameChannelCallsAnswer300() throws Exception {
        player.start();
        // a build whose HwFunChannels lacks googlegame
        Map<String, Object> channels = (Map<String, Object>) (Map<?, ?>) SdkLoader.INSTANCE.getFunChannels();
        Object channel = channels.remove("googlegame");
        try {
            player.account("someone@gmail.com");
            player.call("UnlockAchievement", "ach_first_victory");
            // An account is present, so 300 comes only from the missing channel.
            assertEquals(300, last().getInt("code"));
            assertEquals("GOOGLE_PLAY_GAMES_UNAVAILABLE", last().getString("message"));
        } finally {
            channels.put("googlegame", channel);
        }
    }
}
