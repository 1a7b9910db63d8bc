/*
 * Holds the game's order id and the paying role's id, level and zone as plain strings, set and
 * read through accessors, for a payment to carry.
 */
package com.meltevia.sdk.localbeans;

/**
 * The game's side of a payment: its order id and the paying role.
 */
public class PayBean {

	private String gameOrderId;
	/**
	 * Kept as a string, not a number, and no range is checked here.
	 */
	private String level;
	private String roleId;
	private String gameZoneId;

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getGameZoneId() {
		return gameZoneId;
	}

	public void setGameZoneId(String gameZoneId) {
		this.gameZoneId = gameZoneId;
	}
}
