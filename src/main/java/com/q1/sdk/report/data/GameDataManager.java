package com.q1.sdk.report.data;

import com.q1.sdk.common.livedata.BusForeverConstant;
import com.q1.sdk.common.livedata.LiveDataBus;

/**
 * The role the game is playing, as the game sets it; "" and 0 until then.
 */
public class GameDataManager {

    private static final GameDataManager INSTANCE = new GameDataManager();

    private volatile String gameUserId = "";
    private volatile int serverId;
    private volatile String serverName = "";
    private volatile String roleId = "";
    private volatile String roleName = "";
    private volatile String roleLevel = "";
    private volatile String vipLevel = "";

    public static GameDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * The game calls this once the player is in with a role (and again when it changes); observers
     * of BusForeverConstant.User.roleLogin hear of it.
     */
    public void setRoleInfo(String gameUserId, int serverId, String serverName, String roleId, String roleName,
                            String roleLevel, String vipLevel) {
        this.gameUserId = gameUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        LiveDataBus.get().with(BusForeverConstant.User.roleLogin, Boolean.class).postValue(true);
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}
