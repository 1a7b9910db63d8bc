// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.fusions;

public enum Ability {
	RETURN_BEFORE_LOGIN
}
