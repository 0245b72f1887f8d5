/*
 * Family declares no fields, so its Data object carries no values of its own.
 */
package com.peldabex.timerecorder.po;

public class ResponseLoginData extends ResponseJSON {

	private Family Data;

	public Family getData() {
		return Data;
	}

	public void setData(Family data) {
		Data = data;
	}

	public class Family {

	}
}
