/*
 * Shows the members of one department in two lists filled by a single request: ordinary users and
 * those in charge. The department id comes from the "deptid" extra, 0 when absent. The school id
 * comes from ConstantVar.USERINFO, which must therefore be set before this screen opens.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseDepartmentMember;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.DepartmentMemberAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.HashMap;

public class DepartmentMemberActivity extends BaseActivity{

	private ListView employeeList, leadingList;

	@Override
	public void setTitle() {
		// The title is the "deptname" extra.
		actionBar.setTitle(getIntent().getStringExtra("deptname"));
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_department_member);
		employeeList = (ListView) findViewById(R.id.employeeList);
		leadingList = (ListView) findViewById(R.id.leadingList);
		postParams = new HashMap<String, String>();
		postParams.put("DeptID", getIntent().getIntExtra("deptid", 0) + "");
		postParams.put("SchoolID", ConstantVar.USERINFO.getSchoolID());
		executeRequest(new GsonRequest<ResponseDepartmentMember>(
				"https://api.service.example/Dept/GetDeptUser", postParams, ResponseDepartmentMember.class,
				new ResponseListener<ResponseDepartmentMember>() {

					@Override
					public void handlerData(ResponseDepartmentMember requestData) {
						// getDeptUser fills employeeList and getChargeDeptUser fills leadingList,
						// each with its own adapter.
						employeeList.setAdapter(new DepartmentMemberAdapter(DepartmentMemberActivity.this, requestData.getData().getDeptUser()));
						leadingList.setAdapter(new DepartmentMemberAdapter(DepartmentMemberActivity.this, requestData.getData().getChargeDeptUser()));
					}
				}, new ResponseErrorListener() {
					// Errors are ignored, so both lists stay empty.
					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));
	}

}
