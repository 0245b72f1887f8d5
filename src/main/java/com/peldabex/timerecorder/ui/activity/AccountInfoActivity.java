/*
 * Shows a child's account status in a ViewPager with a cursor image under two header tabs.
 * initViewPager(1) gives the adapter only the member page. The SMS page is inflated separately,
 * and getSMSState fills it with parents and pay history. isLoaded holds, for each page position,
 * whether that page's data has been requested: position 0 is marked loaded because getAccountState
 * runs in initView, and selecting position 1 triggers getSMSState. The member page's pay button
 * opens SubmitOrderActivity for a result. When that returns RESULT_OK, this screen finishes with
 * RESULT_OK as well.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseMemberState;
import com.peldabex.timerecorder.po.ResponsePayHitory;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.PayHistoryAdapter;
import com.peldabex.timerecorder.ui.adapter.SMSPayMemberAdapter;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountInfoActivity extends BaseActivity {
	private View ViewMemberState;
	private View ViewSMSState;
	private List<View> viewList;
	private ViewPager mPager;
	private ImageView cursor;
	/**
	 * Left inset of the cursor, computed in InitImageView together with bmpW, the cursor width.
	 */
	private int offset = 0;
	private int bmpW;
	private ArrayList<Boolean> isLoaded = new ArrayList<Boolean>();
	/**
	 * Used as the starting page index of the cursor animation.
	 */
	private int lastPosition = 0;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.accountinfo);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_account_info);
		cursor = (ImageView) findViewById(R.id.cursor);
		mPager = (ViewPager) findViewById(R.id.vPager);
		// This must run before getAccountState, because the response handler writes into
		// ViewMemberState, which is inflated here.
		initViewPager(1);
		InitImageView(2);
		getAccountState();

		findViewById(R.id.vipstate).setOnClickListener(new MyOnClickListener(0));
		findViewById(R.id.smsstate).setOnClickListener(new MyOnClickListener(1));
	}

	private void InitImageView(int count) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		bmpW = screenW / 2;
		// For example, with a 1080-pixel screen and count 2, bmpW is 540 and the offset is (540 -
		// 540) / 2 = 0, so the cursor covers exactly half the width.
		offset = ((screenW / count) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The cursor is half the screen wide and 5 dp tall.
		cursor.setLayoutParams(new LinearLayout.LayoutParams(screenW / 2,
				Util.dip2px(5)));
		cursor.setImageMatrix(matrix);
	}

	private void initViewPager(int len) {
		viewList = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		ViewMemberState = mInflater.inflate(R.layout.fragment_member_state,
				null);
		// The same layout is reused for the SMS page, whose parentList, orderHistory and text
		// views getSMSState fills.
		ViewSMSState = mInflater.inflate(R.layout.fragment_member_state, null);

		viewList.add(ViewMemberState);

		mPager.setAdapter(new MyPagerAdapter(viewList, len));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// isLoaded is indexed by page position and holds entries only for positions 0 and 1.
		isLoaded.add(true);
		isLoaded.add(false);
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> viewList;
		private int length;

		public MyPagerAdapter(List<View> mListViews, int length) {
			viewList = mListViews;
			this.length = length;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(viewList.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Only positions below length are added to the pager. With length 1, position % length
			// always maps to view 0.
			if (arg1 < length) {
				((ViewPager) arg0).addView(viewList.get(arg1 % length), 0);
			}
			return viewList.get(arg1 % length);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each view is its own key because instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int type = 0;
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation;
			if (arg0 == 0) {
				// The cursor moves from bmpW * lastPosition to bmpW * arg0. For example, with bmpW
				// 540, selecting page 1 moves it from x 0 to 540.
				animation = new TranslateAnimation(bmpW * lastPosition, bmpW
						* arg0, 0, 0);
			} else {
				animation = new TranslateAnimation(bmpW * lastPosition, bmpW
						* arg0, 0, 0);
			}
			animation.setFillAfter(true);
			// A zero duration combined with fillAfter makes the cursor jump to its new place and
			// stay there.
			animation.setDuration(0);
			cursor.startAnimation(animation);
			// 判断是否已加载
			if (!isLoaded.get(arg0)) {
				switch (arg0) {
				// Position 0 is marked loaded from the start, so in practice this call happens for
				// position 1.
				case 0:
				case 1:
					getSMSState();
					break;

				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the submit-order launch. A successful order closes this screen
		// and passes RESULT_OK back to its caller.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tapping a header selects the page with the matching index.
			mPager.setCurrentItem(index);
		}
	};

	private void getAccountState() {
		// postParams is replaced before each request. The ChildrenID is the "res" intent extra,
		// which defaults to "0" when absent.
		postParams = new HashMap<String, String>();
		postParams.put("ChildrenID", "" + getIntent().getIntExtra("res", 0));
		postParams.put("AccountType", "1");
		executeRequest(new GsonRequest<ResponseMemberState>(
				"https://api.service.example/AccountOrder/GetMemberUser", postParams,
				ResponseMemberState.class,
				new ResponseListener<ResponseMemberState>() {

					@Override
					public void handlerData(final ResponseMemberState requestData) {
						// The child row and the deadline text stay hidden until the member data
						// arrives.
						ViewMemberState.findViewById(R.id.child).setVisibility(
								View.VISIBLE);
						ViewMemberState.findViewById(R.id.deadlineText)
								.setVisibility(View.VISIBLE);
						((TextView) ViewMemberState.findViewById(R.id.name))
								.setText(requestData.getData()
										.getChildrenName());
						// The avatar URL is built from the child ID with a "/100/" suffix.
						ImageUtils
								.getImageLoader(AppData.getContext())
								.displayImage(
										"https://photo.service.example/userhead/"
												+ requestData.getData()
														.getChildrenID()
												+ "/100/",
										(ImageView) ViewMemberState
												.findViewById(R.id.avatar),
										ImageUtils.defaultavatarOption);
						((TextView) ViewMemberState
								.findViewById(R.id.deadlineText))
								.setText("可查看截止到"
										+ Util.formatDateWithSlashes(requestData.getData()
												.getMaturityTime()) + "的所有学校信息");
						((TextView) ViewMemberState.findViewById(R.id.gotopay))
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("name",
												requestData.getData()
														.getChildrenName());
										intent.putExtra("date",
												requestData.getData()
														.getMaturityTime());
										intent.putExtra("id", requestData
												.getData().getChildrenID());
										intent.putExtra("price",
												requestData.getData()
														.getPrice());
										intent.putExtra("type", 1);
										intent.setClass(AccountInfoActivity.this, SubmitOrderActivity.class);
										startActivityForResult(intent, 0);
										overridePendingTransition(
												R.anim.tran_next_in,
												R.anim.tran_next_out);
									}
								});

					}
				}, new ResponseErrorListener() {

					// Errors are ignored, so the page stays as it was inflated.
					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
	}

	private void getSMSState() {
		postParams = new HashMap<String, String>();
		postParams.put("ChildrenID", "" + getIntent().getIntExtra("res", 0));
		// AccountType 2 selects the SMS account, in contrast to 1 in getAccountState.
		postParams.put("AccountType", "2");
		executeRequest(new GsonRequest<ResponseMemberState>(
				"https://api.service.example/AccountOrder/GetMemberUser", postParams,
				ResponseMemberState.class,
				new ResponseListener<ResponseMemberState>() {

					@Override
					public void handlerData(final ResponseMemberState requestData) {
						((ListView) ViewSMSState.findViewById(R.id.parentList))
								.setAdapter(new SMSPayMemberAdapter(
										AccountInfoActivity.this,
										requestData.getData()
												.getParentsList(), 2,
										requestData.getData().getPrice(),
										requestData.getData().getChildrenID(),
										requestData.getData()
												.getChildrenName()));

					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
		// A second map is built for the pay-history request, which uses the key "ChildID" rather
		// than "ChildrenID".
		postParams = new HashMap<String, String>();
		postParams.put("ChildID", getIntent().getIntExtra("res", 0) + "");
		executeRequest(new GsonRequest<ResponsePayHitory>(
				"https://api.service.example/AccountOrder/GetOrderUserDetailed", postParams,
				ResponsePayHitory.class,
				new ResponseListener<ResponsePayHitory>() {

					@Override
					public void handlerData(final ResponsePayHitory requestData) {
						// The history list and its heading are only filled when at least one
						// record comes back.
						if (requestData.getData() != null
								&& requestData.getData().size() > 0) {
							((ListView) ViewSMSState
									.findViewById(R.id.orderHistory))
									.setAdapter(new PayHistoryAdapter(
											AccountInfoActivity.this,
											requestData.getData(), 1));
							((TextView) ViewSMSState.findViewById(R.id.text))
									.setText("短信购买记录");
						}

					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
	}
}
