/*
 * Input bean built fluently: each setter returns this, so calls chain, as in new
 * ParametersBean().setApplicationId(id). Unset fields stay null; SDKMelteVia sets only the
 * application id, for its Facebook login.
 */
package com.garlelio.parameters;

/**
 * What an action needs of the game's Facebook app: its id, and for shares and invites the app link
 * and the preview image.
 */
public class ParametersBean {

	private String applicationId;
	private String appLinkUrl;
	private String previewImageUrl;

	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Returning this instead of void is what lets one expression build and pass the bean.
	 */
	public ParametersBean setApplicationId(String applicationId) {
		this.applicationId = applicationId;
		return this;
	}

	public String getAppLinkUrl() {
		return appLinkUrl;
	}

	public ParametersBean setAppLinkUrl(String appLinkUrl) {
		this.appLinkUrl = appLinkUrl;
		return this;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public ParametersBean setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
		return this;
	}
}
