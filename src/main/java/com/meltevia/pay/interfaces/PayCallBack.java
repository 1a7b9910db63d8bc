/*
 * Payment answers arrive as one JSON string, which the receiver parses itself.
 */
package com.meltevia.pay.interfaces;

/**
 * Receives each payment's answer, a PayResult as JSON.
 */
public interface PayCallBack {

	void response(String result);
}
