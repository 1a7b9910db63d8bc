/*
 * Holds one string with a plain getter and setter, and is Serializable, so it fits
 * SendBroadResver's result extra.
 */
package com.garlelio.parameters;

import java.io.Serializable;

/**
 * An invite that was sent, with its platform ("1" for Facebook).
 */
public class InvitesResult implements Serializable {

	private String platform;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
