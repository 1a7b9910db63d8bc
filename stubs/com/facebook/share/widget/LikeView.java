// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share.widget;

public final class LikeView {

	/**
	 * Only PAGE here; the SDK also has UNKNOWN and OPEN_GRAPH.
	 */
	public enum ObjectType {
		PAGE("page");

		private final String name;

		ObjectType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
