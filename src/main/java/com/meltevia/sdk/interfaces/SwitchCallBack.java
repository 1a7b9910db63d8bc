/*
 * Declares one no-argument callback, doSwitch, for the caller to implement.
 */
package com.meltevia.sdk.interfaces;

public interface SwitchCallBack {

	void doSwitch();
}
