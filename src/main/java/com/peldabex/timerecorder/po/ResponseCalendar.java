/*
 * Response whose payload is a single String in Data, which is null until set.
 */
package com.peldabex.timerecorder.po;

public class ResponseCalendar extends ResponseJSON {
	private String Data;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}
}
