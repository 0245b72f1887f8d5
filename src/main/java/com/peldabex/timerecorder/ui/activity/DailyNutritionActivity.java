/*
 * Shows the nutrient list from the "object" extra, under a button that shows the "string" extra as
 * the date. A header row built from the item layout labels the columns, with the text cell shown
 * in place of the isOK view.
 */
package com.peldabex.timerecorder.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.DailyNutriment;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.DailyNutritionAdapter;

import java.util.ArrayList;

public class DailyNutritionActivity extends BaseActivity{

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.daily_nutrition);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		setContentView(R.layout.activity_daily_nutrition);
		// Both extras are cast without checks. getSerializableExtra gives null for a missing key.
		ArrayList<DailyNutriment> dailyNutrimentList = (ArrayList<DailyNutriment>) getIntent().getSerializableExtra("object");
		String date = (String) getIntent().getSerializableExtra("string");
		Button button = (Button) findViewById(R.id.date);
		button.setText(date);
		ListView list = (ListView) findViewById(R.id.list);
		View view = LayoutInflater.from(this).inflate(R.layout.item_daily_nutrition, null);
		((TextView) view.findViewById(R.id.nutrimentName)).setText("营养元素");
		((TextView) view.findViewById(R.id.isOKText)).setText("是否达标");
		view.findViewById(R.id.isOKText).setVisibility(View.VISIBLE);
		view.findViewById(R.id.isOK).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.actual)).setText("学校摄入量");
		// The header is added before setAdapter, because older ListView versions allow header
		// views only at that point.
		list.addHeaderView(view);
		list.setAdapter(new DailyNutritionAdapter(this,dailyNutrimentList));
		
	}

}
