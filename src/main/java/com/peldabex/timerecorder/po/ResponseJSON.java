package com.peldabex.timerecorder.po;

/**
 * Envelope of every server response: Success, Msg and Code. Each subclass adds its own Data.
 */
public class ResponseJSON {
	private boolean Success;
	private String Msg;
	private String Code;

	public boolean isSuccess() {
		return Success;
	}

	public void setSuccess(boolean success) {
		Success = success;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}
}
