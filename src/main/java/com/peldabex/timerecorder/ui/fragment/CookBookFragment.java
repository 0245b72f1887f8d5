/*
 * Shows the meals planned for one chosen day and, when they carry nutrient data, a summary of
 * whether the day's totals reach daily minimums. The chosen day is held in chosenDay and is moved
 * by the previous/next buttons, the date dialog and the today menu action. Each of these paths
 * relabels datePick, syncs the dialog's picker and calls getDataFromCloud with a year-month-day
 * string. getDataFromCloud clears the meal rows, posts the date and rebuilds dinnerLayout from the
 * reply. A reply holding one date shows per-food lists and nutrient totals, while a reply holding
 * several dates shows only the matching day's meal text.
 */
package com.peldabex.timerecorder.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.DailyNutriment;
import com.peldabex.timerecorder.po.ResponseCookBookV2;
import com.peldabex.timerecorder.ui.activity.DailyNutritionActivity;
import com.peldabex.timerecorder.ui.adapter.FoodAdapter;
import com.peldabex.timerecorder.ui.adapter.FoodTextAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.MyDatePickerDialog;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CookBookFragment extends BaseFragment {

	private ImageButton preDay;
	private ImageButton nextDay;
	private Button datePick;
	
	/**
	 * Built once in initDatePick; to and toToday keep its picker on the shown day so the dialog
	 * opens there.
	 */
	private DatePickerDialog datePickerDialog;

	/**
	 * noData, dailyNutrition and dailyNutritionLow are status views; each path that sets them
	 * leaves at most one of them visible.
	 */
	private RelativeLayout noData;
	private RelativeLayout dailyNutrition;
	private RelativeLayout dailyNutritionLow;

	private LinearLayout dinnerLayout;

	/**
	 * Nutrient targets with the totals computed for the shown day; the summary click handlers read
	 * this field when tapped, so they pass the latest list.
	 */
	private ArrayList<DailyNutriment> dailyNutrimentList;
	/**
	 * today is fixed when the view is created; chosenDay is the day on screen and is moved in
	 * place by to.
	 */
	private Calendar today;
	private Calendar chosenDay;

	/**
	 * Kept from onCreateView because response callbacks inflate one item_nutrition row per meal
	 * with it.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = mInflater.inflate(R.layout.fragment_cookbook, null);
		setTitle(R.string.cookbook);
		this.inflater = mInflater;
		nextDay = (ImageButton) v.findViewById(R.id.nextDay);
		preDay = (ImageButton) v.findViewById(R.id.preDay);
		dailyNutrition = (RelativeLayout) v.findViewById(R.id.dailyNutrition);
		dailyNutritionLow = (RelativeLayout) v.findViewById(R.id.dailyNutritionLow);
		noData = (RelativeLayout) v.findViewById(R.id.noData);
		dinnerLayout = (LinearLayout) v.findViewById(R.id.dinnerLayout);
		datePick = (Button) v.findViewById(R.id.datePick);
		
		// Both calendars must exist before initDatePick reads today, and the dialog must exist
		// before toToday updates its picker, so these calls keep this order.
		today = Calendar.getInstance();
		chosenDay = Calendar.getInstance();

		initDatePick(mInflater);
		
		toToday();
		
		initPreNextButton();

		datePick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});
		return v;
	}

	/**
	 * 跳转到指定日期
	 * 
	 * @param days 增减日期数
	 */
	private void to(int days) {
		chosenDay.add(Calendar.DAY_OF_YEAR, days);
		// Calendar.add rolls over month and year ends, so stepping -1 from the first of a month
		// lands on the previous month's last day. Only the month goes through Util.changeNto0N;
		// the day is appended as a plain number.
		getDataFromCloud(chosenDay.get(Calendar.YEAR) + "-"	+ Util.changeNto0N(chosenDay.get(Calendar.MONTH) + 1) 
				+ "-" + chosenDay.get(Calendar.DAY_OF_MONTH));
		datePick.setText(chosenDay.get(Calendar.YEAR) + "年" 
				+ (chosenDay.get(Calendar.MONTH) + 1) + "月"
				+ chosenDay.get(Calendar.DAY_OF_MONTH) + "日" + "        "
				+ Util.getWeekFromDayMonthYear(chosenDay.get(Calendar.YEAR), chosenDay.get(Calendar.MONTH),
						chosenDay.get(Calendar.DAY_OF_MONTH)));
		// Keeps the dialog's picker on the chosen day so the next show opens there.
		datePickerDialog.getDatePicker().updateDate(chosenDay.get(Calendar.YEAR), chosenDay.get(Calendar.MONTH), chosenDay.get(Calendar.DAY_OF_MONTH));
	}

	private void getDataFromCloud(final String date) {
		
		// Earlier requests are cancelled through RequestManager.cancelAll(this) before the old
		// meal rows are removed, and each reply rebuilds dinnerLayout from empty.
		RequestManager.cancelAll(this);
		dinnerLayout.removeAllViews();
		postParams = new HashMap<String, String>();
		
		// For role 2 the first child's ID is posted as well; every role posts the date.
		if (ConstantVar.CURRENTROLE == 2) {
			postParams.put("date", date);
			postParams.put("childrenid", ConstantVar.USERINFO.getChildren().get(0).getChildrenID() + "");
		}
		
		postParams.put("date", date);
		Log.e("", date);
		
		GsonRequest<ResponseCookBookV2> request = new GsonRequest<ResponseCookBookV2>("https://api.kindergarten.example/cbook/SearchByDate_V2",
				postParams, ResponseCookBookV2.class, new ResponseListener<ResponseCookBookV2>() {

					@Override
					public void handlerData(ResponseCookBookV2 requestData) {

						// A dates list with one entry is read as the per-food format with
						// nutrients; more than one entry uses the text format below. An empty list
						// leaves the cleared layout and the status views as they were.
						if (requestData.getData().getDates().size() == 1) {
							
							ArrayList<ResponseCookBookV2.Dinner> responseDinnerList = requestData.getData().getDates().get(0).getSetmeals();
							// A null meal list shows the no-data view in place of any summary.
							if (responseDinnerList == null) {
								noData.setVisibility(View.VISIBLE);
								dailyNutrition.setVisibility(View.GONE);
								dailyNutritionLow.setVisibility(View.GONE);
							} else {
								ArrayList<ResponseCookBookV2.Dinner> dinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
								
								// 按用餐时间排序
								for (int i = 0; i < responseDinnerList.size(); i++) {
									// Insertion sort on the HH:mm taken from characters 11 to 15
									// of getTime. For example, a slice of 07:30 compares as 730. A
									// meal goes before the first strictly later one, so meals with
									// equal times keep their reply order.
									if (i != 0) {
										for (int p = 0; p < dinnerList.size(); p++) {
											if (Integer.parseInt(dinnerList.get(p).getTime().substring(11, 16).replace(":", "")) >
											Integer.parseInt(responseDinnerList.get(i).getTime().substring(11, 16).replace(":", ""))) {
												dinnerList.add(p, responseDinnerList.get(i));
												break;
											}
										}
										// Before pass i the sorted list holds i meals, so an
										// unchanged size means no later meal was found and this
										// one goes last.
										if (dinnerList.size() == i) {
											dinnerList.add(responseDinnerList.get(i));
										}
									} else {
										dinnerList.add(responseDinnerList.get(i));
									}
								}
								
								// foodNum counts foods over all meals; a day whose meals hold zero
								// foods is shown the same way as a day with no meals.
								int foodNum = 0;
								for (ResponseCookBookV2.Dinner dinner : dinnerList) {
									View v = inflater.inflate(R.layout.item_nutrition, null);
									
									foodNum += dinner.getFoods().size();
									FoodAdapter fa = new FoodAdapter(getActivity(), dinner.getFoods());
									
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									// Gives an 8dp bottom gap between meal blocks.
									params.setMargins(0, 0, 0, Util.dip2px(8));
									v.setLayoutParams(params);
									((TextView) v.findViewById(R.id.type)).setText(dinner.getName());
									((MyListView) v.findViewById(R.id.list)).setAdapter(fa);

									dinnerLayout.addView(v);
								}

								if (foodNum == 0) {
									noData.setVisibility(View.VISIBLE);
									dailyNutrition.setVisibility(View.GONE);
									dailyNutritionLow.setVisibility(View.GONE);
								} else {
									// Daily minimum and maximum per nutrient ID. They are parsed
									// into dailyNutrimentList again on every reply, so the totals
									// start fresh; only the minimum is checked below.
									String json = "[{NutrimentID: 1, NutrimentName: 热量, DailyMinValue: 600, DailyMaxValue: 2600, NutrimentUnit: 千卡},"
											+ "{NutrimentID: 4, NutrimentName: 蛋白质, DailyMinValue: 25, DailyMaxValue: 82, NutrimentUnit: 克},"
											+ "{NutrimentID: 7, NutrimentName: 脂肪, DailyMinValue: 5, DailyMaxValue: 23, NutrimentUnit: 克},"
											+ "{NutrimentID: 16, NutrimentName: 维生素A, DailyMinValue: 300, DailyMaxValue: 900, NutrimentUnit: 微克},"
											+ "{NutrimentID: 2, NutrimentName: 维生素B1, DailyMinValue: 0.1, DailyMaxValue: 1.2, NutrimentUnit: 毫克},"
											+ "{NutrimentID: 5, NutrimentName: 维生素B2, DailyMinValue: 0.1, DailyMaxValue: 1.2, NutrimentUnit: 毫克},"
											+ "{NutrimentID: 11, NutrimentName: 维生素C, DailyMinValue: 35, DailyMaxValue: 105, NutrimentUnit: 毫克},"
											+ "{NutrimentID: 3, NutrimentName: 钙, DailyMinValue: 400, DailyMaxValue: 1200, NutrimentUnit: 毫克},"
											+ "{NutrimentID: 9, NutrimentName: 铁, DailyMinValue: 6, DailyMaxValue: 18, NutrimentUnit: 毫克},"
											+ "{NutrimentID: 15, NutrimentName: 锌, DailyMinValue: 6, DailyMaxValue: 18, NutrimentUnit: 毫克}]";
									dailyNutrimentList = gson.fromJson(json,
											new TypeToken<ArrayList<DailyNutriment>>() {
											}.getType());
									
									// Totals are keyed by nutrient ID and start at zero for each
									// tracked ID. Reply IDs that are not tracked are skipped by
									// the indexOfKey test. Each amount is the nutrient value times
									// the food value, so 2.0 times 150 adds 300.
									SparseArray<Double> map = new SparseArray<Double>();
									for (DailyNutriment dn : dailyNutrimentList) {
										map.put(dn.getNutrimentID(), 0d);
									}
									for (ResponseCookBookV2.Dinner dinner : responseDinnerList) {
										for (ResponseCookBookV2.Food food : dinner.getFoods()) {
											for (ResponseCookBookV2.Nutriment n : food.getNutriments()) {
												if (map.indexOfKey(n.getNutrimentID()) >= 0) {
													map.put(n.getNutrimentID(), map.get(n.getNutrimentID()) + n.getValue() * food.getValue());
												}
											}
										}
									}
									
									// A single total under its DailyMinValue is enough to show the
									// low summary; the maxima are not compared here.
									boolean isDailyNutritionLow = false;
									for (DailyNutriment dn : dailyNutrimentList) {
										dn.setValue(map.get(dn.getNutrimentID()));
										if (dn.getValue() < dn.getDailyMinValue()) {
											isDailyNutritionLow = true;
										}
									}
									if (isDailyNutritionLow) {
										noData.setVisibility(View.GONE);
										dailyNutrition.setVisibility(View.GONE);
										dailyNutritionLow.setVisibility(View.VISIBLE);
									} else {
										noData.setVisibility(View.GONE);
										dailyNutrition.setVisibility(View.VISIBLE);
										dailyNutritionLow.setVisibility(View.GONE);
									}
									
									// Both summaries open DailyNutritionActivity with the list and
									// the shown date label; their handlers are set anew on each
									// reply.
									dailyNutritionLow.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Util.jumpTo(getActivity(), 
													DailyNutritionActivity.class, 
													dailyNutrimentList,
													 datePick.getText().toString());
										}
									});
									dailyNutrition.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Util.jumpTo(getActivity(), 
													DailyNutritionActivity.class, 
													dailyNutrimentList,
													datePick.getText().toString());
										}
									});
								}
							}
						} else if (requestData.getData().getDates().size() > 1){
							// This format carries no nutrient totals, so every status view is
							// hidden.
							noData.setVisibility(View.GONE);
							dailyNutrition.setVisibility(View.GONE);
							dailyNutritionLow.setVisibility(View.GONE);

							// 获取对应日期的数据
							int index = 0;
							ArrayList<ResponseCookBookV2.Dinner> responseDinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
							for (int i = 0; i < requestData.getData().getDates().size(); i++) {
								// Matches the sent date as it is, or with a zero inserted before
								// its last character, so a string ending -5 also matches one
								// ending -05. Without a match the list stays empty and no rows are
								// added.
								if (date.equals(requestData.getData().getDates().get(i).getDate()) 
										|| (date.substring(0, date.length() - 1) + "0" + date.substring(date.length() - 1)).equals((requestData.getData().getDates().get(i).getDate()))) {
									index = i;
									responseDinnerList = requestData.getData().getDates().get(index).getSetmeals();
									break;
								}
							}
							// 当天没有套餐时按空列表处理
							if (responseDinnerList == null) {
								responseDinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
							}
							
							// Same insertion sort by meal time as in the single-date branch.
							ArrayList<ResponseCookBookV2.Dinner> dinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
							for (int i = 0; i < responseDinnerList.size(); i++) {
								if (i != 0) {
									for (int p = 0; p < dinnerList.size(); p++) {
										if (Integer.parseInt(dinnerList.get(p).getTime().substring(11, 16).replace(":", "")) >
										Integer.parseInt(responseDinnerList.get(i).getTime().substring(11, 16).replace(":", ""))) {
											dinnerList.add(p, responseDinnerList.get(i));
											break;
										}
									}
									if (dinnerList.size() == i) {
										dinnerList.add(responseDinnerList.get(i));
									}
								} else {
									dinnerList.add(responseDinnerList.get(i));
								}
							}
							
							for (ResponseCookBookV2.Dinner dinner : dinnerList) {
								View v = inflater.inflate(R.layout.item_nutrition, null);

								// Meal text is split on commas into one row per item; a meal with
								// no text still shows its name over an empty list.
								if (dinner.getFoodText() != null) {
									FoodTextAdapter fa = new FoodTextAdapter(getActivity(), dinner.getFoodText().split(","));
									((MyListView) v.findViewById(R.id.list)).setAdapter(fa);
								}
								
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 0, 0, Util.dip2px(8));
								v.setLayoutParams(params);
								((TextView) v.findViewById(R.id.type)).setText(dinner.getName());

								dinnerLayout.addView(v);
							}
						}
					}
		}, new ResponseErrorListener() {

			@Override
			public void handlerError(VolleyError error) {
				// 菜单已清空, 前一天的营养和无数据提示也隐去
				noData.setVisibility(View.GONE);
				dailyNutrition.setVisibility(View.GONE);
				dailyNutritionLow.setVisibility(View.GONE);
			}
		});
		
		executeRequest(request);
	}
	
	/**
	 * 初始化DatePick相关控件
	 */
	private void initDatePick(LayoutInflater mInflater) {
		// Picking a date relabels the button, sets chosenDay in place and loads that day; the
		// dialog first opens on today.
		datePickerDialog = new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				datePick.setText(year + "年" + (monthOfYear + 1) + "月"
						+ dayOfMonth + "日" + "        "
						+ Util.getWeekFromDayMonthYear(year, monthOfYear, dayOfMonth));
				chosenDay.set(year, monthOfYear, dayOfMonth);
				getDataFromCloud(year + "-"	+ Util.changeNto0N(monthOfYear + 1)	+ "-" + dayOfMonth);
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 跳转到今天
	 */
	private void toToday() {
		// chosenDay is reset to a fresh current instant rather than copied from today, so later
		// steps by to start from now, while the label and the request use the today captured at
		// creation.
		datePickerDialog.getDatePicker().updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		datePick.setText(today.get(Calendar.YEAR) + "年"	+ (today.get(Calendar.MONTH) + 1) + "月"
				+ today.get(Calendar.DAY_OF_MONTH) + "日" + "        "
				+ Util.getWeekFromDayMonthYear(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
		chosenDay = Calendar.getInstance();
		getDataFromCloud(today.get(Calendar.YEAR) + "-" + Util.changeNto0N(today.get(Calendar.MONTH) + 1) + "-"	+ today.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * 设置‘前一天’和‘后一天’按钮的功能
	 */
	private void initPreNextButton() {
		preDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				to(-1);
			}
		});
		nextDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				to(1);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cookbook, menu);
		// Keeps the today action always shown in the bar.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.toToday), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item goes to the base class.
		switch (item.getItemId()) {
		case R.id.toToday:
			toToday();
			break;
		case R.id.jump:
			datePickerDialog.show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
