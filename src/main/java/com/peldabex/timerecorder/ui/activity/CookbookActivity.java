/*
 * Shows one child's meals for a chosen day and whether the day's summed nutrients reach fixed
 * daily minimums. Each change of day, whether from the arrows, the picker dialog or the menu's
 * today item, updates chosenDay and the date label and then calls getDataFromCloud.
 * getDataFromCloud cancels pending requests, clears the meal views and posts the date with the
 * child id. The response handler sorts the meals by time of day, inflates one row per meal and
 * switches between three panels: no data, nutrition reached and nutrition low. The low and reached
 * panels open DailyNutritionActivity with the computed list and the label text.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.DatePickerDialog;
import android.support.v4.view.MenuItemCompat;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.DailyNutriment;
import com.peldabex.timerecorder.po.ResponseCookBookV2;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.FoodAdapter;
import com.peldabex.timerecorder.ui.adapter.FoodTextAdapter;
import com.peldabex.timerecorder.util.Util;
import com.peldabex.timerecorder.widget.MyDatePickerDialog;
import com.peldabex.timerecorder.widget.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CookbookActivity extends BaseActivity {
	private LinearLayout dinnerLayout;
	/**
	 * today is fixed when the screen is built and seeds the dialog. chosenDay is the day whose
	 * meals are shown, and it is what the arrows move.
	 */
	private Calendar today, chosenDay;
	private Button datePick;
	private DatePickerDialog datepd;
	private ImageButton nextDay, preDay;
	private RelativeLayout dailyNutritionLow,dailyNutrition,noData;
	/**
	 * Read from the "childid" extra, 0 when absent, and sent as childrenid with every request.
	 */
	private int childid;
	/**
	 * Rebuilt on each response that has foods. The panel click handlers read this field at click
	 * time, so they pass the latest day's totals.
	 */
	private ArrayList<DailyNutriment> dailyNutrimentList;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.cookbook);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_cookbook);

		childid = getIntent().getIntExtra("childid", 0);
		nextDay = (ImageButton) findViewById(R.id.nextDay);
		preDay = (ImageButton) findViewById(R.id.preDay);
		dailyNutritionLow = (RelativeLayout) findViewById(R.id.dailyNutritionLow);
		dailyNutrition = (RelativeLayout) findViewById(R.id.dailyNutrition);
		noData = (RelativeLayout) findViewById(R.id.noData);
		dinnerLayout = (LinearLayout) findViewById(R.id.dinnerLayout);
		datePick = (Button) findViewById(R.id.datePick);
		today = Calendar.getInstance();
		chosenDay = Calendar.getInstance();
		// initDatePick must run before toToday, because toToday calls datepd.getDatePicker(). Both
		// need today to be set already.
		initDatePick();
		toToday();
		initPreNextButton();
		datePick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datepd.show();
			}
		});
	}

	/**
	 * Calendar.add on DAY_OF_YEAR carries into month and year, so one day past the last of a month
	 * lands on the first of the next. The request, the label and the dialog then all follow the
	 * new day.
	 */
	private void moveDays(int days) {
		chosenDay.add(Calendar.DAY_OF_YEAR, days);
		// The month is 1-based after the +1 and goes through Util.changeNto0N, while the day is
		// appended unchanged. In the multi-day branch this string is compared exactly with each
		// returned day.
		getDataFromCloud(chosenDay.get(Calendar.YEAR) + "-"
				+ Util.changeNto0N(chosenDay.get(Calendar.MONTH) + 1) + "-"
				+ chosenDay.get(Calendar.DAY_OF_MONTH));
		datePick.setText(chosenDay.get(Calendar.YEAR) + "年"
				+ (chosenDay.get(Calendar.MONTH) + 1) + "月"
				+ chosenDay.get(Calendar.DAY_OF_MONTH) + "日        "
				+ Util.getWeekFromDayMonthYear(chosenDay.get(Calendar.YEAR),
						chosenDay.get(Calendar.MONTH),
						chosenDay.get(Calendar.DATE)));
		// Keeps the dialog in step, so opening it shows the day reached with the arrows.
		datepd.getDatePicker().updateDate(chosenDay.get(Calendar.YEAR),
				chosenDay.get(Calendar.MONTH), chosenDay.get(Calendar.DATE));

	}

	private void getDataFromCloud(final String date) {
		// A request for another date still in flight is cancelled and the list cleared first, so
		// meals from the previous date do not remain.
		RequestManager.cancelAll(this);
		dinnerLayout.removeAllViews();
		postParams = new HashMap<String, String>();
		postParams.put("date", date);
		postParams.put("childrenid", childid + "");
		executeRequest(new GsonRequest<ResponseCookBookV2>("https://api.service.example/cbook/SearchByDate_V2",
				postParams, ResponseCookBookV2.class,
				new ResponseListener<ResponseCookBookV2>() {

					@Override
					public void handlerData(ResponseCookBookV2 requestData) {
						// With exactly one day in the reply, meals are shown with per-food rows
						// and nutrient totals. With more than one, only the day equal to the
						// requested date is shown, as text rows, and the nutrient panels stay
						// hidden. With no days, neither branch runs.
						if(requestData.getData().getDates().size()==1){
						ArrayList<ResponseCookBookV2.Dinner> responseDinnerList = requestData
								.getData().getDates().get(0).getSetmeals();
						if (responseDinnerList != null) {
							final ArrayList<ResponseCookBookV2.Dinner> dinnerList = new ArrayList<ResponseCookBookV2.Dinner>();

							// insert meals ordered by their time of day (HH:mm)
							for (int i = 0; i < responseDinnerList.size(); i++) {
								// Insertion sort: each meal goes before the first placed meal with
								// a later time, so equal times keep their reply order. Characters
								// 11 to 15 of getTime are read as HH:mm, so 11:30 becomes 1130 for
								// the comparison.
								if (i != 0) {
									for (int j = 0; j < dinnerList.size(); j++) {
										if (Integer
												.parseInt(dinnerList
														.get(j)
														.getTime()
														.substring(11, 16)
														.replace(":", "")) > Integer
												.parseInt(responseDinnerList
														.get(i).getTime()
														.substring(11, 16)
														.replace(":", ""))) {
											dinnerList.add(j,
													responseDinnerList.get(i));
											break;
										}
									}
									// If no later meal was found, nothing was inserted, so the
									// list still has i entries and the meal is appended at the
									// end.
									if (dinnerList.size() == i) {
										dinnerList.add(responseDinnerList.get(i));
									}
								} else {
									dinnerList.add(responseDinnerList.get(i));
								}
							}
							// Counts foods across all meals. A total of zero shows the no-data
							// panel even when meals exist.
							int foodNum = 0;
							for (ResponseCookBookV2.Dinner dinner : dinnerList) {
								View view = getLayoutInflater().inflate(R.layout.item_nutrition, null);
								foodNum += dinner.getFoods().size();
								FoodAdapter foodAdapter = new FoodAdapter(
										CookbookActivity.this, dinner.getFoods());
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 0, Util.dip2px(8));
								view.setLayoutParams(lp);
								((TextView) view.findViewById(R.id.type)).setText(dinner
										.getName());
								((MyListView) view.findViewById(R.id.list))
										.setAdapter(foodAdapter);
								dinnerLayout.addView(view);
							}
							if (foodNum != 0) {
								Gson gson = new Gson();
								// Fixed table of nutrient IDs with daily minimum and maximum
								// values. It is parsed afresh on each response, so totals from an
								// earlier day are not carried over.
								String dailyRangesJson = "[{NutrimentID: 1, NutrimentName: 热量, DailyMinValue: 600, DailyMaxValue: 2600, NutrimentUnit: 千卡},{NutrimentID: 4, NutrimentName: 蛋白质, DailyMinValue: 25, DailyMaxValue: 82, NutrimentUnit: 克},{NutrimentID: 7, NutrimentName: 脂肪, DailyMinValue: 5, DailyMaxValue: 23, NutrimentUnit: 克},{NutrimentID: 16, NutrimentName: 维生素A, DailyMinValue: 300, DailyMaxValue: 900, NutrimentUnit: 微克},{NutrimentID: 2, NutrimentName: 维生素B1, DailyMinValue: 0.1, DailyMaxValue: 1.2, NutrimentUnit: 毫克},{NutrimentID: 5, NutrimentName: 维生素B2, DailyMinValue: 0.1, DailyMaxValue: 1.2, NutrimentUnit: 毫克},{NutrimentID: 11, NutrimentName: 维生素C, DailyMinValue: 35, DailyMaxValue: 105, NutrimentUnit: 毫克},{NutrimentID: 3, NutrimentName: 钙, DailyMinValue: 400, DailyMaxValue: 1200, NutrimentUnit: 毫克},{NutrimentID: 9, NutrimentName: 铁, DailyMinValue: 6, DailyMaxValue: 18, NutrimentUnit: 毫克},{NutrimentID: 15, NutrimentName: 锌, DailyMinValue: 6, DailyMaxValue: 18, NutrimentUnit: 毫克}]";
								Type type = new TypeToken<ArrayList<DailyNutriment>>() {
								}.getType();
								dailyNutrimentList = gson.fromJson(dailyRangesJson, type);
								// Every table ID starts at 0.0, so a nutrient missing from all
								// foods still gets a total and the get in the next loop finds a
								// value.
								SparseArray<Double> elementValue = new SparseArray<Double>();
								for (DailyNutriment dailyNutriment : dailyNutrimentList) {
									elementValue.put(dailyNutriment.getNutrimentID(), 0.0);
								}
								// Sums over the unsorted reply list, which gives the same totals
								// as the sorted one. Each nutriment value is multiplied by the
								// food's value, so 10 times 2.5 adds 25. IDs not in the table are
								// skipped.
								for (ResponseCookBookV2.Dinner dinner : responseDinnerList) {
									for (ResponseCookBookV2.Food food : dinner.getFoods()) {
										for (ResponseCookBookV2.Nutriment nutriment : food.getNutriments()) {
											if(elementValue.indexOfKey(nutriment.getNutrimentID())>=0){
												elementValue.put(nutriment.getNutrimentID(),elementValue.get(nutriment.getNutrimentID())+nutriment.getValue()*food.getValue());
											}
										}
									}
								}
								// One nutrient below its minimum is enough to show the low panel.
								// The maximum is not checked here.
								boolean isLow = false;
								for (DailyNutriment dailyNutriment : dailyNutrimentList) {
									dailyNutriment.setValue(elementValue.get(dailyNutriment.getNutrimentID()));
									if(dailyNutriment.getValue() < dailyNutriment.getDailyMinValue()){
										isLow = true;
									}
								}
								if(isLow){
									noData.setVisibility(View.GONE);
									dailyNutrition.setVisibility(View.GONE);
									dailyNutritionLow.setVisibility(View.VISIBLE);
								}else{
									noData.setVisibility(View.GONE);
									dailyNutrition.setVisibility(View.VISIBLE);
									dailyNutritionLow.setVisibility(View.GONE);
								}
								// Both panels get the same handler, so whichever is visible opens
								// the detail screen with the totals and the current label text.
								dailyNutritionLow.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Util.jumpTo(CookbookActivity.this, DailyNutritionActivity.class, dailyNutrimentList, datePick.getText().toString());
									}
								});
								dailyNutrition.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Util.jumpTo(CookbookActivity.this, DailyNutritionActivity.class, dailyNutrimentList, datePick.getText().toString());
									}
								});
							}else{
								noData.setVisibility(View.VISIBLE);
								dailyNutrition.setVisibility(View.GONE);
								dailyNutritionLow.setVisibility(View.GONE);
							}
						}else{
							noData.setVisibility(View.VISIBLE);
							dailyNutrition.setVisibility(View.GONE);
							dailyNutritionLow.setVisibility(View.GONE);
						}
						}else if(requestData.getData().getDates().size()>1){
							noData.setVisibility(View.GONE);
							dailyNutrition.setVisibility(View.GONE);
							dailyNutritionLow.setVisibility(View.GONE);
							// Stays empty if no returned day matches or the day has no meal list, so
							// no meals are shown.
							ArrayList<ResponseCookBookV2.Dinner> responseDinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
							for (int i = 0; i < requestData.getData().getDates().size(); i++) {
								// Exact string comparison with the date that was requested. The
								// first match wins.
								if(date.equals(requestData.getData().getDates().get(i).getDate())){
									responseDinnerList = requestData
											.getData().getDates().get(i).getSetmeals();
									break;
								}
							}
							// A matched day may carry a null meal list. It becomes empty, so the
							// sort loop below is skipped.
							if (responseDinnerList == null) {
								responseDinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
							}
							final ArrayList<ResponseCookBookV2.Dinner> dinnerList = new ArrayList<ResponseCookBookV2.Dinner>();
							
							// insert meals ordered by their time of day (HH:mm)
							for (int i = 0; i < responseDinnerList.size(); i++) {
								// Same insertion sort by HH:mm as in the single-day branch.
								if (i != 0) {
									for (int j = 0; j < dinnerList.size(); j++) {
										if (Integer
												.parseInt(dinnerList
														.get(j)
														.getTime()
														.substring(11, 16)
														.replace(":", "")) > Integer
												.parseInt(responseDinnerList
														.get(i).getTime()
														.substring(11, 16)
														.replace(":", ""))) {
											dinnerList.add(j,
													responseDinnerList.get(i));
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
								View view = getLayoutInflater().inflate(R.layout.item_nutrition, null);
								// Meals in this branch carry comma-separated food text instead of
								// food objects. "rice,soup" gives two rows, and null text leaves
								// the meal with its title only.
								if(dinner.getFoodText() != null){
								FoodTextAdapter foodAdapter = new FoodTextAdapter(CookbookActivity.this, dinner.getFoodText().split(","));
								((MyListView) view.findViewById(R.id.list)).setAdapter(foodAdapter);
								}
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 0, Util.dip2px(8));
								view.setLayoutParams(lp);
								((TextView) view.findViewById(R.id.type))
								.setText(dinner.getName());
								dinnerLayout.addView(view);
							}
						}
					}
				}, new ResponseErrorListener() {
					// The meal list has already been cleared; the panels of the previous date go too.
					@Override
					public void handlerError(VolleyError volleyError) {
						noData.setVisibility(View.GONE);
						dailyNutrition.setVisibility(View.GONE);
						dailyNutritionLow.setVisibility(View.GONE);
					}
				}));
	}

	/**
	 * Builds the dialog once, starting on today. Choosing a date sets the label and chosenDay and
	 * loads that date, the same steps moveDays takes.
	 */
	private void initDatePick() {
		datepd = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						datePick.setText(year + "年" + (monthOfYear + 1) + "月"
								+ dayOfMonth + "日        "
								+ Util.getWeekFromDayMonthYear(year, monthOfYear,
										dayOfMonth));
						// monthOfYear is 0-based like Calendar.MONTH, so it is stored directly and
						// only the displayed text gets +1.
						chosenDay.set(year, monthOfYear, dayOfMonth);
						getDataFromCloud(year + "-"
								+ Util.changeNto0N(monthOfYear + 1)
								+ "-" + dayOfMonth);
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DATE)); // 创建Dialog时设置的日期
		// Touching outside the dialog closes it without changing the day.
		datepd.setCanceledOnTouchOutside(true);
	}

	/**
	 * Returns to the day captured as today when the screen was built. The dialog, the label and
	 * chosenDay are reset before loading.
	 */
	private void toToday() {
		datepd.getDatePicker().updateDate(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DATE));
		datePick.setText(today.get(Calendar.YEAR) + "年"
				+ (today.get(Calendar.MONTH) + 1) + "月"
				+ today.get(Calendar.DAY_OF_MONTH) + "日        "
				+ Util.getWeekFromDayMonthYear(today.get(Calendar.YEAR),
						today.get(Calendar.MONTH), today.get(Calendar.DATE)));
		// A fresh instance drops any days the arrows added, so the next arrow press counts from
		// now.
		chosenDay = Calendar.getInstance();
		getDataFromCloud(today.get(Calendar.YEAR) + "-"
				+ Util.changeNto0N(today.get(Calendar.MONTH) + 1)
				+ "-" + today.get(Calendar.DATE));
	}

	private void initPreNextButton() {
		preDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveDays(-1);
			}
		});
		nextDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveDays(1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cookbook, menu);
		// The today item is always shown on the action bar. The jump item opens the same dialog as
		// the date button.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.toToday),
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.toToday:
			toToday();
			break;
		case R.id.jump:
			datepd.show();
			break;
		default:
			// Items not handled here go to the base class, and its result is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
