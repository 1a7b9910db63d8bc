/*
 * Tells the caller whether initialisation succeeded, or the failure message.
 */
package com.meltevia.sdk.interfaces;

public interface InitCallBack {

	void initSuccess();

	void initFail(String message);
}
