/*
 * Shows the user's school name and a list of grades with their classes, with a compose bar at the
 * bottom for posting photos, journals, audio, video and assessments. onCreateView builds the
 * views, adds the hidden compose bar and calls getDataFromCloud, which sends two independent
 * requests. The first loads the grade tree, refills the shared ConstantVar.CLASSLIST, fills the
 * list and slides the bar in. The second puts the school kind text into the description view. Once
 * the list is filled, vertical drags on it show or hide the bar, and the bar's buttons open the
 * matching upload screens.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.po.ResponseSchoolInfo;
import com.peldabex.timerecorder.ui.activity.UpAssessActivity;
import com.peldabex.timerecorder.ui.activity.UpAudioActivity;
import com.peldabex.timerecorder.ui.activity.UpJournalActivity;
import com.peldabex.timerecorder.ui.activity.UpPhotoActivity;
import com.peldabex.timerecorder.ui.activity.UpVideoActivity;
import com.peldabex.timerecorder.ui.adapter.SchoolGradeInfoAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks for all five compose bar buttons itself; onCreateView registers this fragment as
 * their listener.
 */
public class SchoolClassInfoFragment extends BaseFragment implements
		OnClickListener {

	private ListView gradeListView;
	private TextView name;
	/**
	 * Request code passed to startActivityForResult by photo().
	 */
	private final static int TAKE_PICTURE = 0;
	private View composeBar;
	/**
	 * Smallest Y change in raw pixels between two touch events that toggles the compose bar; it is
	 * compared per event, not against the total drag.
	 */
	private static final int LONG2SHOWCOMPOSEBAR = 6;// 滑出多少显示同步条
	/**
	 * Raw screen Y of the previous touch event on the grade list; 0 means no position has been
	 * recorded yet.
	 */
	private int lastY = 0;// 上次滑动的距离的Y值

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater
				.inflate(R.layout.fragment_school_class_info, null);
		gradeListView = (ListView) contentView.findViewById(R.id.gradeList);
		name = (TextView) contentView.findViewById(R.id.name);
		name.setText(ConstantVar.USERINFO.getSchoolName());
		gradeListView.setDivider(null);
		// The compose bar is inflated on its own and added to the RelativeLayout aligned to the
		// bottom, so it floats over the list and can be animated in and out.
		composeBar = inflater.inflate(R.layout.compose_bar, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		composeBar.setLayoutParams(params);
		composeBar.findViewById(R.id.compose_photo).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_journals).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_audio).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_video).setOnClickListener(this);
		composeBar.findViewById(R.id.compose_assess).setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) contentView
				.findViewById(R.id.layout);
		layout.addView(composeBar);
		// Kept hidden until the grade list has loaded; the success handler in getDataFromCloud
		// reveals it.
		composeBar.setVisibility(View.GONE);
		setTitle(R.string.class_manager);
		// Runs last so every view the response handlers touch, including composeBar and
		// gradeListView, already exists.
		getDataFromCloud(contentView);
		return contentView;
	}

	/**
	 * 从云端获取数据
	 * 
	 * @param contentView
	 */
	private void getDataFromCloud(View contentView) {
		// postParams is shared with the second request below, which replaces it with a new map, so
		// each request is built with its own map.
		postParams = new HashMap<String, String>();
		postParams.put("SchoolID", ConstantVar.USERINFO.getSchoolID());
		postParams.put("TermID", ConstantVar.USERINFO.getTermID());

		/**
		 * request SearchSchoolTreeAndTeacher
		 */
		executeRequest(new GsonRequest<ResponseGradeClassTeacher>(
				"https://api.school-app.example/school/SearchSchoolTreeAndTeacher", postParams,
				ResponseGradeClassTeacher.class,
				new ResponseListener<ResponseGradeClassTeacher>() {

					@Override
					public void handlerData(ResponseGradeClassTeacher requestData) {
						ArrayList<ResponseGradeClassTeacher.Grade> gradeList = requestData
								.getData();
						// Cleared before refilling so a reload does not add duplicate classes.
						ConstantVar.CLASSLIST.clear();
						// Walks backwards so removing index i leaves indices 0..i-1 unchanged. For
						// class counts [2, 0, 3], index 2 adds 3 classes, index 1 is removed and
						// index 0 adds 2, so CLASSLIST holds the last grade's classes first.
						for (int i = gradeList.size() - 1; i >= 0; i--) {// 反向遍历，移除元素不影响后面的元素

							if (gradeList.get(i).getClassCount() == 0) {
								gradeList.remove(i);
							} else {
								for(ResponseGradeClassTeacher.Class schoolClass : gradeList.get(i).getClasss()){
									ConstantVar.CLASSLIST.add(schoolClass);
								}
							}
						}
						// When no grade has any class, no adapter or touch listener is set and the
						// compose bar stays hidden.
						if (gradeList.size() != 0) {
							gradeListView
									.setAdapter(new SchoolGradeInfoAdapter(
											AppData.getContext(), gradeList, 0));
							gradeListView
									.setOnTouchListener(new OnTouchListener() {

										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											Log.e("", "111111111");
											// Other actions such as UP leave lastY as it is; the
											// next ACTION_DOWN resets it.
											switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												lastY = (int) event.getRawY();
												break;
											case MotionEvent.ACTION_MOVE:
												// Seeds lastY when a move arrives before any
												// recorded down event, so the first delta is not
												// measured from 0.
												if (lastY == 0) {// 当第一次move的时候
													lastY = (int) event.getRawY();
													break;
												}
												// A finger moving down by more than 6 pixels since
												// the last event shows the bar. With lastY 400 and
												// rawY 410 the delta is 10, so the bar slides in.
												if (composeBar.getVisibility() == View.GONE
														&& (int) event.getRawY()
																- lastY > LONG2SHOWCOMPOSEBAR) {
													// Starts one bar height below its final place (Y
													// factor 1.0 of its own height) and moves up to 0.
													TranslateAnimation mShowAction = new TranslateAnimation(
															Animation.RELATIVE_TO_SELF,
															0.0f,
															Animation.RELATIVE_TO_SELF,
															0.0f,
															Animation.RELATIVE_TO_SELF,
															1.0f,
															Animation.RELATIVE_TO_SELF,
															0.0f);
													mShowAction.setDuration(500L);
													composeBar
															.setVisibility(View.VISIBLE);
													composeBar
															.startAnimation(mShowAction);
												} else if (composeBar
														.getVisibility() == View.VISIBLE
														&& (int) event.getRawY()
																- lastY < -LONG2SHOWCOMPOSEBAR) {
													TranslateAnimation mHiddenAction = new TranslateAnimation(
															Animation.RELATIVE_TO_SELF,
															0.0f,
															Animation.RELATIVE_TO_SELF,
															0.0f,
															Animation.RELATIVE_TO_SELF,
															0.0f,
															Animation.RELATIVE_TO_SELF,
															1.0f);
													mHiddenAction.setDuration(500L);
													composeBar
															.setVisibility(View.GONE);
													composeBar
															.startAnimation(mHiddenAction);
												}
												// Updated on every move, so only quick per-event
												// movement crosses the threshold; a slow drag of 3
												// pixels per event never toggles the bar.
												lastY = (int) event.getRawY();
												break;
											}

											// Returning false leaves the event to the ListView, so
											// scrolling still works.
											return false;
										}
									});
							// Slides the bar in once, right after the list first appears.
							TranslateAnimation mShowAction = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF,
									0.0f,
									Animation.RELATIVE_TO_SELF,
									0.0f,
									Animation.RELATIVE_TO_SELF,
									1.0f,
									Animation.RELATIVE_TO_SELF,
									0.0f);
							mShowAction.setDuration(500L);
							composeBar.setVisibility(View.VISIBLE);
							composeBar.startAnimation(mShowAction);
						}
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));

		/**
		 * request GetSchoolInfo
		 */
		postParams = new HashMap<String, String>();
		// Uses the user's own school ID, or the first child's when the user has none; appending ""
		// turns the value into a String.
		postParams
				.put("schoolID",
						(ConstantVar.USERINFO.getSchoolID() == null ? ConstantVar.USERINFO
								.getChildren().get(0).getSchoolID()
								: ConstantVar.USERINFO.getSchoolID())
								+ "");
		executeRequest(new GsonRequest<ResponseSchoolInfo>(
				"https://api.school-app.example/SchoolInfo/GetSchoolInfo/",
				postParams, ResponseSchoolInfo.class,
				new ResponseListener<ResponseSchoolInfo>() {

					@Override
					public void handlerData(ResponseSchoolInfo requestData) {
						// Only the kind text of the school info is used here; it goes into the
						// description view.
						ResponseSchoolInfo.SchoolInfo schoolInfo = requestData
								.getData();
						((TextView) contentView.findViewById(R.id.description))
								.setText(schoolInfo.getKindText());
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.compose_photo:
			// Item positions map to "which": 0 is the camera, 1 is local photos.
			new AlertDialog.Builder(getActivity()).setTitle(
					getString(R.string.choosePhoto)).setItems(
					new String[] { getString(R.string.camera),
							getString(R.string.local) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							switch (which) {
							case 0:// 相机
								// Set only on the camera path, before UpPhotoActivity starts.
								ConstantVar.INTOCAMERA = true;
								intent.putExtra("type", UpPhotoActivity.TYPE_CAMERA);
								intent.setClass(getActivity(),
										UpPhotoActivity.class);
								getActivity().startActivity(intent);
								// Same animation resource for both the entering and the exiting
								// screen.
								getActivity().overridePendingTransition(
										R.anim.tran_next_in,
										R.anim.tran_next_in);
								break;
							case 1:// 手机
								intent.putExtra("type", UpPhotoActivity.TYPE_ALBUM);
								intent.setClass(getActivity(),
										UpPhotoActivity.class);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.tran_next_in,
										R.anim.tran_next_in);
								break;
							default:
								break;
							}
						}
					}).show();
			break;
		case R.id.compose_journals:
			Util.jumpTo(getActivity(), UpJournalActivity.class);
			break;
		case R.id.compose_video:
			// Same two-choice pattern as the photo dialog: 0 records a new video, 1 picks a local
			// one.
			new AlertDialog.Builder(getActivity()).setTitle(
					getString(R.string.chooseVideo)).setItems(
					new String[] { getString(R.string.video),
							getString(R.string.local) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							switch (which) {
							case 0:// 录制
								ConstantVar.INTOCAMERA = true;
								intent.putExtra("type", UpVideoActivity.TYPE_CAMERA);
								intent.setClass(getActivity(),
										UpVideoActivity.class);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.tran_next_in,
										R.anim.tran_next_in);
								break;
							case 1:// 本地
								intent.putExtra("type", UpVideoActivity.TYPE_ALBUM);
								intent.setClass(getActivity(),
										UpVideoActivity.class);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.tran_next_in,
										R.anim.tran_next_in);
								break;
							default:
								break;
							}
						}
					}).show();
			break;
		case R.id.compose_audio:
			Util.jumpTo(getActivity(), UpAudioActivity.class);
			break;
		case R.id.compose_assess:
			Util.jumpTo(getActivity(), UpAssessActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a capture intent that writes the photo to a file named after the current time in
	 * milliseconds under the myimage folder of external storage; the result comes back with
	 * request code TAKE_PICTURE.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(
				Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Adds the timeline menu items before the base class handles the menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.timeline, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
