/*
 * Holds the logged-in user's integer id, fixed at construction.
 */
package com.meltevia.sdk.localbeans;

/**
 * The user that the SDK server logged in.
 */
public class UserInfo {

	private final int userId;

	public UserInfo(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}
}
