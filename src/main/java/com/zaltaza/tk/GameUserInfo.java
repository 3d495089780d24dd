/*
 * getInstance always returns the same eagerly created object, and each setter overwrites its field
 * in place, so every reader sees the last value written, whoever wrote it.
 */
package com.zaltaza.tk;

/**
 * The logged-in user as the last login success reported it.
 */
public class GameUserInfo {
    private static final GameUserInfo instance = new GameUserInfo();

    /**
     * The strings start empty rather than null, so reads before the first login give empty text;
     * the two flags start false.
     */
    private String token = "";
    private String username = "";
    private boolean related;
    private boolean update;
    private String longUid = "";
    private String channelUid = "";

    public static GameUserInfo getInstance() {
        return instance;
    }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public boolean isRelated() { return related; }
    public void setRelated(boolean related) { this.related = related; }
    public boolean isUpdate() { return update; }
    public void setUpdate(boolean update) { this.update = update; }
    public String getLongUid() { return longUid; }
    public void setLongUid(String longUid) { this.longUid = longUid; }
    public String getChannelUid() { return channelUid; }
    public void setChannelUid(String channelUid) { this.channelUid = channelUid; }
}
