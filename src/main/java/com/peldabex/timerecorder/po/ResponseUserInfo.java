/*
 * Response whose payload Data is one UserInfo object, null until set.
 */
package com.peldabex.timerecorder.po;

public class ResponseUserInfo extends ResponseJSON {
	private UserInfo Data;

	public UserInfo getData() {
		return Data;
	}

	public void setData(UserInfo data) {
		Data = data;
	}

}
