/*
 * Carries a list of ResponseGroup.Group.Reply entries as Data, the same type a Group holds in
 * ReplyList.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 群组回复列表（简略）
 * 
 * 
 */
public class ResponseGroupReply extends ResponseJSON {

	private ArrayList<ResponseGroup.Group.Reply> Data;

	public ArrayList<ResponseGroup.Group.Reply> getData() {
		return Data;
	}

	public void setData(ArrayList<ResponseGroup.Group.Reply> data) {
		Data = data;
	}

}
