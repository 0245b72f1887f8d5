/*
 * Shows the school's grades, fetched once when the view is created using the school and term IDs
 * from ConstantVar.USERINFO, and drops grades with no classes before listing them. The grade
 * header layout is hidden and the list dividers are removed. A failed request is ignored and the
 * list stays empty.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.ui.adapter.SchoolGradeInfoAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程计划
 */
public class CoursePlanFragment extends BaseFragment {

	private ListView gradeListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_school_class_info, null);
		v.findViewById(R.id.gradeLayout).setVisibility(View.GONE);
		gradeListView = (ListView) v.findViewById(R.id.gradeList);
		gradeListView.setDivider(null);
		setTitle(R.string.course_plan);
		getDataFromCloud();
		return v;
	}
	
	/**
	 * 从云端获取年级信息
	 */
	private void getDataFromCloud() {

		postParams = new HashMap<String, String>();
		postParams.put("SchoolID", ConstantVar.USERINFO.getSchoolID());
		postParams.put("TermID", ConstantVar.USERINFO.getTermID());
		GsonRequest<ResponseGradeClassTeacher> request = new GsonRequest<ResponseGradeClassTeacher>(
				"https://api.kindergarten.example/school/SearchSchoolTreeAndTeacher", postParams,
				ResponseGradeClassTeacher.class, 
				new ResponseListener<ResponseGradeClassTeacher>() {

			@Override
			public void handlerData(ResponseGradeClassTeacher requestData) {
				ArrayList<ResponseGradeClassTeacher.Grade> gradeList = requestData.getData();
				// 去掉没有班级的年级
				for (int i = gradeList.size() - 1; i >= 0 ; i--) {
					if (gradeList.get(i).getClassCount() == 0) {
						gradeList.remove(i);
					}
				}

				// The filtered list is handed to the adapter directly, so the grades removed above
				// never appear.
				gradeListView.setAdapter(new SchoolGradeInfoAdapter(AppData.getContext(), gradeList, 1));
			}
		},
		new ResponseErrorListener() {

			@Override
			public void handlerError(VolleyError error) {
			}
		});

		executeRequest(request);
	}
}
