/*
 * Lists the attendance devices of the current user's school. initView inflates the layout and
 * calls getDataFromCloud. That method posts the school ID held in ConstantVar.USERINFO and, on
 * reply, sets a DeviceAdapter over the returned data on deviceList.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseDeviceState;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.DeviceAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.HashMap;

/**
 * 考勤设备管理
 */
public class AttendanceDeviceActivity extends BaseActivity {
	private ListView deviceList;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.attandencedevice);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_attendance_device);
		deviceList = (ListView) findViewById(R.id.deviceList);
		getDataFromCloud();
	}

	
	//获取考勤设备列表
	private void getDataFromCloud() {
		postParams = new HashMap<String, String>();
		// ConstantVar.USERINFO must already be set when this screen opens, or this dereference
		// throws.
		postParams.put("schoolID", ConstantVar.USERINFO.getSchoolID());
		executeRequest(new GsonRequest<ResponseDeviceState>("https://api.schoolapp.example/Card/GetMachineList", postParams, ResponseDeviceState.class, new ResponseListener<ResponseDeviceState>() {

			@Override
			public void handlerData(ResponseDeviceState requestData) {
					// A fresh adapter is built for each reply instead of an existing one being
					// updated.
					deviceList.setAdapter(new DeviceAdapter(AttendanceDeviceActivity.this, requestData.getData()));
			}
		}, new ResponseErrorListener() {

			// On failure no adapter is set, so the list stays empty.
			@Override
			public void handlerError(VolleyError volleyError) {
				
			}
		}));
	}

}
