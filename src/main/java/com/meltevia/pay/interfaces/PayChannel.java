/*
 * A payment channel; start begins its flow and takes no arguments and returns nothing.
 */
package com.meltevia.pay.interfaces;

public interface PayChannel {

	void start();
}
