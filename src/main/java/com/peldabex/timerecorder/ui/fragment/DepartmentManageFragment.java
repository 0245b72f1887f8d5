/*
 * Loads the school's departments once when the view is created and splits them into two lists. The
 * department with ID 1 is shown through ManageDeptAdapter as its users, and the rest form a
 * clickable department list. Tapping a department opens DepartmentMemberActivity with its ID and
 * name. Each header is hidden when its list has nothing to show, and an empty or failed reply
 * leaves the layout as inflated.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseDept;
import com.peldabex.timerecorder.ui.activity.DepartmentMemberActivity;
import com.peldabex.timerecorder.ui.adapter.DepartmentAdapter;
import com.peldabex.timerecorder.ui.adapter.ManageDeptAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.HashMap;

public class DepartmentManageFragment extends BaseFragment {
	
	private MyListView departmentList;
	private MyListView managerList;
	private TextView managerText;
	private TextView departmentText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_department_manager, null);
		departmentList = (MyListView) v.findViewById(R.id.departmentList);
		managerList = (MyListView) v.findViewById(R.id.managerList);
		managerText = (TextView) v.findViewById(R.id.managerText);
		departmentText = (TextView) v.findViewById(R.id.departmentText);
		setTitle(R.string.department_manage);
		getDataFromCloud();
		return v;
	}
	
	/**
	 * 从云端获取数据
	 */
	private void getDataFromCloud() {

		postParams = new HashMap<String, String>();
		postParams.put("School_ID", ConstantVar.USERINFO.getSchoolID());
		GsonRequest<ResponseDept> request = new GsonRequest<ResponseDept>("https://api.kindergarten.example/dept/search", postParams,
				ResponseDept.class, new ResponseListener<ResponseDept>() {

					@Override
					public void handlerData(final ResponseDept requestData) {
						
						// A null or empty reply returns before either list gets an adapter.
						if (requestData.getData() == null || requestData.getData().size() <= 0) {
							return;
						}
						
						// 部门ID为1的是管理层，单独显示
						ResponseDept.Dept manageDept = null;
						for (ResponseDept.Dept d : requestData.getData()) {
							if (d.getDept_ID() == 1) {
								manageDept = d;
								// The removal inside the for-each is followed at once by break, so
								// the iterator is never advanced after the list changes.
								requestData.getData().remove(d);
								break;
							}
						}
						// If only the ID-1 department came back, the department header is hidden
						// and that list is left unset.
						if(requestData.getData().size() > 0) {
							DepartmentAdapter mDepartmentAdapter = new DepartmentAdapter(getActivity(), requestData.getData());
							departmentList.setAdapter(mDepartmentAdapter);
							departmentList.setCanClick(true);
							departmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									//进人员列表
									Intent intent = new Intent();
									intent.putExtra("deptid",
											requestData.getData().get(position).getDept_ID());
									intent.putExtra("deptname",
											requestData.getData().get(position).getSchool_Dept_Name());
									intent.setClass(getActivity(), DepartmentMemberActivity.class);
									
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.tran_next_in,
											R.anim.tran_next_out);
								}
								
							});
						} else {
							departmentText.setVisibility(View.GONE);
						}
						
						// Without an ID-1 department the manager header is hidden and the manager
						// list stays unset.
						if (manageDept == null) {
							managerText.setVisibility(View.GONE);
							return;
						}
						ManageDeptAdapter ma = new ManageDeptAdapter(getActivity(), manageDept.getUsers());
						managerList.setAdapter(ma);
					}

		}, new ResponseErrorListener() {

			@Override
			public void handlerError(VolleyError error) {
			}
		});

		executeRequest(request);
	}

}
