// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol;

import android.content.Intent;

public interface Module {

	String getName();

	String getVersion();

	String getDisplayName();

	String getLogoPath();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onPause();

	void onResume();

	void onRestart();

	void onStart();

	void onNewIntent(Intent intent);

	void onStop();

	void onDestroy();
}
