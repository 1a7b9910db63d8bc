// Stand-in for BluePay's SDK (a billing service), not the real library: see README.
package com.bluepay.pay;

public final class BlueMessage {

	private final int code;
	private final String desc;

	BlueMessage(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
