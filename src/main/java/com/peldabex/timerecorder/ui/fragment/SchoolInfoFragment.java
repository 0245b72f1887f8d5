/*
 * Shows one school's details: name, kind, intro, phone, fax, founding date, email, address and the
 * school leader. onCreateView picks the school ID and calls getDataFromCloud. Its school info
 * request fills the fields, and only on success sends the leadership request, which fills in the
 * leader's name. Clicking the header row shows or hides the intro, the phone number opens the
 * dialer, the email opens a mail app and the leader row opens the leader's personal page.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponsePersonalInfo;
import com.peldabex.timerecorder.po.ResponseSchoolInfo;
import com.peldabex.timerecorder.ui.activity.PersonalInfoActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

import java.util.HashMap;

/**
 * 学校信息页面
 */
public class SchoolInfoFragment extends BaseFragment {

	private RelativeLayout layout;
	private TextView intro;
	private ImageView switchImage;
	private String schoolID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater
				.inflate(R.layout.fragment_school_info, null);
		setTitle(R.string.school_info);
		intro = (TextView) contentView.findViewById(R.id.intro);
		layout = (RelativeLayout) contentView.findViewById(R.id.layout);
		switchImage = (ImageView) contentView.findViewById(R.id.switchImage);
		// Animates the layout change in outLayout over 300 ms when the intro is shown or hidden.
		LayoutTransition mTransitioner = new LayoutTransition();
		mTransitioner.setDuration(300);
		((LinearLayout) contentView.findViewById(R.id.outLayout))
				.setLayoutTransition(mTransitioner);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the intro and swaps the arrow icon: collapse while the intro is visible,
				// expand while it is hidden.
				if (intro.getVisibility() == View.GONE) {
					intro.setVisibility(View.VISIBLE);
					switchImage
							.setImageResource(R.drawable.ic_action_collapse_dark);
				} else {
					intro.setVisibility(View.GONE);
					switchImage
							.setImageResource(R.drawable.ic_action_expand_dark);
				}
			}
		});
		// Uses the user's own school ID, or the first child's when the user has none.
		if (ConstantVar.USERINFO.getSchoolID() == null) {
			if(ConstantVar.USERINFO.getChildren() == null){
				// With no school ID and no children, no request is sent and the fields keep their
				// layout defaults.
				return contentView;
			}
			schoolID = ConstantVar.USERINFO.getChildren().get(0).getSchoolID()
					+ "";
		} else {
			schoolID = ConstantVar.USERINFO.getSchoolID();
		}
		getDataFromCloud(contentView);
		return contentView;
	}

	private void getDataFromCloud(final View contentView) {
		postParams = new HashMap<String, String>();
		postParams.put("schoolID", schoolID);
		executeRequest(new GsonRequest<ResponseSchoolInfo>(
				"https://api.school-app.example/SchoolInfo/GetSchoolInfo/", postParams,
				ResponseSchoolInfo.class,
				new ResponseListener<ResponseSchoolInfo>() {

					@Override
					public void handlerData(ResponseSchoolInfo requestData) {
						/**
						 * request GetLeadership
						 */
						postParams = new HashMap<String, String>();
						postParams.put("schoolID", schoolID);
						executeRequest(new GsonRequest<ResponsePersonalInfo>(
								"https://api.school-app.example/SchoolInfo/GetLeadership",
								postParams, ResponsePersonalInfo.class,
								new ResponseListener<ResponsePersonalInfo>() {

									// requestData is final so the click listener below can read
									// the leader's ID and name when the row is tapped.
									@Override
									public void handlerData(
											final ResponsePersonalInfo requestData) {
										((TextView) contentView
												.findViewById(R.id.leader))
												.setText(requestData.getData()
														.getRealName());
										contentView
												.findViewById(R.id.leaderLayout)
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														Intent intent = new Intent();
														intent.setClass(
																getActivity(),
																PersonalInfoActivity.class);
														intent.putExtra(
																"userid",
																requestData
																		.getData()
																		.getUserID());
														intent.putExtra(
																"name",
																requestData
																		.getData()
																		.getRealName());
														// isSelf is true when the leader's user ID matches
														// the signed-in user's ID.
														intent.putExtra(
																"isSelf",
																requestData
																		.getData()
																		.getUserID() == ConstantVar.USERINFO
																		.getUserID());
														intent.putExtra("role",
																4);
														startActivity(intent);
														getActivity()
																.overridePendingTransition(
																		R.anim.tran_next_in,
																		R.anim.tran_next_in);
													}
												});
									}
								}, new ResponseErrorListener() {

									@Override
									public void handlerError(
											VolleyError volleyError) {
									}
								}));
						// Final so the tel and email click listeners can read the values later.
						final ResponseSchoolInfo.SchoolInfo schoolInfo = requestData
								.getData();

						intro.setText(schoolInfo.getIntro());

						((TextView) contentView.findViewById(R.id.schoolName))
								.setText(schoolInfo.getSchoolName());

						((TextView) contentView.findViewById(R.id.schoolKind))
								.setText(schoolInfo.getKindText());

						((TextView) contentView.findViewById(R.id.tel))
								.setText(schoolInfo.getTel());
						contentView.findViewById(R.id.tel)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// ACTION_DIAL only opens the dialer with the number filled
										// in; the user still places the call.
										Intent intent = new Intent(
												Intent.ACTION_DIAL, Uri
														.parse("tel:"
																+ schoolInfo
																		.getTel()));

										startActivity(intent);
									}
								});
						((TextView) contentView.findViewById(R.id.fax))
								.setText(schoolInfo.getFax());

						((TextView) contentView.findViewById(R.id.date))
								.setText(Util.formatDate(schoolInfo
										.getCreateTime()));

						((TextView) contentView.findViewById(R.id.email))
								.setText(schoolInfo.getEmail());
						contentView.findViewById(R.id.email)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Uri.fromParts builds a mailto URI with the school email
										// as recipient, and ACTION_SENDTO opens a mail app with
										// it.
										Intent intent = new Intent(
												Intent.ACTION_SENDTO, Uri
														.fromParts(
																"mailto",
																schoolInfo
																		.getEmail(),
																null));
										startActivity(intent);
									}
								});

						((TextView) contentView.findViewById(R.id.add))
								.setText(schoolInfo.getProvinceName()
										+ schoolInfo.getCityName()
										+ schoolInfo.getAreaName()
										+ schoolInfo.getAddr());

					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));
	}
}
