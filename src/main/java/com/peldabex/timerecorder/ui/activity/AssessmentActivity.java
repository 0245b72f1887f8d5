/*
 * Shows a child's assessment: a star rating taken from the "level" extra and two lists loaded from
 * the server. getDataFromCloud sends one parameter map, holding the "childid" extra as userID, to
 * two endpoints. The first reply fills assessList, and the second is filtered before it fills
 * remarkList. The two requests are independent, so either list can appear first, and a list whose
 * call fails stays empty.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseAssessList;
import com.peldabex.timerecorder.po.ResponseAssessRemark;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.AssessClickAdapter;
import com.peldabex.timerecorder.ui.adapter.AssessRemarkAdapter;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表示学生表现
 */
public class AssessmentActivity extends BaseActivity {
	private RatingBar rating;
	private MyListView assessList;
	private MyListView remarkList;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.assessment);
	}

	@Override
	public void initView() {
		setContentView(R.layout.fragment_assessment);
		rating = (RatingBar) findViewById(R.id.rating);
		assessList = (MyListView) findViewById(R.id.assessList);
		remarkList = (MyListView) findViewById(R.id.remarkList);
		//不让列表获取焦点
		assessList.setFocusable(false);
		// A missing "level" extra gives 0, which shows an empty bar; the int widens to the float
		// that RatingBar takes.
		rating.setRating(getIntent().getIntExtra("level", 0));
		getDataFromCloud();
	}
	
	
	
	//获取评论列表
	private void getDataFromCloud() {
		postParams = new HashMap<String, String>();
		// getInt returns 0 when the key is absent, but getExtras itself must not return null here.
		postParams.put("userID", getIntent().getExtras().getInt("childid")+"");
		executeRequest(new GsonRequest<ResponseAssessList>(
				"https://api.schoolapp.example/assess/GetParentAssessStarList", postParams,
				ResponseAssessList.class,
				new ResponseListener<ResponseAssessList>() {

					@Override
					public void handlerData(ResponseAssessList requestData) {
						AssessClickAdapter mAssessClickAdapter = new AssessClickAdapter(
								AppData.getContext(), requestData.getData());
						assessList.setAdapter(mAssessClickAdapter);
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));

		// The same postParams map is passed again without being rebuilt, so both calls carry the
		// same userID.
		executeRequest(new GsonRequest<ResponseAssessRemark>(
				"https://api.schoolapp.example/assess/GetAssessRemarkList", postParams,
				ResponseAssessRemark.class,
				new ResponseListener<ResponseAssessRemark>() {

					@Override
					public void handlerData(ResponseAssessRemark requestData) {
						ArrayList<ResponseAssessRemark.AssessRemark> assessRemarkList = new ArrayList<ResponseAssessRemark.AssessRemark>();
						for (ResponseAssessRemark.AssessRemark assessRemark : requestData.getData()) {
							// Remarks with level 0 are dropped; for example, levels 2, 0, 5 leave
							// two rows in remarkList.
							if (assessRemark.getRemarkLevel()!=0)
							{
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
