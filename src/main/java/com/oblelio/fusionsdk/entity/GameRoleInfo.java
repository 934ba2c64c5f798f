/*
 * Role snapshot from the game. Each order that callCreateOrder sends carries roleID, roleName,
 * serverID and serverName, but it does not read dataType or roleLevel.
 */
package com.oblelio.fusionsdk.entity;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {

    /**
     * 提交类型：1 进入游戏，2 创建角色，3 角色升级
     */
    private int dataType;
    private String roleID;
    private String roleName;
    private int roleLevel;
    /**
     * An int, so server_id goes out as a JSON number while role_id goes out as text.
     */
    private int serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
