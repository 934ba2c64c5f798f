/*
 * Mutable bean for game number, server, channel, hardware, phone-info and IP values. Every String
 * field starts as an empty string and gameId starts as 0, so a new instance returns no nulls until
 * a setter is given null. KKUUApiManager reads getGameId from the copy kept by KKUULocalSaveHelper
 * and sends it as game_id in login and guest requests.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.entity;

public class KKUUGameParams {

    /** 游戏编号*/
    private int gameId= 0;
    /** 游戏服务器*/
    private String serverId = "";

    /**渠道编号*/
    private String jyChannelId = "";
    /**硬件编号*/
    private String jyHardwareId = "";
    /**手机信息*/
    private String jyPhoneInfo = "";
    /** 当前 IP 地址 */
    private String ipAddress = "";

    public int getGameId() {
        return gameId;
    }

    /**
     * No range check; 0 stays in place until a real number is set.
     */
    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getJyChannelId() {
        return jyChannelId;
    }

    public void setJyChannelId(String jyChannelId) {
        this.jyChannelId = jyChannelId;
    }

    public String getJyHardwareId() {
        return jyHardwareId;
    }

    public void setJyHardwareId(String jyHardwareId) {
        this.jyHardwareId = jyHardwareId;
    }

    public String getJyPhoneInfo() {
        return jyPhoneInfo;
    }

    public void setJyPhoneInfo(String jyPhoneInfo) {
        this.jyPhoneInfo = jyPhoneInfo;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
