/*
 * Bean for one account record: game number, account name, the password value and the last login
 * time. No field has an initializer, so the String getters return null and getGameId returns 0
 * until they are set.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.entity;

public class KkuuAccountInfo {

	/** 游戏编号 */
	private int gameId;
	/** 账号 */
	private String account;
	/** 加密的密码 */
	private String aesPwd;
	/** 最后一次登录时间 */
	private String lastLoginTime;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAesPwd() {
		return aesPwd;
	}

	public void setAesPwd(String aesPwd) {
		this.aesPwd = aesPwd;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * Kept as a raw string; no date format is enforced here.
	 */
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

}
