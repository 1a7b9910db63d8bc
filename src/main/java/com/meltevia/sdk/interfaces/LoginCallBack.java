/*
 * Answers a login with its token and user, or a failure message.
 */
package com.meltevia.sdk.interfaces;

import com.meltevia.sdk.localbeans.UserInfo;

public interface LoginCallBack {

	void loginSuccess(String token, UserInfo userInfo);

	void loginFail(String msg);
}
