/*
 * Shows attendance for a chosen day: the user's avatar and name, the day's records grouped by
 * grade, and the user's own card times. A spinner offers today, yesterday and a picked date. Each
 * choice calls getDataFromCloud with a "year/month/day" string, and that call makes two requests.
 * The first fills the grade adapter; the second fills the description text. currentSelection
 * remembers the last settled choice, so cancelling the date picker can put the spinner back. The
 * options menu adds an entry that opens device management.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseAttendanceHistory;
import com.peldabex.timerecorder.po.ResponseCardHistory;
import com.peldabex.timerecorder.ui.activity.AttendanceDeviceActivity;
import com.peldabex.timerecorder.ui.adapter.AttendanceGradeAdapter;
import com.peldabex.timerecorder.ui.adapter.AttendanceTimeAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class AttendanceManagerFragment extends BaseFragment {
	private TextView name;
	private TextView description;
	private ListView attendanceList;
	private ImageView avatar;
	private Spinner actionBarSpinner;
	private Calendar today;
	private ArrayList<Calendar> calendarList = new ArrayList<Calendar>();
	/**
	 * Holds the spinner position to restore when the date picker is cancelled.
	 */
	private int currentSelection = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_attendance_manager, null);
		setTitle(R.string.attandence);
		attendanceList = (ListView) contentView.findViewById(R.id.attendanceList);

		avatar = (ImageView) contentView.findViewById(R.id.avatar);
		ImageUtils.getImageLoader(AppData.getContext())
				.displayImage("https://photo.kidcare.example/userhead/" + ConstantVar.USERINFO.getUserID()
						+ "/100/", avatar, ImageUtils.defaultavatarOption);

		name = (TextView) contentView.findViewById(R.id.name);
		name.setText(ConstantVar.USERINFO.getRealName());
		description = (TextView) contentView.findViewById(R.id.description);

		// The adapter starts with the empty field list, and each response later hands it a new
		// grouped list through refreshData.
		mAttendanceGradeAdapter = new AttendanceGradeAdapter(getActivity(),
				attendanceHistoryGradeList);
		attendanceList.setAdapter(mAttendanceGradeAdapter);

		actionBarSpinner = (Spinner) contentView.findViewById(R.id.spinner);

		// Adding -1 to DATE rolls back across month and year ends, so on the 1st this gives the
		// last day of the previous month.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// calendarList order is today at index 0 and yesterday at index 1. A picked date later
		// goes at index 2.
		calendarList.add(Calendar.getInstance());
		calendarList.add(yesterday);

		final AttendanceTimeAdapter dateAdapter = new AttendanceTimeAdapter(
				AppData.getContext(), calendarList);

		actionBarSpinner.setAdapter(dateAdapter);
		// Sets the date the picker opens on and the day fetched first.
		today = Calendar.getInstance();

		actionBarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 2 never fetches directly; it opens the picker, and data is loaded only
				// once a date is set.
				if (position == 2) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							getActivity(), new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// 选定一次：列表里放上这天并取这天的记录
									Calendar cal = Calendar.getInstance();
									// Only the date fields are set, so the time of day stays at
									// the current time. monthOfYear is zero-based, so January
									// arrives as 0.
									cal.set(year, monthOfYear, dayOfMonth);
									// 添加之前先把之前添加的移除
									if (calendarList.size() == 3) {
										calendarList.remove(2);
									}
									calendarList.add(2, cal);
									// Position 3 is recorded as the settled choice. If the spinner
									// reports it, the else branch below fetches nothing for it and
									// only stores the position.
									actionBarSpinner.setSelection(3);
									currentSelection = 3;

									dateAdapter.notifyDataSetChanged();
									// Month is shifted by one to a calendar month, and numbers are
									// not zero-padded, so January 5 is sent as year + "/1/5".
									getDataFromCloud(year + "/" + (monthOfYear + 1) + "/"
											+ dayOfMonth);
								}
							}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
							today.get(Calendar.DAY_OF_MONTH));
					// With outside taps cancelling the dialog, they also reach the cancel listener
					// below, which puts the spinner back on its last choice instead of leaving it
					// on the picker entry.
					datePickerDialog.setCanceledOnTouchOutside(true);

					datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							actionBarSpinner.setSelection(currentSelection);

						}
					});
					datePickerDialog.show();
				} else {
					// Positions 0 and 1 fetch for today or yesterday. Any other position outside 2
					// only updates currentSelection.
					if (position == 1 || position == 0) {
						Calendar cal = calendarList.get(position);
						getDataFromCloud(cal.get(Calendar.YEAR) + "/"
								+ (cal.get(Calendar.MONTH) + 1) + "/"
								+ cal.get(Calendar.DATE));
					}
					currentSelection = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Loads today's data as soon as the view is built, in the same unpadded year/month/day
		// form used by the spinner.
		getDataFromCloud(today.get(Calendar.YEAR) + "/"
				+ (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DATE));
		return contentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.attendance_manager, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.deviceManage:
				// Opens the device activity and reports the item handled. Every other item goes to
				// the superclass.
				Util.jumpTo(getActivity(), AttendanceDeviceActivity.class);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private AttendanceGradeAdapter mAttendanceGradeAdapter;
	/**
	 * The outer list holds one inner list per grade ID.
	 */
	private ArrayList<ArrayList<ResponseAttendanceHistory.AttendanceHistory>> attendanceHistoryGradeList = new ArrayList<ArrayList<ResponseAttendanceHistory.AttendanceHistory>>();

	private void getDataFromCloud(final String date) {

		// 出勤记录接口
		postParams = new HashMap<String, String>();
		postParams.put("cardTime", date);

		executeRequest(new GsonRequest<ResponseAttendanceHistory>(
				"https://api.kidcare.example/Card/ManageHistory", postParams,
				ResponseAttendanceHistory.class,
				new ResponseListener<ResponseAttendanceHistory>() {

					@Override
					public void handlerData(final ResponseAttendanceHistory request) {
						// A new outer list is built on each response, so groups from an earlier
						// date are not carried over.
						attendanceHistoryGradeList = new ArrayList<ArrayList<ResponseAttendanceHistory.AttendanceHistory>>();
						HashMap<Integer, ArrayList<ResponseAttendanceHistory.AttendanceHistory>> attendanceHistoryGradeMap = new HashMap<Integer, ArrayList<ResponseAttendanceHistory.AttendanceHistory>>();
						// The adapter is told the date before it is given the new groups.
						mAttendanceGradeAdapter.setDate(date);
						// Groups records by grade ID, creating a group the first time an ID
						// appears. For example, grade IDs 5, 3, 5 give two groups: the first and
						// third records under 5, and the second under 3.
						for (ResponseAttendanceHistory.AttendanceHistory attendanceHistory : request.getData()) {

							if (!attendanceHistoryGradeMap
									.containsKey(attendanceHistory.getGradeID())) {
								attendanceHistoryGradeMap.put(
										attendanceHistory.getGradeID(),
										new ArrayList<ResponseAttendanceHistory.AttendanceHistory>());
							}
							attendanceHistoryGradeMap.get(
									attendanceHistory.getGradeID()).add(
									attendanceHistory);
						}
						// Groups are added in the HashMap's key order, which need not match the
						// order in the response.
						Iterator<Integer> iterator = attendanceHistoryGradeMap
								.keySet().iterator();
						while (iterator.hasNext()) {
							attendanceHistoryGradeList.add(attendanceHistoryGradeMap
									.get(iterator.next()));
						}
						mAttendanceGradeAdapter.refreshData(attendanceHistoryGradeList);
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));

		// 严师入园
		Calendar chosenC = Calendar.getInstance();
		// Turns the "year/month/day" string back into a date to build a one-day range formatted as
		// yyyy-MM-dd.
		chosenC.setTime(Util.formatString2Date(date));
		String chosenDay = new SimpleDateFormat("yyyy-MM-dd")
				.format(chosenC.getTime());
		// Calendar is lenient by default, so day 31 plus one rolls to the 1st of the next month.
		// That gives the exclusive end of the range.
		chosenC.set(Calendar.DAY_OF_MONTH, chosenC.get(Calendar.DAY_OF_MONTH) + 1);
		String nextDay = new SimpleDateFormat("yyyy-MM-dd")
				.format(chosenC.getTime());

		// A fresh map replaces the field; the attendance request above was built with the previous
		// map.
		postParams = new HashMap<String, String>();
		postParams.put("UserID", ConstantVar.USERINFO.getUserID() + "");
		postParams.put("startTime", chosenDay);
		postParams.put("endTime", nextDay);
		executeRequest(new GsonRequest<ResponseCardHistory>(
				"https://api.kidcare.example/Card/GetUserHistoryList", postParams,
				ResponseCardHistory.class,
				new ResponseListener<ResponseCardHistory>() {

					@Override
					public void handlerData(ResponseCardHistory request) {

						// A null or empty response, or an empty card list in its first entry,
						// shows the no-attendance text instead.
						if (request.getData() == null || request.getData().size() == 0
								|| request.getData().get(0).getCardHistoryList().size() == 0) {
							description.setText(getResources().getString(
									R.string.noattendeance));
							return;
						}
						// Joins the formatted times with commas and then cuts the trailing comma.
						// Times A and B become "A,B," and then "A,B". The check above guarantees
						// at least one comma to cut.
						StringBuffer sb = new StringBuffer();
						for (ResponseCardHistory.CardHistory cardHistory : request.getData().get(0)
								.getCardHistoryList()) {
							sb.append(Util.formatTime(cardHistory.getCardTime()));
							sb.append(",");
						}

						description.setText(sb.substring(0, sb.length() - 1));
					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));
	}
}
