/*
 * Shows the user's school with its grades and classes, plus a school description. onCreateView
 * fills in the school name and starts two independent requests. The first loads the grade tree,
 * drops grades that have no classes, copies every remaining class into the shared
 * ConstantVar.CLASSLIST, and hands the grades to the list adapter together with the fragment's
 * "type" argument. The second loads school info for the description text.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.po.ResponseSchoolInfo;
import com.peldabex.timerecorder.ui.adapter.SchoolGradeInfoAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 校内通知班级列表
 */
public class ClassListFragment extends BaseFragment {
	
	//校内通知
	public static final int TYPE_CLASSTIMELINE = 2;
	//群组管理
	public static final int TYPE_GROUP = 3;
	
	private ListView gradeListView;
	private TextView name;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_school_class_info, null);
		gradeListView = (ListView) contentView.findViewById(R.id.gradeList);
		contentView.findViewById(R.id.gradeLayout).setVisibility(View.GONE);
		name = (TextView) contentView.findViewById(R.id.name);
		name.setText(ConstantVar.USERINFO.getSchoolName());
		gradeListView.setDivider(null);
		setTitle(R.string.classlist);
		getDataFromCloud(contentView);
		return contentView;
	}


	/**
	 * 从云端加载数据
	 */
	private void getDataFromCloud(final View contentView) {
		postParams = new HashMap<String,String>();
		postParams.put("SchoolID", ConstantVar.USERINFO.getSchoolID());
		postParams.put("TermID", ConstantVar.USERINFO.getTermID());
		executeRequest(new GsonRequest<ResponseGradeClassTeacher>("https://api.app.example/school/SearchSchoolTreeAndTeacher", 
				postParams, ResponseGradeClassTeacher.class, 
				new ResponseListener<ResponseGradeClassTeacher>() {
					@Override
					public void handlerData(ResponseGradeClassTeacher requestData) {
						ArrayList<ResponseGradeClassTeacher.Grade> gradeList = requestData.getData();
						// Cleared before refilling, so the shared list holds only the classes from
						// this response.
						ConstantVar.CLASSLIST.clear();
						// Walks backwards so removing a grade does not shift the grades still to
						// be visited. With three grades where index 1 has no classes, i=2 is kept,
						// i=1 is removed and i=0 is kept. As a result, classes are appended to
						// CLASSLIST from the last grade to the first.
						for (int i = gradeList.size() - 1; i >= 0; i--) {
							if (gradeList.get(i).getClassCount() == 0) {
								gradeList.remove(i);
							} else {
								for (ResponseGradeClassTeacher.Class schoolClass : gradeList.get(i).getClasss()) {
									ConstantVar.CLASSLIST.add(schoolClass);
								}
							}
						}
						// When no grade has classes, the list gets no adapter and stays empty.
						if (gradeList.size() != 0) {
							gradeListView.setAdapter(new SchoolGradeInfoAdapter(AppData.getContext(), gradeList,getArguments().getInt("type")));
						}
					}
				}, new ResponseErrorListener() {
					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));
		
		//取得基本信息
		postParams = new HashMap<String,String>();
		// Falls back to the first child's school when the user has no school ID of their own,
		// which requires at least one child. postParams was replaced with a new map just above, so
		// the grade request keeps its own parameters.
		postParams.put("schoolID", ConstantVar.USERINFO.getSchoolID()==null?ConstantVar.USERINFO.getChildren().get(0).getSchoolID()+"":ConstantVar.USERINFO.getSchoolID()+"");
		executeRequest(new GsonRequest<ResponseSchoolInfo>(
				"https://api.app.example/SchoolInfo/GetSchoolInfo/",postParams, ResponseSchoolInfo.class,
				new ResponseListener<ResponseSchoolInfo>() {
					@Override
					public void handlerData(ResponseSchoolInfo requestData) {
						ResponseSchoolInfo.SchoolInfo schoolInfo = requestData.getData();
						((TextView) contentView.findViewById(R.id.description)).setText(schoolInfo.getKindText());
					}
				}, new ResponseErrorListener() {
					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));
	}
}
