// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share.model;

import android.net.Uri;

/**
 * No getters here, unlike the SDK; set URLs cannot be read back.
 */
public final class ShareLinkContent extends ShareContent {

	private final Uri contentUrl;
	private final Uri imageUrl;

	private ShareLinkContent(Uri contentUrl, Uri imageUrl) {
		this.contentUrl = contentUrl;
		this.imageUrl = imageUrl;
	}

	public static final class Builder {
		private Uri contentUrl;
		private Uri imageUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(contentUrl, imageUrl);
		}
	}
}
