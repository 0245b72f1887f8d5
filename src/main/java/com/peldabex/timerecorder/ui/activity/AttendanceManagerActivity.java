/*
 * Shows attendance records for a chosen day, grouped by grade. initView puts a Spinner in the
 * action bar over calendarList, which starts with today and yesterday, and loads today's records.
 * Selecting a day reloads the list, and position 2 opens a date picker whose chosen date is stored
 * at calendarList index 2 and selected as position 3. getDataFromCloud posts the date as
 * year/month/day and regroups the reply by grade ID into mAttendanceGradeAdapter. calendarList,
 * currentSelection and mFired are shared by the spinner listener, the date dialog and its cancel
 * listener.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseAttendanceHistory;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.AttendanceGradeAdapter;
import com.peldabex.timerecorder.ui.adapter.AttendanceTimeAdapter;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 考勤主界面
 */
public class AttendanceManagerActivity extends BaseActivity {

	/**
	 * Built once over attendanceHistoryGradeList in initView; later replies hand it new lists
	 * through refreshData instead of replacing the adapter.
	 */
	private AttendanceGradeAdapter mAttendanceGradeAdapter;

	// 年级考勤List
	private ArrayList<ArrayList<ResponseAttendanceHistory.AttendanceHistory>> attendanceHistoryGradeList;
	private Calendar today;
	private ListView attendanceList;

	private Spinner actionBarSpinner;
	/**
	 * Index 0 is today and index 1 is yesterday; index 2, when present, holds the last date picked
	 * in the dialog.
	 */
	private ArrayList<Calendar> calendarList = new ArrayList<Calendar>();
	/**
	 * Decides what a date-set call does: while false it loads the chosen day, and while true it
	 * stores and selects that date.
	 */
	private boolean mFired = false;
	/**
	 * The spinner position to return to when the picker is cancelled; it is set on ordinary
	 * selections, and to 3 after a picked date is stored.
	 */
	private int currentSelection = 0;

	public AttendanceManagerActivity() {
		attendanceHistoryGradeList = new ArrayList<ArrayList<ResponseAttendanceHistory.AttendanceHistory>>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.attendance_manager, menu);
		return true;
	}

	//选择考勤设备管理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the device-management entry is handled here; every other item goes to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.deviceManage:
			Util.jumpTo(this, AttendanceDeviceActivity.class);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	//标题是出勤管理
	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.attandence);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_attendance_manager);
		attendanceList = (ListView) findViewById(R.id.attendanceList);
		mAttendanceGradeAdapter = new AttendanceGradeAdapter(this, attendanceHistoryGradeList);
		attendanceList.setAdapter(mAttendanceGradeAdapter);

		actionBarSpinner = new Spinner(this);
		int paddingPixels = this.getResources().getDimensionPixelSize(R.dimen.action_bar_switch_padding);
		actionBarSpinner.setPadding(0, 0, paddingPixels, 0);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 16.0F);
		actionBarSpinner.setLayoutParams(params);
		// Passing DISPLAY_SHOW_CUSTOM as both value and mask turns on just that option, which is
		// needed for the Spinner set next to appear.
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getSupportActionBar().setCustomView(actionBarSpinner, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		// Each getInstance call reads the clock at that moment, so both days are fixed when the
		// screen is built; opened on the 1st, yesterday rolls back into the previous month.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		calendarList.add(Calendar.getInstance());
		calendarList.add(yesterday);
		final AttendanceTimeAdapter mAdapter = new AttendanceTimeAdapter(AppData.getContext(), calendarList);
		actionBarSpinner.setAdapter(mAdapter);

		today = Calendar.getInstance();
		actionBarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 2 does not load data itself; it opens a picker seeded with today's
				// date.
				if (position == 2) {
					DatePickerDialog datepd = new DatePickerDialog(AttendanceManagerActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// With mFired false, a set date is loaded and the flag is raised; for
							// example, year Y, monthOfYear 2 and day 5 become "Y/3/5". The next
							// call stores the date in slot 2, replacing any earlier pick, selects
							// position 3 and clears the flag.
							if (mFired) {
								Calendar cal = Calendar.getInstance();
								cal.set(year, monthOfYear, dayOfMonth);
								if (calendarList.size() == 3) {
									calendarList.remove(2);
								}
								calendarList.add(2, cal);
								actionBarSpinner.setSelection(3);
								currentSelection = 3;
								mFired = false;
								mAdapter.notifyDataSetChanged();
							} else {
								mFired = true;
								getDataFromCloud(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
							}
						}
					}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
					datepd.setCanceledOnTouchOutside(true);
					datepd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							actionBarSpinner.setSelection(currentSelection);
							// Cancelling flips the flag rather than clearing it, so its value
							// afterwards depends on how many date-set calls came before.
							mFired = !mFired;
						}
					});
					datepd.show();
				} else {
					// Positions 0 and 1 reload from their calendarList entry; position 3 only
					// updates currentSelection, because the dialog already loaded that date.
					if (position == 1 || position == 0) {
						Calendar cal = calendarList.get(position);
						getDataFromCloud(cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH));
					}
					currentSelection = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// 当日日期，初始化
		getDataFromCloud(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH));
	}

	
	//获取考勤历史
	private void getDataFromCloud(String date) {
		// Rebuilt on every call, so each request carries only cardTime.
		postParams = new HashMap<String, String>();
		postParams.put("cardTime", date);
		executeRequest(new GsonRequest<ResponseAttendanceHistory>("https://api.schoolapp.example/Card/ManageHistory", postParams, ResponseAttendanceHistory.class, new ResponseListener<ResponseAttendanceHistory>() {

			@Override
			public void handlerData(ResponseAttendanceHistory requestData) {
				// A new outer list is built for each reply, so groups from an earlier date are not
				// mixed in.
				attendanceHistoryGradeList = new ArrayList<ArrayList<ResponseAttendanceHistory.AttendanceHistory>>();

				HashMap<Integer, ArrayList<ResponseAttendanceHistory.AttendanceHistory>> attendanceHistoryGradeMap = new HashMap<Integer, ArrayList<ResponseAttendanceHistory.AttendanceHistory>>();
				for (ResponseAttendanceHistory.AttendanceHistory attendanceHistory : requestData.getData()) {
					// Records that share a gradeID go into one inner list in reply order; for
					// example, grades 2, 1, 2 give one group of two records and one group of one.
					if (!attendanceHistoryGradeMap.containsKey(attendanceHistory.getGradeID())) {
						attendanceHistoryGradeMap.put(attendanceHistory.getGradeID(), new ArrayList<ResponseAttendanceHistory.AttendanceHistory>());
					}
					attendanceHistoryGradeMap.get(attendanceHistory.getGradeID()).add(attendanceHistory);
				}
				// HashMap key order is unspecified, so the grade order on screen need not follow
				// the reply or the ID order.
				for (Iterator<Integer> iterator = attendanceHistoryGradeMap.keySet().iterator(); iterator.hasNext();) {
					attendanceHistoryGradeList.add(attendanceHistoryGradeMap.get(iterator.next()));
				}
				mAttendanceGradeAdapter.refreshData(attendanceHistoryGradeList);
			}
		}, new ResponseErrorListener() {

			@Override
			public void handlerError(VolleyError volleyError) {

			}
		}));
	}
}
