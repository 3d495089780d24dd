// Stand-in for the Google Play Games v2 service side (Play Games v2 is not served). It is the
// device's Play Games service that the stand-in clients talk to: it keeps the signed-in player,
// each achievement's state and steps for that player, and the recorded game events.
// The player is the device's Google account (AccountManager, type "com.google"), signed in
// automatically as Play Games v2 does; with no such account nobody can sign in.
// The achievements are the game's Play Console definitions, read from the app asset
// play_games_achievements.json: [{"id","name","type":"standard"|"incremental","totalSteps","hidden"}];
// tests may add more with defineAchievement.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GamesServiceStandIn {
    /** Status codes the service answers with. */
    public static final int ACHIEVEMENT_UNKNOWN = 3001;
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final String CATALOG_ASSET = "play_games_achievements.json";

    private static final GamesServiceStandIn INSTANCE = new GamesServiceStandIn();

    private Context appContext;
    private boolean catalogLoaded;
    private final Map<String, Definition> catalog = new LinkedHashMap<>();
    /** player id -> achievement id -> progress */
    private final Map<String, Map<String, Progress>> progress = new HashMap<>();
    private PlayerEntity signedInPlayer;
    private final List<PlayerGameEvent> recordedEvents = new ArrayList<>();
    private final List<PlayerGameEvent> uploadedEvents = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GamesServiceStandIn() {
    }

    public static GamesServiceStandIn get() {
        return INSTANCE;
    }

    static final class Definition {
        final String id;
        final String name;
        final int type;
        final int totalSteps;
        final boolean hidden;

        Definition(String id, String name, int type, int totalSteps, boolean hidden) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.totalSteps = totalSteps;
            this.hidden = hidden;
        }
    }

    static final class Progress {
        int state;
        int currentSteps;
        long lastUpdated = -1;
    }

    /** A different application (a new device under test) starts from a fresh service. */
    synchronized void attach(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Progress, the player and the events live only in memory and are dropped when another
        // application attaches. Play Games keeps achievement progress on Google's servers, where
        // it outlasts the app process and reinstalls.
        if (appContext != app) {
            appContext = app;
            catalogLoaded = false;
            catalog.clear();
            progress.clear();
            signedInPlayer = null;
            recordedEvents.clear();
            uploadedEvents.clear();
        }
        loadCatalog();
    }

    synchronized boolean isAttached() {
        return appContext != null;
    }

    /** A Play Console definition added by a test (type Achievement.TYPE_STANDARD or TYPE_INCREMENTAL). */
    public synchronized void defineAchievement(String id, String name, int type, int totalSteps, boolean hidden) {
        catalog.put(id, new Definition(id, name, type, type == Achievement.TYPE_INCREMENTAL ? totalSteps : 0, hidden));
    }

    private void loadCatalog() {
        if (catalogLoaded || appContext == null) {
            return;
        }
        catalogLoaded = true;
        try (InputStream in = appContext.getAssets().open(CATALOG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONArray items = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                boolean incremental = "incremental".equalsIgnoreCase(o.optString("type"));
                String id = o.getString("id");
                if (!catalog.containsKey(id)) {
                    catalog.put(id, new Definition(id, o.optString("name", id),
                            incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                            incremental ? o.optInt("totalSteps", 1) : 0, o.optBoolean("hidden", false)));
                }
            }
        } catch (Exception e) {
            System.out.println("[PlayGames stand-in] no achievement definitions: " + e);
        }
    }

    // ---- sign-in ----

    /** Signs in the device's Google account, if there is one; keeps the player signed in. */
    synchronized PlayerEntity signInDeviceAccount() {
        if (appContext == null) {
            return null;
        }
        Account[] accounts = AccountManager.get(appContext).getAccountsByType("com.google");
        if (accounts == null || accounts.length == 0) {
            signedInPlayer = null;
            return null;
        }
        Account account = accounts[0];
        if (signedInPlayer == null || !account.name.equals(signedInPlayer.accountName)) {
            // The player id comes from a hash of the account name, so one account gets the same id
            // on every run. Play Games assigns player ids on its own servers.
            String playerId = "g" + Long.toString(
                    UUID.nameUUIDFromBytes(account.name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
            int at = account.name.indexOf('@');
            String displayName = at > 0 ? account.name.substring(0, at) : account.name;
            signedInPlayer = new PlayerEntity(account.name, playerId, displayName);
        }
        return signedInPlayer;
    }

    public synchronized PlayerEntity getSignedInPlayer() {
        return signedInPlayer;
    }

    synchronized String newServerAuthCode() {
        // The code is random bytes from a local generator. Unlike a code that Google issues, it
        // cannot be exchanged for tokens with Google.
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("4/");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- achievements ----

    private Map<String, Progress> progressOf(PlayerEntity player) {
        Map<String, Progress> map = progress.get(player.getPlayerId());
        if (map == null) {
            map = new HashMap<>();
            progress.put(player.getPlayerId(), map);
        }
        return map;
    }

    private Progress progressOf(PlayerEntity player, Definition def) {
        Map<String, Progress> map = progressOf(player);
        Progress p = map.get(def.id);
        if (p == null) {
            p = new Progress();
            p.state = def.hidden ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED;
            map.put(def.id, p);
        }
        return p;
    }

    private Definition require(String id) throws ApiException {
        Definition def = catalog.get(id);
        if (def == null) {
            throw new ApiException(new Status(ACHIEVEMENT_UNKNOWN, "Achievement ID not recognized: " + id));
        }
        return def;
    }

    private PlayerEntity requireSignedIn() throws ApiException {
        if (signedInPlayer == null) {
            throw new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Player is not signed in"));
        }
        return signedInPlayer;
    }

    synchronized void unlock(String id) throws ApiException {
        PlayerEntity player = requireSignedIn();
        Definition def = require(id);
        Progress p = progressOf(player, def);
        if (p.state != Achievement.STATE_UNLOCKED) {
            p.state = Achievement.STATE_UNLOCKED;
            if (def.type == Achievement.TYPE_INCREMENTAL) {
                p.currentSteps = def.totalSteps;
            }
            p.lastUpdated = System.currentTimeMillis();
        }
    }

    synchronized void reveal(String id) throws ApiException {
        PlayerEntity player = requireSignedIn();
        Progress p = progressOf(player, require(id));
        if (p.state == Achievement.STATE_HIDDEN) {
            p.state = Achievement.STATE_REVEALED;
            p.lastUpdated = System.currentTimeMillis();
        }
    }

    /** Adds steps (increment) or raises the steps to at least the given count (setSteps); true when this call unlocked it. */
    synchronized boolean steps(String id, int steps, boolean increment) throws ApiException {
        PlayerEntity player = requireSignedIn();
        Definition def = require(id);
        if (def.type != Achievement.TYPE_INCREMENTAL) {
            throw new ApiException(new Status(ACHIEVEMENT_NOT_INCREMENTAL, "Achievement is not incremental: " + id));
        }
        Progress p = progressOf(player, def);
        if (p.state == Achievement.STATE_UNLOCKED) {
            return false;
        }
        int target = increment ? p.currentSteps + steps : Math.max(p.currentSteps, steps);
        target = Math.min(target, def.totalSteps);
        if (target == p.currentSteps) {
            return false;
        }
        p.currentSteps = target;
        p.lastUpdated = System.currentTimeMillis();
        if (p.state == Achievement.STATE_HIDDEN) {
            p.state = Achievement.STATE_REVEALED;
        }
        if (p.currentSteps >= def.totalSteps) {
            p.state = Achievement.STATE_UNLOCKED;
            return true;
        }
        return false;
    }

    synchronized List<Achievement> snapshot() throws ApiException {
        PlayerEntity player = requireSignedIn();
        List<Achievement> list = new ArrayList<>();
        for (Definition def : catalog.values()) {
            Progress p = progressOf(player, def);
            list.add(new AchievementEntity(def.id, def.name, def.type, p.state, p.lastUpdated,
                    p.currentSteps, def.totalSteps));
        }
        return list;
    }

    // ---- game events ----

    synchronized void record(PlayerGameEvent event) throws ApiException {
        requireSignedIn();
        recordedEvents.add(event);
    }

    synchronized int upload() {
        // Upload only moves the kept events into uploadedEvents and returns their count. Nothing
        // goes over the network, as it would with Play Games.
        int n = recordedEvents.size();
        uploadedEvents.addAll(recordedEvents);
        recordedEvents.clear();
        return n;
    }

    /** Events recorded and not yet uploaded. */
    public synchronized List<PlayerGameEvent> getRecordedEvents() {
        return new ArrayList<>(recordedEvents);
    }

    /** Events handed to the upload. */
    public synchronized List<PlayerGameEvent> getUploadedEvents() {
        return new ArrayList<>(uploadedEvents);
    }

    // ---- tasks ----

    interface Call<T> {
        T run() throws Exception;
    }

    /** Runs the call as the service would (answer posted back to the main thread, as an IPC reply). */
    <T> Task<T> answer(final Call<T> call) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(call.run());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
