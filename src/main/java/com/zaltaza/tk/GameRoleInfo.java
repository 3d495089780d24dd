package com.zaltaza.tk;

import com.calvero.client.api.entity.RoleInfo;

/**
 * The game's current role: one instance that setRoleInfo fills and the SDK calls read.
 */
public class GameRoleInfo extends RoleInfo {
    private static final GameRoleInfo instance = new GameRoleInfo();

    public static GameRoleInfo getInstance() {
        return instance;
    }
}
