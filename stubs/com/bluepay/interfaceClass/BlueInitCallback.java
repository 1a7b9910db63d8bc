// Stand-in for BluePay's SDK (a billing service), not the real library: see README.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {

	void initComplete(String transId, String code);
}
