/*
 * Wraps one ResponseTimeLine.TimeLine as Data, reusing that type instead of declaring its own.
 */
package com.peldabex.timerecorder.po;

public class ResponseJournal extends ResponseJSON {

	private ResponseTimeLine.TimeLine Data;

	public ResponseTimeLine.TimeLine getData() {
		return Data;
	}

	public void setData(ResponseTimeLine.TimeLine data) {
		Data = data;
	}

}
