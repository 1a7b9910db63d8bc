// Stand-in for the channel-fusion host's module interfaces (the program that loads this module): see README.
package com.renlara.protocol.group;

import android.app.Activity;

import com.renlara.protocol.Module;
import com.renlara.protocol.bean.Role;
import com.renlara.protocol.fusions.Handler;
import com.renlara.protocol.listener.InitListener;
import com.renlara.protocol.listener.LoginListener;
import com.renlara.protocol.listener.PayListener;

import java.util.Map;

public interface AbroadNormalChannel {

	interface v1 extends Module {
		void init(Activity activity, Map<String, String> args, InitListener.v1 listener);

		void login(Activity activity, boolean autoLogin);

		void pay(Activity activity, String order, Role.v1 role, String args);

		void eventHappen(Activity activity, String event, Role.v1 role);

		void setFusionsHandler(Handler handler);

		void setLoginListener(LoginListener.v1 listener);

		void setPayListener(PayListener.v1 listener);
	}
}
