// Stand-in for BluePay's SDK (a billing service), not the real library: see README.
package com.bluepay.pay;

public interface IPayCallback {

	void onFinished(BlueMessage msg);
}
