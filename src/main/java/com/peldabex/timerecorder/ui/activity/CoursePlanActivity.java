/*
 * Lists one class's course plans, with a weekday header row before each new display date. The
 * class id comes from the "classid" extra and is posted once when the view is built. The reply
 * becomes one flat list for CoursePlanAdapter. A failed request leaves the list empty.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseCoursePlan;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.CoursePlanAdapter;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursePlanActivity extends BaseActivity{
	private ListView list;
	private CoursePlanAdapter mCoursePlanAdapter;
	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_course_plan);
		list = (ListView) findViewById(R.id.list);
		postParams = new HashMap<String,String>();
		postParams.put("ClassID", getIntent().getStringExtra("classid"));
		executeRequest(new GsonRequest<ResponseCoursePlan>("https://api.service.example/Plan/SearchSchoolClassPlan", postParams, ResponseCoursePlan.class, new ResponseListener<ResponseCoursePlan>(){

			@Override
			public void handlerData(ResponseCoursePlan requestData) {
				// 每天的课前加一行日期（没有PlanTypeName的行是日期行）
				ArrayList<ResponseCoursePlan.CoursePlan> plans = new ArrayList<ResponseCoursePlan.CoursePlan>();
				String day = null;
				for (ResponseCoursePlan.CoursePlan plan : requestData.getData().getList()) {
					// Only a change from the previous row's date starts a header, so one day's
					// rows must arrive together. A day that appears again later gets a second
					// header.
					if (!plan.getDisplayDate().equals(day)) {
						day = plan.getDisplayDate();
						// DisplayDate is split on "-" into year, month and day. The month is
						// lowered by one to the 0-based form passed to getWeekFromDayMonthYear
						// elsewhere, and the weekday becomes the header's plan name.
						String[] ymd = day.split("-");
						// CoursePlan is an inner class, so the header is created through the
						// response instance.
						ResponseCoursePlan.CoursePlan header = requestData.new CoursePlan();
						header.setDisplayDate(day);
						header.setPlanName(Util.getWeekFromDayMonthYear(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])));
						plans.add(header);
					}
					plans.add(plan);
				}
				mCoursePlanAdapter = new CoursePlanAdapter(CoursePlanActivity.this, plans);
				list.setAdapter(mCoursePlanAdapter);
			}}, new ResponseErrorListener(){

				@Override
				public void handlerError(VolleyError volleyError) {
				}}));
	}

}
