/*
 * Carries one order number as the String payload Data, null until set.
 */
package com.peldabex.timerecorder.po;

/**
 * 生成订单编号
 */
public class ResponseOrder extends ResponseJSON {
	/** 订单编号 */
	private String Data;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

}
