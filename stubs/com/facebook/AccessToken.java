// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook;

/**
 * The logged-in user's token, carrying the profile that the login screen answered.
 */
public final class AccessToken {

	private static AccessToken current;
	private final String userId;
	private final String name;
	private final String email;

	/**
	 * Facebook's own AccessToken constructor takes a token string, an app id and a user id
	 * instead.
	 */
	public AccessToken(String userId, String name, String email) {
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}

	String field(String field) {
		return field.equals("id") ? userId : field.equals("name") ? name : field.equals("email") ? email : null;
	}
}
