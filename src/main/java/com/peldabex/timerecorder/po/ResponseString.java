package com.peldabex.timerecorder.po;

public class ResponseString extends ResponseJSON {
	private String Data;

	/**
	 * Returns the raw string payload exactly as set, and null before that.
	 */
	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}
}
