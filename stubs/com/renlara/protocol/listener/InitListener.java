// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.listener;

import com.renlara.protocol.Module;

public interface InitListener {

	interface v1 {
		void onSuccess(Module ownerModule);

		void onFail(Module ownerModule);
	}
}
