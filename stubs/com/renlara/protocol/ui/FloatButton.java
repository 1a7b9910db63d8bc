// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.ui;

public interface FloatButton {

	interface v1 {
		void showFloatButton();

		void hideFloatButton();
	}
}
