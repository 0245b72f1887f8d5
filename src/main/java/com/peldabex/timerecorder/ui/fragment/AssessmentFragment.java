/*
 * Shows the first child's assessment: an overall rating, a per-item star list and a list of
 * remarks. Three separate requests are started from onCreateView, and each callback fills only its
 * own view. The layout is shared with AssessmentActivity, so its own toolbar is hidden here. The
 * second and third requests are built with the same postParams map, which holds the ID of the
 * first child in ConstantVar.USERINFO.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseAssessInfo;
import com.peldabex.timerecorder.po.ResponseAssessList;
import com.peldabex.timerecorder.po.ResponseAssessRemark;
import com.peldabex.timerecorder.ui.adapter.AssessClickAdapter;
import com.peldabex.timerecorder.ui.adapter.AssessRemarkAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AssessmentFragment extends BaseFragment {

	private MyListView assessList;
	private MyListView remarkList;
	private RatingBar rating;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_assessment, null);
		// 布局与AssessmentActivity共用，主页已有标题栏
		contentView.findViewById(R.id.toolbar).setVisibility(View.GONE);

		rating = (RatingBar) contentView.findViewById(R.id.rating);
		assessList = (MyListView) contentView.findViewById(R.id.assessList);
		remarkList = (MyListView) contentView.findViewById(R.id.remarkList);
		setTitle(R.string.assessment);
		// The views must be found before this call, because the callbacks write to the rating and
		// both lists.
		getDataFromCloud();
		return contentView;
	}

	private void getDataFromCloud() {

		/** 获取评估点击列表 以及 总评 */
		executeRequest(new GsonRequest<ResponseAssessInfo>(
				"https://api.kidcare.example/Assess/GetFamilyChildrenAssess", ResponseAssessInfo.class,
				new ResponseListener<ResponseAssessInfo>() {

					@Override
					public void handlerData(final ResponseAssessInfo request) {
						// Only the first entry of the response is used, so the data list must not
						// be empty. The fraction is dropped before the value reaches the
						// RatingBar, so 3.7 shows as 3.
						rating.setRating((int) request.getData().get(0)
								.getTotalAssessPercentage());
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));

		// Replaces the map inherited from BaseFragment. Both requests below are built with this
		// same map.
		postParams = new HashMap<String, String>();
		// Takes the first child of the logged-in user, so the user must have at least one child.
		// The ID is turned into text by appending an empty string.
		postParams.put("userID", ConstantVar.USERINFO.getChildren().get(0)
				.getChildrenID()
				+ "");

		executeRequest(new GsonRequest<ResponseAssessList>(
				"https://api.kidcare.example/assess/GetParentAssessStarList", postParams,
				ResponseAssessList.class,
				new ResponseListener<ResponseAssessList>() {

					@Override
					public void handlerData(final ResponseAssessList request) {
						// A new adapter is made for each response rather than refreshing an old
						// one.
						AssessClickAdapter mAssessClickAdapter = new AssessClickAdapter(
								AppData.getContext(), request.getData());
						assessList.setAdapter(mAssessClickAdapter);
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
		executeRequest(new GsonRequest<ResponseAssessRemark>(
				"https://api.kidcare.example/assess/GetAssessRemarkList", postParams,
				ResponseAssessRemark.class,
				new ResponseListener<ResponseAssessRemark>() {

					@Override
					public void handlerData(final ResponseAssessRemark request) {
						// Remarks with level 0 are left out, and the rest keep their order. For
						// example, levels 2, 0, 1 give a list of the level 2 and level 1 remarks.
						ArrayList<ResponseAssessRemark.AssessRemark> assessRemarkList = new ArrayList<ResponseAssessRemark.AssessRemark>();
						for (ResponseAssessRemark.AssessRemark assessRemark : request.getData()) {
							if (assessRemark.getRemarkLevel() != 0) {
								assessRemarkList.add(assessRemark);
							}
						}

						AssessRemarkAdapter mAssessRemarkAdapter = new AssessRemarkAdapter(
								AppData.getContext(), assessRemarkList);
						remarkList.setAdapter(mAssessRemarkAdapter);
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));

	}
}
