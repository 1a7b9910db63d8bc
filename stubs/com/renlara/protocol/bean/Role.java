// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.bean;

public interface Role {

	interface v1 {
		String getId();

		String getName();

		String getGrade();

		String getServerId();

		String getServerName();
	}
}
