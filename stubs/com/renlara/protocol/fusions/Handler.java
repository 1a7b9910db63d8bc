// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.fusions;

import com.renlara.protocol.Module;
import com.renlara.protocol.function.Function;

public interface Handler {

	void requestAction(Module source, Ability action);

	void requestAction(Module source, Module target, Function action);
}
