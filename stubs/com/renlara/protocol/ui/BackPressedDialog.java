// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.ui;

import android.app.Activity;

public interface BackPressedDialog {

	interface v1 {
		enum Preemption {
			HIGHEST
		}

		Preemption getBackPressedDialogPreemption();

		void showBackPressedDialog(Activity activity);
	}
}
