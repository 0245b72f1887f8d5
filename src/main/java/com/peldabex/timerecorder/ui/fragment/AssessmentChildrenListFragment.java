/*
 * Loads the family's children with their assessment results and lists them, one row per child. The
 * response fills an AssessmentChildAdapter. Tapping a row first checks the logged-in user's
 * children in ConstantVar.USERINFO. If the matching child has class ID 0, it shows a reminder and
 * stops. Otherwise it opens AssessmentActivity with the child's ID and total assessment percentage
 * as extras.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseAssessInfo;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.ui.activity.AssessmentActivity;
import com.peldabex.timerecorder.ui.adapter.AssessmentChildAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

public class AssessmentChildrenListFragment extends BaseFragment {
	private ListView childrenList;
	private AssessmentChildAdapter mAssessmentChildAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_children_list,
				null);

		childrenList = (ListView) contentView.findViewById(R.id.childrenList);
		setTitle(R.string.assessment);
		// The request is started before the view is returned, so the list has no adapter until the
		// response arrives.
		getDataFromCloud();
		return contentView;
	}

	private void getDataFromCloud() {

		// The error listener is empty, so on failure the list stays blank and no click handler is
		// set.
		executeRequest(new GsonRequest<ResponseAssessInfo>(
				"https://api.kidcare.example/Assess/GetFamilyChildrenAssess", ResponseAssessInfo.class,
				new ResponseListener<ResponseAssessInfo>() {

					@Override
					public void handlerData(
							final ResponseAssessInfo requestData) {
						mAssessmentChildAdapter = new AssessmentChildAdapter(
								AppData.getContext(), requestData.getData());

						childrenList.setAdapter(mAssessmentChildAdapter);
						childrenList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// Looks up the tapped row's child among the user's own
										// children. A match whose class ID is 0 ends the click
										// with a reminder. A child with no match falls through and
										// still opens the assessment.
										for (UserInfo.Child child : ConstantVar.USERINFO
												.getChildren()) {
											if (requestData.getData()
													.get(position)
													.getChildrenID() == child
													.getChildrenID()
													&& child.getClassID() == 0) {
												Util.noClassRemind();
												return;
											}
										}

										Intent intent = new Intent();
										intent.putExtra("childid",
												requestData.getData()
														.get(position)
														.getChildrenID());
										// The cast drops any fraction of the percentage, so a
										// value of 87.6 is passed as 87.
										intent.putExtra(
												"level",
												(int) requestData.getData()
														.get(position)
														.getTotalAssessPercentage());
										intent.setClass(getActivity(),
												AssessmentActivity.class);
										// The same animation is given for both the entering and
										// exiting transition.
										getActivity()
												.overridePendingTransition(
														R.anim.tran_next_in,
														R.anim.tran_next_in);
										startActivity(intent);
									}
								});
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
	}
}
