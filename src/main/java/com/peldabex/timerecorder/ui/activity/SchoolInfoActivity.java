/*
 * Shows a school's details loaded from a web service in two chained requests. The first request,
 * keyed by the schoolID intent extra, returns the school record. Its success callback queues a
 * second request for the school's leader and then fills the school fields. The intro text expands
 * and collapses, with animation, when its header row is tapped. Both error callbacks are empty, so
 * a failed request leaves the views as the layout defines them.
 */
package com.peldabex.timerecorder.ui.activity;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

import java.util.HashMap;

/**
 * 学校信息界面
 * @ClassName: SchoolInfoActivity 
 */
public class SchoolInfoActivity extends BaseActivity {

	private TextView intro;		//简介,用于展开、折叠的内容文字
	private RelativeLayout layout;
	private ImageView switchImage;
	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.school_info);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_school_info);
		
		intro = (TextView) findViewById(R.id.intro);
		layout = (RelativeLayout) findViewById(R.id.layout);
		switchImage = (ImageView) findViewById(R.id.switchImage);
		// Set on the outer LinearLayout, so the intro appearing or disappearing is animated over
		// 300 ms.
		LayoutTransition mTransitioner = new LayoutTransition();
		mTransitioner.setDuration(300);
		((LinearLayout) findViewById(R.id.outLayout)).setLayoutTransition(mTransitioner);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips intro between GONE and VISIBLE, showing the collapse icon while
				// the text is visible and the expand icon while it is gone.
				if(intro.getVisibility() == View.GONE) {
					intro.setVisibility(View.VISIBLE);
					switchImage.setImageResource(R.drawable.ic_action_collapse_dark);
				} else {
					intro.setVisibility(View.GONE);
					switchImage.setImageResource(R.drawable.ic_action_expand_dark);
				}
			}
		});
		
		getDataFromCloud();
	}
	
	private void getDataFromCloud() {
		postParams = new HashMap<String, String>();
		// A missing extra sends schoolID "0"; an extra of 12 is sent as "12".
		postParams.put("schoolID", getIntent().getIntExtra("schoolID", 0)+"");

		
		executeRequest(new GsonRequest<ResponseSchoolInfo>("https://api.schoolapp.example/SchoolInfo/GetSchoolInfo/", postParams, 
				ResponseSchoolInfo.class, new ResponseListener<ResponseSchoolInfo>() {

					@Override
					public void handlerData(final ResponseSchoolInfo data) {
						//获取校长信息,显示
						postParams = new HashMap<String, String>();
						// The shared postParams field is rebuilt for this request rather than
						// reused, and it carries the same schoolID.
						postParams.put("schoolID", getIntent().getIntExtra("schoolID", 0)+"");
						executeRequest(new GsonRequest<ResponsePersonalInfo>("https://api.schoolapp.example/SchoolInfo/GetLeadership", 
								postParams, ResponsePersonalInfo.class, new ResponseListener<ResponsePersonalInfo>() {

									@Override
									public void handlerData( final ResponsePersonalInfo requestData) {
										//设置校长姓名,点击进入个人资料
										((TextView) findViewById(R.id.leader)).setText(requestData.getData().getRealName());
										((RelativeLayout) findViewById(R.id.leaderLayout)).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(SchoolInfoActivity.this, PersonalInfoActivity.class);
												intent.putExtra("userid", requestData.getData().getUserID());
												intent.putExtra("name", requestData.getData().getRealName());
												// isSelf is true when the leader's user ID matches
												// the logged-in user held in ConstantVar.USERINFO.
												intent.putExtra("isSelf", requestData.getData().getUserID()==ConstantVar.USERINFO.getUserID());
												intent.putExtra("role", 4);
												
												startActivity(intent);
												overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
											}
										});
									}
								}, new ResponseErrorListener() {
									// On failure, the leader name stays unset and the leader row
									// gets no click handler.
									@Override
									public void handlerError(VolleyError volleyError) {
									}
								}));
						// Final so that the phone and email click listeners can read it after this
						// callback returns. The leader request above is only queued at this point,
						// so these fields are set before its response arrives.
						final ResponseSchoolInfo.SchoolInfo schoolInfo = data.getData();
		        		intro.setText(schoolInfo.getIntro());
		        		((TextView) findViewById(R.id.schoolName)).setText(schoolInfo.getSchoolName());
		        		((TextView) findViewById(R.id.schoolKind)).setText(schoolInfo.getKindText());
		        		((TextView) findViewById(R.id.tel)).setText(schoolInfo.getTel());
		        		((TextView) findViewById(R.id.tel)).setOnClickListener(new View.OnClickListener() {
		        			@Override
							public void onClick(View arg0) {
		        				// ACTION_DIAL opens the dialer with the number filled in, but it
		        				// does not place the call.
		        				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + schoolInfo.getTel()));
								startActivity(intent);
		        			}
		        		});
		        		((TextView) findViewById(R.id.fax)).setText(schoolInfo.getFax());
		        		((TextView) findViewById(R.id.date)).setText(Util.formatDate(schoolInfo.getCreateTime()));
		        		((TextView) findViewById(R.id.email)).setText(schoolInfo.getEmail());
		        		
		        		((TextView) findViewById(R.id.email)).setOnClickListener(new View.OnClickListener() {
		        			@Override
		        			public void onClick(View arg0) {
		        				// ACTION_SENDTO with a mailto URI targets email apps, addressed to
		        				// the school's email.
		        				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", schoolInfo.getEmail(), null));
								startActivity(intent);
		        			}
		        		});
		        		((TextView) findViewById(R.id.add)).setText(schoolInfo.getProvinceName() + 
		        				schoolInfo.getCityName() + schoolInfo.getAreaName() + schoolInfo.getAddr());
					}
				},
				new ResponseErrorListener() {

					// If this first request fails, the leader request is never issued, because
					// only the success path sends it.
					@Override
					public void handlerError(VolleyError volleyError) {
						
					}
				}));
	}
}
