/*
 * Shows the attendance history of one class. setTitle uses the "className" extra. initView posts
 * termID, classID and cardTime from the intent plus a fixed userType of 1, then on reply looks up
 * the list view and sets an adapter over the returned data.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseClassCardHistory;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.AttendanceManagerForClassAdpter;

import java.util.HashMap;

/**
 * 班级考勤记录
 */
public class AttendanceManagerForClassActivity extends BaseActivity {
	// 标题是班级名称
	@Override
	public void setTitle() {
		actionBar.setTitle(getIntent().getStringExtra("className"));

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_attendancemanager_for_class);
		//post参数
		postParams = new HashMap<String, String>();
		// Missing int extras are sent as "0"; a missing cardTime puts null into the map.
		postParams.put("termID", getIntent().getIntExtra("termID", 0) + "");
		postParams.put("classID", getIntent().getIntExtra("classID", 0) + "");
		postParams.put("cardTime", getIntent().getStringExtra("cardTime"));
		postParams.put("userType", 1 + "");
		executeRequest(new GsonRequest<ResponseClassCardHistory>(
				"https://api.schoolapp.example/Card/GetClassHistoryList", postParams,
				ResponseClassCardHistory.class,
				new ResponseListener<ResponseClassCardHistory>() {

					@Override
					public void handlerData(ResponseClassCardHistory requestData) {
						// The list view is looked up inside the callback; this works because
						// setContentView has already run in initView.
						ListView lv = (ListView) findViewById(R.id.listView);
						lv.setAdapter(new AttendanceManagerForClassAdpter(
								AttendanceManagerForClassActivity.this,
								requestData.getData()));
					}
				}, new ResponseErrorListener() {

					// Failures are ignored, and the list keeps no adapter.
					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
	}
}
